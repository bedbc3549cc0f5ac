package cn.torvenia.app.common.util;

/**
 * @see: cn.torvenia.app.common.util
 * @class: CwFileUploadCallBack
 * @describe: (文件上传回调)
 */
public interface CwFileUploadCallBack {
    /**
     * type is one of CwFileUploadUtil's FILE_TYPE_ values, and file is the local path that was
     * uploaded.
     */
    void uploadSuccess(String file, String data, String type);

    void uploadError(String file, String message, String type);
}
