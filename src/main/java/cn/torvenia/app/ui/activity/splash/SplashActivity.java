/*
 * Runs the app's launch screen. On Android 6.0 and later it first obtains runtime permissions,
 * then records device details, starts location updates, requests an access token and then the app
 * configuration. One second after the default screen appears, bindView chooses from the stored
 * version marker and the cached ad row between the guide pager, a cached ad image with a skip
 * countdown, or a plain one-second wait; the last two end in intentActivity, which opens
 * HomeActivity and finishes this activity. The configuration reply is written into the local
 * database (one ad row and two subscription tables) while that timer runs, so what bindView reads
 * depends on how quickly the reply arrives. State shared across callbacks lives in fields such as
 * welcomeAdDao, isSkip, isClick and the three CountDownTimers, which onDestroy cancels.
 */
package cn.torvenia.app.ui.activity.splash;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.torvenia.app.common.constant.SystemConfig;
import cn.torvenia.app.common.constant.SystemUtils;
import cn.torvenia.app.common.dao.FixedSubDao;
import cn.torvenia.app.common.dao.SubDao;
import cn.torvenia.app.common.dao.WelcomeAdDao;
import cn.torvenia.app.common.entity.TokenEntity;
import cn.torvenia.app.common.entity.WelcomeEntity;
import cn.torvenia.app.common.util.CcwbPermissionUtils;
import cn.torvenia.app.common.util.JSONHelper;
import cn.torvenia.app.common.util.XutilsManage;
import cn.torvenia.app.ui.Manifest;
import cn.torvenia.app.ui.R;
import cn.torvenia.app.ui.activity.home.HomeActivity;
import cn.torvenia.app.ui.activity.splash.view.PageFivFragmentActivity;
import cn.torvenia.app.ui.activity.splash.view.PageFourFragmentActivity;
import cn.torvenia.app.ui.activity.splash.view.PageOneFragmentActivity;
import cn.torvenia.app.ui.activity.splash.view.PageThreeFragmentActivity;
import cn.torvenia.app.ui.activity.splash.view.PageTwoFragmentActivity;
import cn.torvenia.app.ui.base.CustomActivity;
import cn.torvenia.app.ui.base.CustomApplication;
import cn.torvenia.app.ui.base.IntentToActivity;
import cn.torvenia.app.ui.custom.viewpager.CcwbWelcomeFragment;
import cn.torvenia.app.ui.service.LocationService;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.elvishew.xlog.XLog;
import com.jude.swipbackhelper.SwipeBackHelper;

import de.mateware.snacky.Snacky;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.common.util.DensityUtil;
import org.xutils.ex.DbException;
import org.xutils.http.RequestParams;
import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * The view fields below are filled by the injection call at the start of initView, so no method
 * may touch them before initView has run; on 6.0+ that waits for the permission outcome.
 */
public class SplashActivity extends CustomActivity {
    @ViewInject(R.id.ccwb_welcome_layout_default)
    private FrameLayout ccwb_welcome_layout_default;
    @ViewInject(R.id.ccwb_welcome_layout_ad)
    private FrameLayout ccwb_welcome_layout_ad;
    @ViewInject(R.id.ccwb_welcome_img_ad)
    private ImageView ccwb_welcome_img_ad;
    @ViewInject(R.id.ccwb_welcome_tv_time)
    private TextView ccwb_welcome_tv_time;
    @ViewInject(R.id.ccwb_welcome_layout_time)
    private LinearLayout ccwb_welcome_layout_time;
    @ViewInject(R.id.ccwb_welcome_layout_page)
    private FrameLayout ccwb_welcome_layout_page;
    @ViewInject(R.id.ccwb_welcome_layout_view_viewpager)
    private ViewPager ccwb_welcome_layout_view_viewpager;
    @ViewInject(R.id.ccwb_welcome_layout_view_viewpager_point)
    private LinearLayout ccwb_welcome_layout_view_viewpager_point;
    @ViewInject(R.id.ccwb_welcome_img_ad_logo)
    private ImageView ccwb_welcome_img_ad_logo;
    @ViewInject(R.id.ccwb_welcome_img_ad_logo_layout)
    private FrameLayout ccwb_welcome_img_ad_logo_layout;

    /**
     * The five guide fragments in display order; the pager adapter reads this list by position, so
     * its size is the page count.
     */
    private List<CcwbWelcomeFragment> listPage;
    /**
     * Parsed configuration reply, set in initAppConfig's success callback and read only by
     * initWelcome from that same callback.
     */
    private WelcomeEntity welcomeEntity;
    /**
     * Ad display length in milliseconds, replaced by the stored ad time in showAdWelcome.
     * welcomeTime is built from its initial 1000 during field initialization, so later changes do
     * not alter that timer.
     */
    private int waitTime = 1000;
    private int defaultWaitTime = 1000;
    /**
     * Seconds shown on the skip label, derived from the ad time (5000 ms gives 5) and decremented
     * on each tick.
     */
    private int sys_waitTime = 0;
    private boolean isClick = false;// whether the splash ad was tapped
    /**
     * isShowActivity and activity_id keep their initial values in this class and are passed to
     * HomeActivity as they are.
     */
    private boolean isShowActivity = false;
    private String activity_id = "";
    private String pushMsg = "";
    private PermissionReceiver premissionReceiver;

    public LocationService locationService;

    /**
     * Newest cached ad row, read in bindView; showAdWelcome, the ad tap listener and
     * intentActivity's ad link all use it, and it stays null when no row was found.
     */
    private WelcomeAdDao welcomeAdDao;

    private CcwbPermissionUtils ccwbPermissionUtils;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ccwb_welcome);
        // runtime permissions are requested first on Android 6.0+
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The receiver is registered before checkPermission prompts, so the broadcast carrying
            // the outcome cannot arrive before anything listens for it.
            permissionIF();
            checkPermission();
        } else {

            initView();
        }
    }

    /**
     * Called from the token request's success, parse-failure and error paths. It starts the
     * one-second default timer and the config request together, and bindView runs when the timer
     * ends even if the config reply is still pending.
     */
    private void configWelcome() {
        defaultWelcome();
        welcomeDefaultTime.start();
        initAppConfig();
    }

    private void initView() {
        // Injection comes first because every later step in this method uses the injected views.
        x.view().inject(this);
        // Errors here are only printed; a database that failed to open surfaces later as
        // exceptions in bindView or initWelcome, which fall into their catch branches.
        configDbManager();
        // saveUserInfo stores appversion, which bindView and clearCache read, so it has to run
        // before the splash timers are started.
        saveUserInfo();
        configHttpParams();

        // getStringExtra yields null when the launching intent has no such extra; the value is
        // forwarded unchanged to HomeActivity.
        pushMsg = getIntent().getStringExtra("push_msg");
        // Swipe-back is disabled so the splash cannot be dismissed by a gesture.
        SwipeBackHelper.getCurrentPage(SplashActivity.this).setSwipeBackEnable(false);
        // The label stays hidden until showAdWelcome starts a countdown; the label and its
        // container only set isSkip, which the ad countdown polls.
        ccwb_welcome_tv_time.setVisibility(View.GONE);
        ccwb_welcome_tv_time.setOnClickListener(skipClickListener);
        ccwb_welcome_layout_time.setOnClickListener(skipClickListener);

        // Directories are created after storage permission has been granted on 6.0+.
        createFiles();
        // The token request is the last step; its callbacks drive the rest of startup through
        // configWelcome.
        initAppAuth();
    }

    private void configHttpParams() {
        // A failure is printed and ignored so startup continues without the common request
        // parameters.
        try {
            XutilsManage.setCommonParam(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void configDbManager() {
        try {
            XutilsManage.getDbManager();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the guide pages on first launch or after a version change,
     * otherwise the cached splash ad if one exists.
     */
    private void bindView() {
        // The stored marker holds the app version seen on the previous launch; an empty value is
        // treated as a first launch.
        String isFirst = SystemUtils.getSharedPreferences(SplashActivity.this, "isFirst");
        String version = SystemUtils.getSharedPreferences(SplashActivity.this, "appversion");
        // The marker is overwritten before the comparison, but the checks below use the local copy
        // read above, so stored "2.0" with current "2.1" still takes the version-changed branch.
        SystemUtils.setSharedPreferences(SplashActivity.this, "isFirst", version);
        if (isFirst.equals("")) {
            showPage();
            SystemUtils.setSharedPreferences(SplashActivity.this, "isFirst", version);
        } else {
            if (isFirst.equals(version)) {
                try {
                    // Ordering by id descending and taking the first row gives the newest stored
                    // ad.
                    welcomeAdDao = XutilsManage.getDbManager().selector(WelcomeAdDao.class)
                            .orderBy("id", true).findFirst();
                    if (welcomeAdDao == null) {
                        welcomeTime.start();
                    } else {
                        // A row with no file path falls back to the plain wait. initWelcome never
                        // sets a file path, so an ad becomes showable only after a path has been
                        // stored for its row.
                        if (welcomeAdDao.getFilePath().length() > 0) {
                            showAdWelcome();
                        } else {
                            welcomeTime.start();
                        }
                    }
                } catch (Exception e) {
                    // Any database failure also falls back to the plain one-second wait, so the
                    // splash still reaches the home screen.
                    welcomeTime.start();
                }
            } else {
                showPage();
                SystemUtils.setSharedPreferences(SplashActivity.this, "isFirst", version);
            }
        }
    }

    /**
     * Clears the image caches for old app versions.
     */
    private void clearCache() {
        try {
            String version = SystemUtils.getSharedPreferences(SplashActivity.this, "appversion");
            // parseInt accepts only plain integers: "5.0.1" throws, is caught, and nothing is
            // cleared. For "5" the int widens to 5.0, which is at most 5.033, so both image caches
            // are cleared.
            int ver = Integer.parseInt(version);
            if (ver <= 5.033) {
                x.image().clearCacheFiles();
                x.image().clearMemCache();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the guide pages.
     */
    private void showPage() {
        // Guide pages appear on first launch and after a version change, which is when old image
        // caches are cleared.
        clearCache();
        ccwb_welcome_layout_default.setVisibility(View.GONE);
        ccwb_welcome_layout_ad.setVisibility(View.GONE);
        // No timer is started on this path, so leaving the guide pages does not pass through this
        // activity's countdowns.
        ccwb_welcome_layout_page.setVisibility(View.VISIBLE);

        listPage = new ArrayList<CcwbWelcomeFragment>();
        // The adapter reads listPage on every call, so the fragments added below before setAdapter
        // are all counted; five fragments give a count of 5.
        FragmentPagerAdapter pagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return listPage.get(position);
            }

            @Override
            public int getCount() {
                return listPage.size();
            }
        };
        PageOneFragmentActivity fragment1 = new PageOneFragmentActivity();
        PageTwoFragmentActivity fragment2 = new PageTwoFragmentActivity();
        PageThreeFragmentActivity fragment3 = new PageThreeFragmentActivity();
        PageFourFragmentActivity fragment4 = new PageFourFragmentActivity();
        PageFivFragmentActivity fragment5 = new PageFivFragmentActivity();

        listPage.add(fragment1);
        listPage.add(fragment2);
        listPage.add(fragment3);
        listPage.add(fragment4);
        listPage.add(fragment5);

        ccwb_welcome_layout_view_viewpager_point.setVisibility(View.GONE);
        // One dot per page, in the same order as listPage; only the dot for index 0 starts
        // checked, matching the pager's first page.
        ccwb_welcome_layout_view_viewpager_point.addView(createPointView(0));
        ccwb_welcome_layout_view_viewpager_point.addView(createPointView(1));
        ccwb_welcome_layout_view_viewpager_point.addView(createPointView(2));
        ccwb_welcome_layout_view_viewpager_point.addView(createPointView(3));
        ccwb_welcome_layout_view_viewpager_point.addView(createPointView(4));
        ccwb_welcome_layout_view_viewpager.setAdapter(pagerAdapter);
        pagerAdapter.notifyDataSetChanged();
        // Each page change re-marks the dots through setCheckView.
        ccwb_welcome_layout_view_viewpager.addOnPageChangeListener(onPageChangeListener);


    }

    /**
     * Updates the page indicator when the guide page changes.
     */
    private ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            setCheckView(position);

        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    private View createPointView(int check) {
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        ImageView imgPoint = new ImageView(SplashActivity.this);
        imgPoint.setScaleType(ImageView.ScaleType.CENTER);
        imgPoint.setLayoutParams(lp);

        // Ten dp of horizontal padding on each side spaces the dots apart.
        imgPoint.setPadding(SystemUtils.dip2px(this, 10), 0, SystemUtils.dip2px(this, 10), 0);
        // check is the dot's page index; only index 0 gets the checked image.
        if (check == 0) {
            imgPoint.setImageResource(R.mipmap.ccwb_welcome_page_point_check);
        } else {
            imgPoint.setImageResource(R.mipmap.ccwb_welcome_page_point_uncheck);
        }
        return imgPoint;
    }

    private void setCheckView(int index) {
        try {
            ImageView pointImageview;
            // Gives the checked image to the child at index and the unchecked image to every other
            // child; an index beyond the last child leaves all dots unchecked.
            for (int i = 0; i < ccwb_welcome_layout_view_viewpager_point.getChildCount(); i++) {
                pointImageview = (ImageView) ccwb_welcome_layout_view_viewpager_point.getChildAt(i);
                if (i == index) {
                    pointImageview.setImageResource(R.mipmap.ccwb_welcome_page_point_check);
                } else {
                    pointImageview.setImageResource(R.mipmap.ccwb_welcome_page_point_uncheck);

                }
            }
            int count = ccwb_welcome_layout_view_viewpager_point.getChildCount();
        } catch (Exception e) {
            // The cast above expects every child to be an ImageView; a failure is caught here and
            // printed.
            e.printStackTrace();
        }
    }

    /**
     * Shows the cached splash ad with a skip countdown.
     */
    private void showAdWelcome() {
        ccwb_welcome_layout_default.setVisibility(View.GONE);
        // The default layout is swapped for the ad frame.
        ccwb_welcome_layout_ad.setVisibility(View.VISIBLE);

        FrameLayout.LayoutParams adLayoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
        );
        // Only the exact string "true" means full screen; any other value gives the 100 dp bottom
        // margin and shows the logo bar.
        if (welcomeAdDao.getIsfull().equals("true")) {
            // full screen ad, no logo bar
            adLayoutParams.setMargins(
                    0,
                    0,
                    0,
                    0
            );
            ccwb_welcome_img_ad_logo_layout.setVisibility(View.GONE);
        } else {
            // leave room for the logo bar at the bottom
            adLayoutParams.setMargins(
                    0,
                    0,
                    0,
                    SystemUtils.dip2px(SplashActivity.this, 100));
            ccwb_welcome_img_ad_logo_layout.setVisibility(View.VISIBLE);

        }
        ccwb_welcome_img_ad.setLayoutParams(adLayoutParams);

        // The image is decoded at screen size with a centre crop, and GIFs are not ignored, so
        // animated ads can play.
        ImageOptions imageOptions = new ImageOptions.Builder()
                .setImageScaleType(ImageView.ScaleType.CENTER_CROP)
                .setSize(DensityUtil.getScreenWidth(), DensityUtil.getScreenHeight())
                .setIgnoreGif(false)
                .build();
        // The cached file is bound through a file URI built from the stored path.
        x.image().bind(ccwb_welcome_img_ad
                , new File(welcomeAdDao.getFilePath()).toURI().toString()

                , imageOptions);
        // A tap only records the click; navigation still waits for the countdown or a skip.
        ccwb_welcome_img_ad.setOnClickListener(adShowClickListener);
        try {
            ccwb_welcome_tv_time.setVisibility(View.VISIBLE);
            // The stored time is in milliseconds: "3000" runs the timer for 3000 ms and starts the
            // label at 3. A null or non-numeric time throws and goes to the catch below.
            waitTime = Integer.parseInt(welcomeAdDao.getTime().toString());
            sys_waitTime = (Integer.parseInt(welcomeAdDao.getTime().toString())) / 1000;
            // The label is the seconds count followed by a fixed suffix.
            ccwb_welcome_tv_time.setText(sys_waitTime + "\u79d2\u540e\u8df3\u8fc7");
            // Ticks once a second. Each tick either shows the current seconds and decrements them
            // or, once isSkip is set, cancels the timer and leaves, so a skip tap takes effect at
            // the next tick, up to a second later.
            welcomeAdTime = new CountDownTimer(waitTime, 1000) {

                @Override
                public void onTick(long millisUntilFinished) {
                    if (!isSkip) {
                        ccwb_welcome_tv_time.setText(sys_waitTime + "\u79d2\u540e\u8df3\u8fc7");
                        sys_waitTime--;
                    } else {
                        welcomeAdTime.cancel();
                        intentActivity();
                    }
                }

                @Override
                public void onFinish() {
                    // The final label is fixed text shown just before leaving.
                    ccwb_welcome_tv_time.setText("1\u79d2\u540e\u8df3\u8fc7");
                    // Both the finish path and the skip path end in intentActivity.
                    welcomeAdTime.cancel();
                    intentActivity();
                }
            };

            welcomeAdTime.start();
        } catch (Exception e) {
            // The label is hidden and the fixed one-second welcomeTime takes over, so startup
            // still reaches the home screen.
            e.printStackTrace();
            ccwb_welcome_tv_time.setVisibility(View.GONE);
            welcomeTime.start();
        }
    }

    /**
     * Shows the default splash layout.
     */
    private void defaultWelcome() {
        ccwb_welcome_layout_default.setVisibility(View.VISIBLE);
        ccwb_welcome_layout_ad.setVisibility(View.GONE);
    }

    /**
     * Stores the splash ad and the subscription lists from the app config.
     */
    private void initWelcome() {
        // Stored before the ad block, so it is kept even when the ad handling below fails.
        SystemUtils.setSharedPreferences(SplashActivity.this, "cw_browser_type", welcomeEntity.getCw_browser_type());

        WelcomeAdDao adDao;
        try {
            // Looks up the row for the same ad id before the table is cleared.
            adDao = XutilsManage.getDbManager().selector(WelcomeAdDao.class)
                    .where("wid", "=", welcomeEntity.getAdvertise().getId())
                    .findFirst();
            // Every ad row is deleted, so at most one ad stays cached; a matching row found above
            // survives only as the object handed to saveAd.
            XutilsManage.getDbManager().delete(WelcomeAdDao.class);
            // Known ad: fields are refreshed on the old object, which keeps whatever file path it
            // already had, and it is handed to the application without being saved back here.
            if (adDao != null) {
                adDao.setPic(welcomeEntity.getAdvertise().getPic());
                adDao.setUrl(welcomeEntity.getAdvertise().getUrl());
                adDao.setType(welcomeEntity.getAdvertise().getType());
                adDao.setTime(welcomeEntity.getAdvertise().getTime());
                adDao.setUrl(welcomeEntity.getAdvertise().getUrl());
                adDao.setIsfull(welcomeEntity.getAdvertise().getIsfull());
                ((CustomApplication) getApplication()).saveAd(adDao);
            } else {
                // A new ad is stored only when it has a picture; an empty pic leaves the table
                // empty, so the next launch uses the plain wait.
                if (welcomeEntity.getAdvertise().getPic().length() > 0) {
                    WelcomeAdDao dao = new WelcomeAdDao();
                    dao.setWid(welcomeEntity.getAdvertise().getId());
                    dao.setPic(welcomeEntity.getAdvertise().getPic());
                    dao.setTime(welcomeEntity.getAdvertise().getTime());
                    dao.setType(welcomeEntity.getAdvertise().getType());
                    dao.setUrl(welcomeEntity.getAdvertise().getUrl());
                    dao.setIsfull(welcomeEntity.getAdvertise().getIsfull());
                    XutilsManage.getDbManager().save(dao);
                    ((CustomApplication) getApplication()).saveAd(dao);
                }

            }
        } catch (Exception e) {
            try {
                // On any failure the ad table is emptied again, so a half-updated row is never
                // read on the next launch.
                XutilsManage.getDbManager().delete(WelcomeAdDao.class);
            } catch (DbException e1) {
                e1.printStackTrace();
            }
            e.printStackTrace();
        }
        SubDao subDao;
        try {

            try {
                // Clearing runs in its own try, so the inserts below still run if the delete
                // fails.
                XutilsManage.getDbManager().executeUpdateDelete("delete from ccwb_news_sub_v5");
            } catch (Exception e) {
                e.printStackTrace();
            }
            // An empty list leaves the table empty; a null list throws and is caught below after
            // the table was already cleared.
            if (welcomeEntity.getAppList().size() > 0) {
                for (int i = 0; i < welcomeEntity.getAppList().size(); i++) {
                    subDao = new SubDao();
                    subDao.setUrl(welcomeEntity.getAppList().get(i).getUrl());
                    // Only type "sys" marks a row as system.
                    if (welcomeEntity.getAppList().get(i).getType().equals("sys")) {
                        subDao.setIsSystem("true");
                    } else {
                        subDao.setIsSystem("false");
                    }
                    subDao.setLocPath("");
                    subDao.setPicPath(welcomeEntity.getAppList().get(i).getLogo_pic_path());
                    subDao.setName(welcomeEntity.getAppList().get(i).getName());
                    subDao.setSubId(welcomeEntity.getAppList().get(i).getId());
                    subDao.setType(welcomeEntity.getAppList().get(i).getType());
                    try {
                        // A numeric sort_index is used as given; otherwise the list position is
                        // used, so "7" gives 7 and "x" at position 2 gives 2.
                        subDao.setSortIndex(Integer.parseInt(welcomeEntity.getAppList().get(i).getSort_index()));
                    } catch (Exception e) {
                        subDao.setSortIndex(i);
                    }
                    // Rows are saved one at a time; a failure stops the loop and keeps the rows
                    // saved before it.
                    XutilsManage.getDbManager().save(subDao);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        FixedSubDao fixedSubDao;

        try {
            // Fixed subscriptions are replaced the same way in their own table, again with the
            // delete in a separate try.
            XutilsManage.getDbManager().executeUpdateDelete("delete from ccwb_news_sub_fixed_v5");

        } catch (Exception e) {
            e.printStackTrace();

        }
        try {
            if (welcomeEntity.getFixList().size() > 0) {
                for (int i = 0; i < welcomeEntity.getFixList().size(); i++) {
                    fixedSubDao = new FixedSubDao();
                    fixedSubDao.setUrl(welcomeEntity.getFixList().get(i).getUrl());
                    // Same rule as above: only "sys" marks a system row.
                    if (welcomeEntity.getFixList().get(i).getType().equals("sys")) {
                        fixedSubDao.setIsSystem("true");
                    } else {
                        fixedSubDao.setIsSystem("false");
                    }
                    fixedSubDao.setLocPath("");
                    fixedSubDao.setPicPath(welcomeEntity.getFixList().get(i).getLogo_pic_path());
                    fixedSubDao.setName(welcomeEntity.getFixList().get(i).getName());
                    fixedSubDao.setSubId(welcomeEntity.getFixList().get(i).getId());
                    fixedSubDao.setType(welcomeEntity.getFixList().get(i).getType());
                    try {
                        // Same fallback to the list position when sort_index is not numeric.
                        fixedSubDao.setSortIndex(Integer.parseInt(welcomeEntity.getFixList().get(i).getSort_index()));
                    } catch (Exception e) {
                        fixedSubDao.setSortIndex(i);
                    }
                    XutilsManage.getDbManager().save(fixedSubDao);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private boolean isSkip = false;// set when the user taps skip
    /**
     * Attached to the countdown label and its container; only the ad countdown reads the flag, so
     * a tap during the plain wait has no effect.
     */
    private View.OnClickListener skipClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            isSkip = true;
        }
    };

    private View.OnClickListener adShowClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            try {
                // The tap counts only when the ad has a non-empty link; a null link throws, is
                // caught, and leaves isClick false.
                if (welcomeAdDao.getUrl().length() > 0) {
                    isClick = true;
                } else {
                    isClick = false;
                }
            } catch (Exception e) {
                isClick = false;
                e.printStackTrace();
            }
        }
    };

    /**
     * Opens the home screen, and the ad link if the ad was tapped.
     */
    private synchronized void intentActivity() {
        try {
            // The home-app ad mapping table is emptied on every exit from the splash; a failure is
            // printed and navigation continues.
            XutilsManage.getDbManager().executeUpdateDelete("delete from ccwb_news_home_app_ad_map_v5");
        } catch (Exception e) {
            e.printStackTrace();
        }

        Intent i = new Intent(SplashActivity.this, HomeActivity.class);
        // The extras carry the tap flag, the two activity values and the push payload taken in
        // initView.
        i.putExtra("ad_click", isClick);
        i.putExtra("activity_show", isShowActivity);
        i.putExtra("activity_id", activity_id);
        i.putExtra("push_msg", pushMsg);
        startActivity(i);
        // The ad link is opened after the home screen has been started, with an empty title in the
        // map.
        if (isClick) {
            Map<String, String> map = new HashMap<>();
            map.put("title", "");
            IntentToActivity.doIntentToActivity(map, SplashActivity.this, welcomeAdDao.getUrl());
        }


        // Finishing removes the splash, so pressing back from the home screen does not return to
        // it.
        finish();
    }

    /**
     * Created only in showAdWelcome, hence the null check in onDestroy.
     */
    private CountDownTimer welcomeAdTime = null;// ad countdown
    /**
     * Fixed one-second wait built from waitTime's initial value with one-second ticks; only
     * onFinish does anything.
     */
    private CountDownTimer welcomeTime = new CountDownTimer(waitTime, 1000) {

        @Override
        public void onTick(long millisUntilFinished) {

        }

        @Override
        public void onFinish() {
            welcomeTime.cancel();
            intentActivity();
        }
    };

    /**
     * Interval equals duration, so only onFinish matters; it runs bindView one second after
     * configWelcome started it.
     */
    private CountDownTimer welcomeDefaultTime = new CountDownTimer(defaultWaitTime, defaultWaitTime) {

        @Override
        public void onTick(long millisUntilFinished) {

        }

        @Override
        public void onFinish() {
            welcomeDefaultTime.cancel();
            bindView();
        }
    };

    /**
     * Fetches the app token.
     */
    private void initAppAuth() {
        RequestParams params = XutilsManage.configRequestParams("http://api.newsapp.example/api/AppApi/auth.html", null, this);
        params.addParameter("key", "YOUR_APP_KEY");
        params.addParameter("secret", "YOUR_APP_SECRET");
        // Error and success both call configWelcome, so a network failure shows an error message
        // and still continues to the default splash.
        x.http().post(params, new Callback.CommonCallback<String>() {

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                XLog.e(ex.toString());
                Snacky.builder()
                        .setActivty(SplashActivity.this)
                        .setText("\u7f51\u7edc\u4e0d\u7ed9\u529b")
                        .error()
                        .show();
                configWelcome();
            }

            @Override
            public void onSuccess(String result) {
                try {
                    TokenEntity entity = JSONHelper.getObject(result,
                            TokenEntity.class);
                    // The token is saved before configWelcome, so it is already stored when
                    // initAppConfig builds its request.
                    SystemUtils.setSharedPreferences(SplashActivity.this, "ccwb_v5_appToken", entity.getData());
                    configWelcome();

                } catch (Exception e) {
                    e.printStackTrace();
                    XLog.e(e.toString());
                    // A reply that fails to parse still continues startup.
                    configWelcome();
                }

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
     * Loads the app config (splash ad and subscriptions).
     */
    private void initAppConfig() {
        RequestParams params = XutilsManage.configRequestParams("http://api.newsapp.example/api/AppApi/appInit.html", null, this);
        XLog.e(params.toString());
        // Runs while welcomeDefaultTime counts down; on error only a message appears, because that
        // timer carries startup on regardless.
        x.http().post(params, new Callback.CommonCallback<String>() {

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                XLog.e(ex.toString());
                Snacky.builder()
                        .setActivty(SplashActivity.this)
                        .setText("\u7f51\u7edc\u4e0d\u7ed9\u529b")
                        .error()
                        .show();
            }

            @Override
            public void onSuccess(String result) {
                XLog.e(result);
                try {
                    welcomeEntity = JSONHelper.getObject(result, WelcomeEntity.class);
                    if (welcomeEntity != null) {
                        // Only a reply whose success field is exactly "true" replaces the stored
                        // ad and subscriptions; otherwise the previous data stays.
                        if (welcomeEntity.getSuccess().equals("true")) {
                            initWelcome();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    XLog.e(e.toString());
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }

        });
    }

    private void createFiles() {
        String[] s = {"/mnt/sdcard/ccwb/resources/", "/mnt/sdcard/ccwb/config/"
                , "/mnt/sdcard/ccwb/image/"
                , "/mnt/sdcard/ccwb/headimg/"
                , "/mnt/sdcard/ccwb/DB/"
                , "/mnt/sdcard/ccwb/plugin/"
                , "/mnt/sdcard/ccwb/video/"
                , "/mnt/sdcard/ccwb/audio/",
        };
        // mkdirs creates missing parent directories and does nothing for ones that already exist;
        // its result is ignored, so repeated launches change nothing.
        for (int i = 0; i < s.length; i++) {
            File file = new File(s[i]);
            file.mkdirs();
        }
    }

    /**
     * Stores device and app info in the shared preferences.
     */
    private void saveUserInfo() {

        // This default city is replaced by the location listener once a fix arrives.
        SystemUtils.setSharedPreferences(
                this, "city", "\u6606\u660e\u5e02");
        SystemUtils.setSharedPreferences(
                this, "deviceid", SystemUtils.getMobileInfo(SystemConfig.MobileInfo.DeviceId, this));
        SystemUtils.setSharedPreferences(
                this, "macaddress", SystemUtils.getMobileInfo(SystemConfig.MobileInfo.MAC, this));
        SystemUtils.setSharedPreferences(this, "ccwb_v5_appname", "\u793a\u4f8b\u65b0\u95fb");
        SystemUtils.setSharedPreferences(
                this, "devicetype", "Android");
        // appversion comes from getVersionName and is the value that bindView and clearCache
        // compare.
        SystemUtils.setSharedPreferences(
                this, "appversion", getVersionName(SplashActivity.this));
        SystemUtils.setSharedPreferences(
                this, "devicewidth", "" + SplashActivity.this.getWidth());
        SystemUtils.setSharedPreferences(
                this, "deviceheight", "" + SplashActivity.this.getHeight());
        SystemUtils.setSharedPreferences(
                this, "deviceheight", "" + SplashActivity.this.getHeight());
        SystemUtils.setSharedPreferences(
                this, "density", "" + SplashActivity.this.getDensity());
        SystemUtils.setSharedPreferences(
                this, "devicename", SystemUtils.getMobileInfo(SystemConfig.MobileInfo.BuildName, this));
        SystemUtils.setSharedPreferences(
                this, "deviceversion", SystemUtils.getMoblieSDK());
        SystemUtils.setSharedPreferences(
                this, "network", "");
        SystemUtils.setSharedPreferences(
                this, "tags", "android");

        // Location starts last; its listener later writes into the same preferences.
        getLoc();
    }

    private void getLoc() {
        // -----------location config ------------
        locationService = new LocationService(getApplicationContext());
        // The listener is registered before start so the first location report reaches it.
        locationService.registerListener(mListener);
        locationService.setLocationOption(locationService.getOption());
        locationService.start();
    }

    /***
     * Stop location service and unregister the permission receiver
     */
    @Override
    protected void onDestroy() {
        // All timers are cancelled so none can call bindView or intentActivity after the activity
        // is gone.
        welcomeDefaultTime.cancel();
        welcomeTime.cancel();
        if (welcomeAdTime != null)
            welcomeAdTime.cancel();
        try {
            // locationService is null when initView never ran, for example when leaving from the
            // permission screen; the resulting exception is caught.
            locationService.unregisterListener(mListener);
            locationService.stop();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // The receiver exists only on 6.0+; errors while unregistering are ignored.
            if (premissionReceiver != null)
                unregisterReceiver(premissionReceiver);
        } catch (Exception e) {

        }
        super.onDestroy();
    }

    /**
     * Stores the received location in the shared preferences.
     */
    public BDLocationListener mListener = new BDLocationListener() {

        @Override
        public void onReceiveLocation(BDLocation location) {
            // Null locations and server-error results are dropped; any other result is written to
            // the preferences and reported to the application.
            if (location != null && (location.getLocType() != BDLocation.TypeServerError)) {
                SystemUtils.setSharedPreferences(SplashActivity.this, "latitude", location.getLatitude() + "");
                SystemUtils.setSharedPreferences(SplashActivity.this, "longitude", location.getLongitude() + "");
                SystemUtils.setSharedPreferences(SplashActivity.this, "city", location.getCity());
                SystemUtils.setSharedPreferences(SplashActivity.this, "country", location.getCountry());
                SystemUtils.setSharedPreferences(SplashActivity.this, "province", location.getProvince());
                SystemUtils.setSharedPreferences(SplashActivity.this, "area", location.getDistrict());
                ((CustomApplication) getApplication()).addUserLoc();
            }
        }

        @Override
        public void onConnectHotSpotMessage(String s, int i) {

        }

    };

    private void initPermissionView() {

    }

    /**
     * Checks the runtime permissions and asks for them if any is missing.
     */
    private void checkPermission() {

        ccwbPermissionUtils = new CcwbPermissionUtils(SplashActivity.this);

        boolean CHECK_PHONE_STATE = ccwbPermissionUtils.checkPermission(ccwbPermissionUtils.CODE_READ_PHONE_STATE);

        boolean CHECK_PHONE_STORAGE = ccwbPermissionUtils.checkPermission(ccwbPermissionUtils.CODE_WRITE_EXTERNAL_STORAGE);

        boolean CHECK_PHONE_LOC = ccwbPermissionUtils.checkPermission(ccwbPermissionUtils.CODE_ACCESS_COARSE_LOCATION);

        boolean CHECK_PHONE_FINE_LOC = ccwbPermissionUtils.checkPermission(ccwbPermissionUtils.CODE_ACCESS_FINE_LOCATION);

        boolean CHECK_PHONE_CAMERA = ccwbPermissionUtils.checkPermission(ccwbPermissionUtils.CODE_CAMERA);
        // All five checks must pass to continue without prompting; if any is missing the request
        // view is shown and startup waits for PermissionReceiver.
        if (CHECK_PHONE_STATE && CHECK_PHONE_STORAGE && CHECK_PHONE_LOC && CHECK_PHONE_FINE_LOC && CHECK_PHONE_CAMERA) {
            initView();
        } else {
            ccwbPermissionUtils.showPermissionView(
                    new String[]{"android.permission.READ_PHONE_STATE", "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.ACCESS_FINE_LOCATION",
                            "android.permission.ACCESS_COARSE_LOCATION", "android.permission.CAMERA"},
                    new Integer[]{ccwbPermissionUtils.CODE_READ_PHONE_STATE, ccwbPermissionUtils.CODE_WRITE_EXTERNAL_STORAGE, ccwbPermissionUtils.CODE_ACCESS_FINE_LOCATION, ccwbPermissionUtils.CODE_CAMERA});
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results are forwarded only when checkPermission has created the helper.
        if (ccwbPermissionUtils != null)
            ccwbPermissionUtils.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Registers the receiver for permission results.
     */
    private void permissionIF() {
        premissionReceiver = new PermissionReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("cn.torvenia.app.ui.permission");
        // With a broadcast permission, only senders holding APP_BROADCAST can deliver this action
        // to the receiver.
        registerReceiver(premissionReceiver, filter, Manifest.permission.APP_BROADCAST, null);
    }

    /**
     * Continues startup once permissions are granted, asks again if refused,
     * and exits otherwise.
     */
    private class PermissionReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("cn.torvenia.app.ui.permission")) {
                String action = intent.getStringExtra("permission");
                // The "permission" extra drives three outcomes: "true" continues startup, "false"
                // shows the request view again, and any other value ends the process.
                if (action.equals("true")) {
                    initView();
                } else if (action.equals("false")) {
                    if (ccwbPermissionUtils != null) {
                        ccwbPermissionUtils.showPermissionView(
                                new String[]{"android.permission.READ_PHONE_STATE", "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.ACCESS_FINE_LOCATION",
                                        "android.permission.ACCESS_COARSE_LOCATION", "android.permission.CAMERA"},
                                new Integer[]{ccwbPermissionUtils.CODE_READ_PHONE_STATE, ccwbPermissionUtils.CODE_WRITE_EXTERNAL_STORAGE, ccwbPermissionUtils.CODE_ACCESS_FINE_LOCATION, ccwbPermissionUtils.CODE_CAMERA});
                    }
                } else {
                    System.exit(0);
                }
            }
        }

    }
}
