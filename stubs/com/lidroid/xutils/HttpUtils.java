// Stands in for xUtils 2 (com.lidroid.xutils): HTTP GET/POST and downloads on background threads
// over HttpURLConnection; every callback is posted to the Android main looper.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HttpUtils {
    private static final int TIMEOUT = 15000;
    private static final ExecutorService POOL = Executors.newFixedThreadPool(3, r -> {
        Thread t = new Thread(r, "HttpUtils");
        t.setDaemon(true);
        return t;
    });

    /**
     * Both send methods and download return nothing here, where xUtils 2 returns an HttpHandler
     * that can cancel the request.
     */
    public <T> void send(HttpRequest.HttpMethod method, String url, RequestCallBack<T> callBack) {
        send(method, url, null, callBack);
    }

    /** The body text comes back as ResponseInfo.result (a String). */
    @SuppressWarnings("unchecked")
    public <T> void send(HttpRequest.HttpMethod method, String url, RequestParams params,
            RequestCallBack<T> callBack) {
        run(callBack, () -> {
            HttpURLConnection conn = open(method, url, params, callBack);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            copy(conn.getInputStream(), out, -1, 0, null, false);
            String charset = charset(conn.getContentType());
            return (T) new String(out.toByteArray(), charset);
        });
    }

    /** Saves the body to target; autoResume is ignored (every caller passes false). */
    public void download(String url, String target, boolean autoResume, RequestCallBack<File> callBack) {
        run(callBack, () -> {
            File file = new File(target);
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            check(conn);
            if (file.getParentFile() != null) {
                file.getParentFile().mkdirs();
            }
            try (OutputStream out = new FileOutputStream(file)) {
                copy(conn.getInputStream(), out, conn.getContentLengthLong(), 0, callBack, false);
            }
            return file;
        });
    }

    private interface Job<T> {
        T call() throws Exception;
    }

    private static <T> void run(RequestCallBack<T> callBack, Job<T> job) {
        main(callBack::onStart);
        POOL.execute(() -> {
            try {
                ResponseInfo<T> info = new ResponseInfo<T>(job.call());
                main(() -> callBack.onSuccess(info));
            } catch (Exception e) {
                HttpException error = e instanceof HttpException ? (HttpException) e : new HttpException(e);
                main(() -> callBack.onFailure(error, String.valueOf(e.getMessage())));
            }
        });
    }

    /** A new Handler each time, so a fresh main looper (as in each Robolectric test) is used. */
    private static void main(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    private static HttpURLConnection open(HttpRequest.HttpMethod method, String url, RequestParams params,
            RequestCallBack<?> callBack) throws IOException, HttpException {
        boolean post = method == HttpRequest.HttpMethod.POST;
        String form = params == null ? "" : form(params);
        if (!post && form.length() > 0) {
            url += (url.contains("?") ? "&" : "?") + form;
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(TIMEOUT);
        conn.setReadTimeout(TIMEOUT);
        conn.setRequestMethod(method.name());
        if (post) {
            conn.setDoOutput(true);
            List<Object> parts = new ArrayList<Object>();
            if (params != null && !params.files.isEmpty()) {
                String boundary = "----xu2" + System.nanoTime();
                conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
                multipart(params, boundary, parts);
            } else {
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                parts.add(form.getBytes("UTF-8"));
            }
            long total = 0;
            for (Object p : parts) {
                total += p instanceof File ? ((File) p).length() : ((byte[]) p).length;
            }
            conn.setFixedLengthStreamingMode(total);
            long[] sent = {0};
            try (OutputStream out = conn.getOutputStream()) {
                for (Object p : parts) {
                    if (p instanceof File) {
                        try (InputStream in = new FileInputStream((File) p)) {
                            sent[0] = copy(in, out, total, sent[0], callBack, true);
                        }
                    } else {
                        out.write((byte[]) p);
                        sent[0] += ((byte[]) p).length;
                    }
                }
            }
            if (total > 0) {
                main(() -> callBack.onLoading(sent[0], sent[0], true));
            }
        }
        check(conn);
        return conn;
    }

    private static String form(RequestParams params) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (String[] f : params.fields) {
            sb.append(sb.length() > 0 ? "&" : "").append(URLEncoder.encode(f[0], "UTF-8")).append('=')
                    .append(f[1] == null ? "" : URLEncoder.encode(f[1], "UTF-8"));
        }
        return sb.toString();
    }

    /** Fills parts with byte[] pieces and the Files between them. */
    private static void multipart(RequestParams params, String boundary, List<Object> parts) throws IOException {
        for (String[] f : params.fields) {
            parts.add(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + f[0]
                    + "\"\r\nContent-Type: text/plain; charset=UTF-8\r\n\r\n" + (f[1] == null ? "" : f[1])
                    + "\r\n").getBytes("UTF-8"));
        }
        for (Object[] f : params.files) {
            File file = (File) f[1];
            parts.add(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + f[0] + "\"; filename=\""
                    + file.getName() + "\"\r\nContent-Type: " + f[2] + "\r\n\r\n").getBytes("UTF-8"));
            parts.add(file);
            parts.add("\r\n".getBytes("UTF-8"));
        }
        parts.add(("--" + boundary + "--\r\n").getBytes("UTF-8"));
    }

    private static void check(HttpURLConnection conn) throws IOException, HttpException {
        int code = conn.getResponseCode();
        if (code < 200 || code >= 300) {
            throw new HttpException(code + " " + conn.getResponseMessage());
        }
    }

    private static long copy(InputStream in, OutputStream out, long total, long done, RequestCallBack<?> callBack,
            boolean isUploading) throws IOException {
        byte[] buf = new byte[8192];
        long last = 0;
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
            done += n;
            long now = System.currentTimeMillis();
            if (callBack != null && total > 0 && (now - last >= 300 || done == total)) {
                last = now;
                long current = done;
                main(() -> callBack.onLoading(total, current, isUploading));
            }
        }
        in.close();
        return done;
    }

    private static String charset(String contentType) {
        int i = contentType == null ? -1 : contentType.toLowerCase().indexOf("charset=");
        return i < 0 ? "UTF-8" : contentType.substring(i + 8).replace("\"", "").split(";")[0].trim();
    }
}
