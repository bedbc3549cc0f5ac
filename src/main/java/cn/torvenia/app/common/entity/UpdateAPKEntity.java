/*
 * Holds update info for a new install package as four strings. getModel hands the JSON and this
 * class to JSONHelper.getObject and returns its result; the receiver is not passed along, so it
 * stays unchanged.
 */
package cn.torvenia.app.common.entity;

import cn.torvenia.app.common.util.JSONHelper;

/**
 * 版本更新信息 version版本号 leave更新等级("0"普通 "1"中等 "2"重要) msg描述 filepath安装包地址
 */
public class UpdateAPKEntity {

    private String version;
    private String leave;
    private String msg;
    private String filepath;

    public UpdateAPKEntity getModel(String json) {
        return JSONHelper.getObject(json, UpdateAPKEntity.class);
    }

    public String getVersion() {
        return version;
    }

    public String getLeave() {
        return leave;
    }

    public String getMsg() {
        return msg;
    }

    public String getFilepath() {
        return filepath;
    }
}
