/*
 * Uploads one local file as a multipart POST through xUtils and reports the outcome to a
 * CwFileUploadCallBack. The four upload methods differ only in the uploadType field, an extra time
 * field for audio, and the FILE_TYPE_* code handed to the callback. Each call builds a fresh
 * progress dialog in the shared progressDialog field and shows it. The dialog then shows
 * percentage progress while the file is sent and is cancelled on success or error. A failed
 * request also shows a snackbar on the activity before the callback runs.
 */
package cn.torvenia.app.common.util;

import android.app.Activity;
import android.app.ProgressDialog;

import com.elvishew.xlog.XLog;

import de.mateware.snacky.Snacky;

import java.io.File;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * @see: cn.torvenia.app.common.util
 * @class: CwFileUploadUtil
 * @describe: (文件上传工具类)
 */
public class CwFileUploadUtil {
    /**
     * Type codes passed as the third callback argument so one callback can tell which upload
     * method finished; plain file uploads report FILE_TYPE_OTHER.
     */
    public static String FILE_TYPE_IMAGE = "2";
    public static String FILE_TYPE_VIDEO = "3";
    public static String FILE_TYPE_AUDIO = "4";
    public static String FILE_TYPE_OTHER = "99";

    private Activity activity;
    private ProgressDialog progressDialog;
    /**
     * Receives the result of every upload started by this instance.
     */
    private CwFileUploadCallBack cwFileUploadCallBack;

    public CwFileUploadUtil(Activity ac, CwFileUploadCallBack c) {
        this.activity = ac;
        this.cwFileUploadCallBack = c;
    }

    /**
     * 配置进度刷
     */
    private void setProgressDialog() {
        // A new dialog is built for each upload and replaces the previous field value.
        progressDialog = new ProgressDialog(activity);
        progressDialog.setTitle("系统提示");
        // Horizontal style shows a bar whose default maximum of 100 matches the percentage
        // computed in onLoading.
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setMessage("正在上传资源文件");
        // The user cannot dismiss the dialog; only the upload callbacks close it.
        progressDialog.setCancelable(false);
    }

    /**
     * 上传文件
     *
     * @param file 上传路径
     */
    public void doFileUpload(final String file) {
        String url = "http://res.upload.example/resource/upload/uploadFile.html";
        // The second argument is null here; the helper supplies the rest of the request setup from
        // the activity.
        RequestParams params = XutilsManage.configRequestParams(url, null, activity);
        // Multipart encoding is needed for the File body parameter to go out as a file part.
        params.setMultipart(true);
        params.addBodyParameter("project", "app");
        params.addBodyParameter("module", "app");
        params.addBodyParameter("uploadType", "file");
        // The path is wrapped as given; the file's existence is not checked before the request
        // starts.
        params.addBodyParameter("file", new File(file));
        // Shown before posting so the user sees it at once; the later show in onStarted leaves an
        // already showing dialog as it is.
        setProgressDialog();
        progressDialog.show();
        // post returns at once, and the outcome arrives only through the callbacks below.
        x.http().post(params, new Callback.ProgressCallback<String>() {
            @Override
            public void onWaiting() {
            }

            @Override
            public void onStarted() {
                progressDialog.show();
            }

            @Override
            public void onLoading(long total, long current, boolean isDownloading) {
                // Multiplying by 100 before dividing keeps precision under integer division: total
                // 2000 and current 500 give 50000 / 2000 = 25. The product is formed in long
                // arithmetic before the cast to int.
                progressDialog.setProgress((int) ((current * 100) / total));
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Logs the exception text, which is also what the callback receives as its
                // message.
                LogUtil.e("HTTPERROR", ex.toString());
                Snacky.builder()
                        .setActivty(activity)
                        .setText("无法链接到服务器，请稍后再试")
                        .error()
                        .show();
                progressDialog.cancel();
                // The callback gets the original path so it can match the result to its request.
                cwFileUploadCallBack.uploadError(file, ex.toString(), FILE_TYPE_OTHER);
            }

            @Override
            public void onSuccess(String result) {
                // The raw response body is logged and passed on unparsed, so decoding is left to
                // the callback.
                LogUtil.e("json", result);
                progressDialog.cancel();
                cwFileUploadCallBack.uploadSuccess(file, result, FILE_TYPE_OTHER);
            }

            // Cancellation and the final step do nothing here; the dialog is closed only in
            // onError and onSuccess.
            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * 图片上传
     *
     * @param file 上传路径
     */
    public void doImageFileUpload(final String file) {
        String url = "http://res.upload.example/resource/upload/uploadFile.html";
        RequestParams params = XutilsManage.configRequestParams(url, null, activity);
        params.setMultipart(true);
        params.addBodyParameter("file", new File(file));
        params.addBodyParameter("project", "app");
        params.addBodyParameter("module", "app");
        // Same flow as doFileUpload, except that the server is told the upload is an image and the
        // callback gets FILE_TYPE_IMAGE.
        params.addBodyParameter("uploadType", "image");
        setProgressDialog();
        progressDialog.show();
        x.http().post(params, new Callback.ProgressCallback<String>() {
            @Override
            public void onWaiting() {
            }

            @Override
            public void onStarted() {
                progressDialog.show();
            }

            @Override
            public void onLoading(long total, long current, boolean isDownloading) {
                progressDialog.setProgress((int) ((current * 100) / total));
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogUtil.e("HTTPERROR", ex.toString());
                Snacky.builder()
                        .setActivty(activity)
                        .setText("无法链接到服务器，请稍后再试")
                        .error()
                        .show();
                progressDialog.cancel();
                cwFileUploadCallBack.uploadError(file, ex.toString(), FILE_TYPE_IMAGE);
            }

            @Override
            public void onSuccess(String result) {
                LogUtil.e("json", result);
                progressDialog.cancel();
                cwFileUploadCallBack.uploadSuccess(file, result, FILE_TYPE_IMAGE);
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * 视频上传
     *
     * @param file 上传路径
     */
    public void doVideoFileUpload(final String file) {
        String url = "http://res.upload.example/resource/upload/uploadFile.html";
        RequestParams params = XutilsManage.configRequestParams(url, null, activity);
        params.setMultipart(true);
        params.addBodyParameter("file", new File(file));
        params.addBodyParameter("project", "app");
        params.addBodyParameter("module", "app");
        // Only the uploadType video and the FILE_TYPE_VIDEO code set this apart from the image
        // upload.
        params.addBodyParameter("uploadType", "video");
        setProgressDialog();
        progressDialog.show();
        x.http().post(params, new Callback.ProgressCallback<String>() {
            @Override
            public void onWaiting() {
            }

            @Override
            public void onStarted() {
                progressDialog.show();
            }

            @Override
            public void onLoading(long total, long current, boolean isDownloading) {
                progressDialog.setProgress((int) ((current * 100) / total));
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogUtil.e("HTTPERROR", ex.toString());
                Snacky.builder()
                        .setActivty(activity)
                        .setText("无法链接到服务器，请稍后再试")
                        .error()
                        .show();
                progressDialog.cancel();
                cwFileUploadCallBack.uploadError(file, ex.toString(), FILE_TYPE_VIDEO);
            }

            @Override
            public void onSuccess(String result) {
                LogUtil.e("json", result);
                progressDialog.cancel();
                cwFileUploadCallBack.uploadSuccess(file, result, FILE_TYPE_VIDEO);
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * 语音文件上传
     *
     * @param file  上传路径
     * @param param 1个参数  语音时长
     */
    public void doSoundFileUpload(final String file, String[] param) {
        String url = "http://res.upload.example/resource/upload/uploadFile.html";
        RequestParams params = XutilsManage.configRequestParams(url, null, activity);
        params.setMultipart(true);
        params.addBodyParameter("file", new File(file));
        // param must hold at least one element, and its first entry, the recording length, is sent
        // as the time field. An empty array throws ArrayIndexOutOfBoundsException before any
        // request is made.
        params.addBodyParameter("time", param[0]);
        params.addBodyParameter("project", "app");
        params.addBodyParameter("module", "app");
        params.addBodyParameter("uploadType", "audio");
        // Logs the duration and the assembled parameters at error level through XLog, separately
        // from the LogUtil calls in the callbacks.
        XLog.e("语音时间：" + param[0]);
        XLog.e(params.toString());
        setProgressDialog();
        progressDialog.show();
        x.http().post(params, new Callback.ProgressCallback<String>() {
            @Override
            public void onWaiting() {
            }

            @Override
            public void onStarted() {
                progressDialog.show();
            }

            @Override
            public void onLoading(long total, long current, boolean isDownloading) {
                progressDialog.setProgress((int) ((current * 100) / total));
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogUtil.e("HTTPERROR", ex.toString());
                Snacky.builder()
                        .setActivty(activity)
                        .setText("无法链接到服务器，请稍后再试")
                        .error()
                        .show();
                progressDialog.cancel();
                // Audio results carry FILE_TYPE_AUDIO in both the success and the error callback.
                cwFileUploadCallBack.uploadError(file, ex.toString(), FILE_TYPE_AUDIO);
            }

            @Override
            public void onSuccess(String result) {
                LogUtil.e("json", result);
                progressDialog.cancel();
                cwFileUploadCallBack.uploadSuccess(file, result, FILE_TYPE_AUDIO);
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }
}
