/*
 * Reports add and delete results as section index and card position.
 */
package cn.torvenia.app.ui.adapter.news;

public interface RecommendCallBack {
   void addAppSuccess(int num, int index);
   void addAppError(int num, int index);
   void delAppSuccess(int num, int index);
}
