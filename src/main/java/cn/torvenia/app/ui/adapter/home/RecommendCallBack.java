/*
 * Hooks RecommendBindView calls; index is the section, position the card within it.
 */
package cn.torvenia.app.ui.adapter.home;

public interface RecommendCallBack {
    void addAppSuccess(int index, int position);

    void addAppError(int index, int position);

    void delAppSuccess(int index, int position);
}
