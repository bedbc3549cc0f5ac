/*
 * Holds the hot search words as a list of ListBean items, each carrying just one name string.
 */
package cn.torvenia.app.common.entity;

import java.util.List;

/**
 * 热门搜索词(newsSearchHot)
 */
public class SearchHotKeyEntity {

    private List<ListBean> list;

    public List<ListBean> getList() {
        return list;
    }

    public static class ListBean {

        private String name;

        public String getName() {
            return name;
        }
    }
}
