package cn.torvenia.app.ui.adapter.home;

import cn.torvenia.app.common.entity.NewsReEntity;

/**
 * Results of the recommended-news fetch. NewsReBindView passes its row index as both index and
 * maxsize.
 */
public interface NewsReCallBack {
    /**
     * 获取数据
     * @param index
     * @param maxsize
     * @param data
     */
    public void dataSuccess(int index, int maxsize, NewsReEntity data);

    /**
     * 错误时
     * @param index
     * @param maxsize
     */
    public void dataError(int index, int maxsize);
}
