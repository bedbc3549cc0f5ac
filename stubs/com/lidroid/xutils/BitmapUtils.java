// Stands in for xUtils 2 (com.lidroid.xutils): loads http:// and file:// images on background threads,
// decodes them no larger than the config's max size, keeps them in a memory cache and shows them
// (through the callback, if given) on the main thread. A view shows only the last uri asked for it.
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.LruCache;
import android.view.View;
import android.view.animation.Animation;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.bitmap.core.BitmapSize;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Unlike xUtils, which also keeps images in a disk cache, images are kept only in a memory cache
 * shared by every instance, so each new process downloads them again, and the context argument is
 * ignored.
 */
public class BitmapUtils {
    private static final ExecutorService POOL = Executors.newFixedThreadPool(3, r -> {
        Thread t = new Thread(r, "BitmapUtils");
        t.setDaemon(true);
        return t;
    });
    private static final LruCache<String, Bitmap> CACHE =
            new LruCache<String, Bitmap>((int) Math.min(Runtime.getRuntime().maxMemory() / 8, Integer.MAX_VALUE)) {
                @Override
                protected int sizeOf(String key, Bitmap value) {
                    return value.getByteCount();
                }
            };
    /** The cache key last asked for each view. */
    private static final Map<View, String> WANTED = new WeakHashMap<View, String>();

    private final BitmapDisplayConfig defaultConfig = new BitmapDisplayConfig();
    private boolean paused;

    public BitmapUtils(Context context) {
    }

    public BitmapUtils configDefaultImageLoadAnimation(Animation animation) {
        defaultConfig.setAnimation(animation);
        return this;
    }

    public <T extends View> void display(T container, String uri) {
        display(container, uri, null, null);
    }

    public <T extends View> void display(T container, String uri, BitmapDisplayConfig config) {
        display(container, uri, config, null);
    }

    /** A given config is used as is; without one the default config (with its animation) is used. */
    public <T extends View> void display(final T container, final String uri, BitmapDisplayConfig displayConfig,
            BitmapLoadCallBack<T> loadCallBack) {
        final BitmapDisplayConfig config = displayConfig != null ? displayConfig : defaultConfig;
        final BitmapLoadCallBack<T> callBack = loadCallBack != null ? loadCallBack : new DefaultCallBack<T>();
        DisplayMetrics dm = container.getResources().getDisplayMetrics();
        final BitmapSize max = config.isShowOriginal() ? null : config.getBitmapMaxSize() != null
                ? config.getBitmapMaxSize() : new BitmapSize(dm.widthPixels, dm.heightPixels);
        final String key = uri + (max == null ? "" : "#" + max.width + "x" + max.height);
        Bitmap cached = CACHE.get(key);
        synchronized (WANTED) {
            WANTED.put(container, key);
        }
        if (cached != null) {
            callBack.onLoadCompleted(container, uri, cached, config, BitmapLoadFrom.MEMORY_CACHE);
            return;
        }
        callBack.setDrawable(container, config.getLoadingDrawable());
        callBack.onLoadStarted(container, uri, config);
        POOL.execute(() -> {
            Bitmap bitmap = null;
            try {
                synchronized (this) {
                    while (paused) {
                        wait();
                    }
                }
                byte[] data = read(uri, (total, current) -> main(container, key,
                        () -> callBack.onLoading(container, uri, config, total, current)));
                bitmap = decode(data, max);
            } catch (IOException | InterruptedException | RuntimeException e) {
                bitmap = null;
            }
            if (bitmap != null) {
                CACHE.put(key, bitmap);
                Bitmap done = bitmap;
                main(container, key, () -> callBack.onLoadCompleted(container, uri, done, config, BitmapLoadFrom.URI));
            } else {
                main(container, key, () -> callBack.onLoadFailed(container, uri, config.getLoadFailedDrawable()));
            }
        });
    }

    /** Holds back loads not yet started until resumeTasks. */
    public synchronized void pauseTasks() {
        paused = true;
    }

    public synchronized void resumeTasks() {
        paused = false;
        notifyAll();
    }

    /** Runs r on the main thread unless the view has been asked for another image meanwhile. */
    private static void main(View container, String key, Runnable r) {
        new Handler(Looper.getMainLooper()).post(() -> {
            synchronized (WANTED) {
                if (!key.equals(WANTED.get(container))) {
                    return;
                }
            }
            r.run();
        });
    }

    private interface Progress {
        void update(long total, long current);
    }

    private static byte[] read(String uri, Progress progress) throws IOException {
        InputStream in;
        long total = -1;
        if (uri.startsWith("file://") || uri.startsWith("/")) {
            in = new FileInputStream(uri.startsWith("/") ? uri : uri.substring(7));
        } else {
            HttpURLConnection conn = (HttpURLConnection) new URL(uri).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            if (conn.getResponseCode() / 100 != 2) {
                throw new IOException("HTTP " + conn.getResponseCode());
            }
            total = conn.getContentLengthLong();
            in = conn.getInputStream();
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            long last = 0;
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
                long now = System.currentTimeMillis();
                if (total > 0 && (now - last >= 300 || out.size() == total)) {
                    last = now;
                    progress.update(total, out.size());
                }
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    /** Decodes with the largest power-of-two sample size that keeps both sides at least max. */
    private static Bitmap decode(byte[] data, BitmapSize max) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        if (max != null && max.width > 0 && max.height > 0) {
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(data, 0, data.length, opts);
            int sample = 1;
            while (opts.outWidth / (sample * 2) >= max.width && opts.outHeight / (sample * 2) >= max.height) {
                sample *= 2;
            }
            opts.inSampleSize = sample;
            opts.inJustDecodeBounds = false;
        }
        return BitmapFactory.decodeByteArray(data, 0, data.length, opts);
    }

    /** Used when display is given no callback: shows the image (with the config's animation) or the failure drawable. */
    private static class DefaultCallBack<T extends View> extends BitmapLoadCallBack<T> {
        @Override
        public void onLoadCompleted(T container, String uri, Bitmap bitmap, BitmapDisplayConfig config,
                BitmapLoadFrom from) {
            setBitmap(container, bitmap);
            if (config.getAnimation() != null && from == BitmapLoadFrom.URI) {
                container.startAnimation(config.getAnimation());
            }
        }

        @Override
        public void onLoadFailed(T container, String uri, Drawable drawable) {
            setDrawable(container, drawable);
        }
    }
}
