/*
 * Holds the upload reply, whose data carries the uploaded file's id and its addresses. Which of
 * the DataBean fields matter depends on the kind of file, and all are plain strings.
 */
package cn.torvenia.app.common.entity;

/**
 * 文件上传(uploadFile)的返回
 */
public class UploadFileEntity {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    /**
     * url文件地址 path文件在服务器的路径 pic_path视频封面 pic_path_w图片地址 time语音时长(秒)
     */
    public static class DataBean {

        private String id;
        private String url;
        private String path;
        private String pic_path;
        private String pic_path_w;
        /**
         * Seconds as text, so it must be converted before any arithmetic.
         */
        private String time;

        public String getId() {
            return id;
        }

        public String getUrl() {
            return url;
        }

        public String getPath() {
            return path;
        }

        public String getPic_path() {
            return pic_path;
        }

        public String getPic_path_w() {
            return pic_path_w;
        }

        public String getTime() {
            return time;
        }
    }
}
