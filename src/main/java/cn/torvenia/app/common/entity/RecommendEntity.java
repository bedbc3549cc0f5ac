/*
 * Holds the add or remove app-account reply: success and msg as strings, and an app list typed
 * with WelcomeEntity.AppListBean so both replies share one item shape.
 */
package cn.torvenia.app.common.entity;

import java.util.List;

/**
 * 添加/删除应用号(addUserApp/delUserApp) 添加成功时appList为添加的应用号
 */
public class RecommendEntity {

    private String success;
    private String msg;
    private List<WelcomeEntity.AppListBean> appList;

    public String getSuccess() {
        return success;
    }

    public String getMsg() {
        return msg;
    }

    public List<WelcomeEntity.AppListBean> getAppList() {
        return appList;
    }
}
