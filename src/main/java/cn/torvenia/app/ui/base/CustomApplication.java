/*
 * Application entry point that on start fills static globals (the instance, an xUtils 2 database
 * handle and three placeholder bitmaps), initialises xUtils 3 and sets up XLog so logs appear only
 * in debuggable builds. It also lazily builds the emoticon text-to-image map and stores the
 * launch-screen ad. The ad row is written first, then its picture is downloaded and the row is
 * written again with the local file path.
 */
package cn.torvenia.app.ui.base;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import cn.torvenia.app.ui.R;

import com.lidroid.xutils.DbUtils;

import com.elvishew.xlog.LogConfiguration;
import com.elvishew.xlog.LogLevel;
import com.elvishew.xlog.XLog;

import org.xutils.common.Callback;
import org.xutils.ex.DbException;
import org.xutils.http.RequestParams;
import org.xutils.x;

import cn.torvenia.app.common.dao.WelcomeAdDao;
import cn.torvenia.app.common.util.XutilsManage;

import java.io.File;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 应用入口 初始化xUtils和xLog
 */
public class CustomApplication extends Application {

    /** 旧版本: 应用实例, 数据库(xUtils 2), 加载中/失败时的占位图 */
    public static CustomApplication app;
    /**
     * Created in onCreate and null until the application has started.
     */
    public static DbUtils db;
    /**
     * Decoded once at start-up and shared by every screen that uses these placeholders.
     */
    public static Bitmap imgload, galleryload, userhead;
    /** 旧版本: 每页表情数(第NUM格为删除键) */
    public static int NUM = 20;
    /**
     * Null until the first getFaceMap call.
     */
    private Map<String, Integer> faceMap;

    @Override
    public void onCreate() {
        super.onCreate();
        app = this;
        db = DbUtils.create(this);
        imgload = BitmapFactory.decodeResource(getResources(), R.drawable.img_load);
        galleryload = BitmapFactory.decodeResource(getResources(), R.drawable.gallery_load);
        userhead = BitmapFactory.decodeResource(getResources(), R.drawable.icon_userhead);
        // Debuggability is read from the installed ApplicationInfo flags, so the same code logs
        // fully in debug builds and not at all otherwise.
        boolean debug = (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        // Must run before any x.http() or xUtils 3 use, such as the download in saveAd.
        x.Ext.init(this);
        x.Ext.setDebug(debug);
        XLog.init(new LogConfiguration.Builder()
                .tag("ccwb")
                .logLevel(debug ? LogLevel.ALL : LogLevel.NONE)
                .build());
    }

    /** 表情文字("[xx]") -> 图片, 按资源中的顺序 */
    public Map<String, Integer> getFaceMap() {
        // Built on the first call and cached; later calls return the same map.
        if (faceMap == null) {
            faceMap = new LinkedHashMap<String, Integer>();
            String[] names = getResources().getStringArray(R.array.face_names);
            TypedArray images = getResources().obtainTypedArray(R.array.face_images);
            // The two arrays are paired by index, and LinkedHashMap keeps the array order. A
            // repeated name keeps its first position but takes the later image; a slot with no
            // resource yields the default id 0.
            for (int i = 0; i < names.length; i++) {
                faceMap.put(names[i], images.getResourceId(i, 0));
            }
            // A TypedArray must be recycled once its values have been read.
            images.recycle();
        }
        return faceMap;
    }

    /**
     * 保存启动页广告：先存入广告表(启动页已清空该表)，再把图片下载到本地，记下本地路径后再存一次
     */
    public void saveAd(final WelcomeAdDao dao) {
        try {
            // The first write stores the ad without a local file. A database error is only
            // printed, and the download still goes ahead.
            XutilsManage.getDbManager().replace(dao);
        } catch (DbException e) {
            e.printStackTrace();
        }
        RequestParams params = new RequestParams(dao.getPic());
        // The file name comes from the absolute hash of the picture URL, so the same URL always
        // maps to the same file and a new download overwrites it.
        params.setSaveFilePath("/mnt/sdcard/ccwb/image/welcome_ad_" + Math.abs(dao.getPic().hashCode()));
        x.http().get(params, new Callback.CommonCallback<File>() {
            @Override
            public void onSuccess(File result) {
                // dao is final so this callback can fill in the local path on the same object
                // written above.
                dao.setFilePath(result.getAbsolutePath());
                try {
                    // Clears the whole ad table before the second write, so only this ad remains
                    // afterwards.
                    XutilsManage.getDbManager().delete(WelcomeAdDao.class);
                    XutilsManage.getDbManager().replace(dao);
                } catch (DbException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // A failed download is only logged, and the row from the first write keeps no file
                // path.
                XLog.e(ex.toString());
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * 定位或登录之后调用。位置已由调用者存入 latitude/longitude/city/province/area，
     * 各接口从那里读取；代码中没有上报位置的接口，这里不再另做请求。
     */
    public void addUserLoc() {
    }
}
