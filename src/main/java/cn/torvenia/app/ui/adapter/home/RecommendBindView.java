/*
 * Builds the horizontal strip of app cards for one recommended-apps section of a home RecyclerView
 * row, and adds or removes those apps. The constructor stores the section index, item list and
 * callback, and prepares the image and layout settings. initView then inflates one card per item
 * and picks a plus or added icon from the item's checked string. Tapping that icon posts an add or
 * delete request through xUtils. On success the local SubDao table is updated, an "opapp"
 * broadcast is sent, and RecommendCallBack gets the section index and the item position.
 */
package cn.torvenia.app.ui.adapter.home;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.torvenia.app.common.constant.SystemUtils;
import cn.torvenia.app.common.dao.SubDao;
import cn.torvenia.app.common.entity.DefaultListEntity;
import cn.torvenia.app.common.entity.RecommendEntity;
import cn.torvenia.app.common.util.JSONHelper;
import cn.torvenia.app.common.util.XutilsManage;
import cn.torvenia.app.ui.R;

import com.elvishew.xlog.XLog;

import de.mateware.snacky.Snacky;

import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.image.ImageOptions;
import org.xutils.x;

/**
 * 添加应用绑定的数据及样式
 */

public class RecommendBindView {
    private Activity activity;//Activity实体
    /**
     * Position of this section in the outer list. It is the first argument of every
     * RecommendCallBack call; the second is the card position.
     */
    private int index;
    /**
     * Last parsed server reply; each add or delete response overwrites it.
     */
    private RecommendEntity recommendEntity;//实体类
    private DefaultListEntity.NewsListBean list;//接收实体类
    private AppCommonRecyclerAdapter.RecommendViewHolder holder;//holder类
    /**
     * Background settings: 121dp high, width given as 0, center-cropped, with the default image
     * shown while loading and on failure.
     */
    private ImageOptions imageOptions;//图片加载配置实体
    /**
     * Icon settings: the same as above but in a fixed 30 by 30dp box.
     */
    private ImageOptions imageOptions2;//图片加载配置实体
    private RecommendCallBack recommendCallBack;//点击添加后的回调接口
    /**
     * One instance is shared by every card: 150 by 200dp with 10dp left and right margins.
     */
    private LinearLayout.LayoutParams layoutParams;//布局参数

    /**
     * 构造函数，初始化
     */
    public RecommendBindView(Activity activity, int index,
                             RecyclerView.ViewHolder holder, DefaultListEntity.NewsListBean list,
                             RecommendCallBack recommendCallBack) {
        this.activity = activity;
        this.index = index;
        this.list = list;
        // The cast throws ClassCastException unless the adapter passes a RecommendViewHolder, so
        // this class only pairs with that view type.
        this.holder = (AppCommonRecyclerAdapter.RecommendViewHolder) holder;
        this.imageOptions = new ImageOptions.Builder()
                .setImageScaleType(ImageView.ScaleType.CENTER_CROP)
                .setPlaceholderScaleType(ImageView.ScaleType.CENTER_CROP)
                .setFailureDrawableId(R.mipmap.ccwb_common_default_normal)
                .setLoadingDrawableId(R.mipmap.ccwb_common_default_normal)
                .setIgnoreGif(false)
                .setSize(0, SystemUtils.dip2px(activity, 121)).build();
        this.imageOptions2 = new ImageOptions.Builder()
                .setImageScaleType(ImageView.ScaleType.CENTER_CROP)
                .setPlaceholderScaleType(ImageView.ScaleType.CENTER_CROP)
                .setFailureDrawableId(R.mipmap.ccwb_common_default_normal)
                .setLoadingDrawableId(R.mipmap.ccwb_common_default_normal)
                .setIgnoreGif(false)
                .setSize(SystemUtils.dip2px(activity, 30), SystemUtils.dip2px(activity, 30)).build();
        // Cards are inflated without a parent, so their XML layout params are lost;
        // createRecommendView puts these params on each card instead.
        this.layoutParams = new LinearLayout.LayoutParams(SystemUtils.dip2px(activity, 150), SystemUtils.dip2px(activity, 200));
        this.layoutParams.setMargins(SystemUtils.dip2px(activity, 10), 0, SystemUtils.dip2px(activity, 10), 0);
        this.recommendCallBack = recommendCallBack;
    }

    /**
     * 初始化方法
     */
    public void initView() {
        holder.ccwb_home_model_type_title_tv.setText(list.getType_name());
        holder.ccwb_home_model_type_title_img.setVisibility(View.GONE);
        // The more link only sends an "openappmanage" broadcast; whatever receives it does the
        // navigation.
        holder.ccwb_home_model_more_layout.setOnClickListener(moreOnClickListener);
        // RecyclerView reuses holders, so cards from an earlier bind are cleared first; without
        // this a rebind would append a second set.
        holder.ccwb_home_model_hs_layout.removeAllViews();

        // One card per item, in list order, so a card's child index in the strip equals its item
        // position; an empty list leaves the strip empty.
        for (int i = 0; i < list.getList().size(); i++) {
            holder.ccwb_home_model_hs_layout.addView(createRecommendView(i, list.getList().size()));
        }
    }

    /**
     * 数据处理
     */
    private View createRecommendView(int position, int size) {
        // Inflated with a null parent, so the root's XML layout params are dropped and are set
        // again before returning.
        View item = activity.getLayoutInflater().inflate(R.layout.ccwb_home_model_recommend_items, null);
        FrameLayout ccwb_home_model_app_content_layout = (FrameLayout) item.findViewById(R.id.ccwb_home_model_app_content_layout);
        ImageView ccwb_home_model_app_icon_img = (ImageView) item.findViewById(R.id.ccwb_home_model_app_icon_img);
        TextView ccwb_home_model_app_name_tv = (TextView) item.findViewById(R.id.ccwb_home_model_app_name_tv);
        TextView ccwb_home_model_app_summary_tv = (TextView) item.findViewById(R.id.ccwb_home_model_app_summary_tv);
        ImageView ccwb_home_model_app_bg_img = (ImageView) item.findViewById(R.id.ccwb_home_model_app_bg_img);
        ImageView ccwb_home_model_app_plus_img = (ImageView) item.findViewById(R.id.ccwb_home_model_app_plus_img);

        x.image().bind(ccwb_home_model_app_bg_img, list.getList().get(position).getBg_pic_path(), imageOptions);
        x.image().bind(ccwb_home_model_app_icon_img, list.getList().get(position).getLogo_pic_path(), imageOptions2);
        // Only the exact string "true" counts as added; any other value shows the plus icon.
        if (list.getList().get(position).getChecked().equals("true")) {
            ccwb_home_model_app_plus_img.setImageResource(R.mipmap.ccwb_index_added_icon);
            // The tag carries the item position so the shared addOnClickListener can find the item
            // again.
            ccwb_home_model_app_plus_img.setTag(position);
        } else {
            ccwb_home_model_app_plus_img.setImageResource(R.mipmap.ccwb_index_plus_icon);
            ccwb_home_model_app_plus_img.setTag(position);
        }
        ccwb_home_model_app_name_tv.setText(list.getList().get(position).getTitle());
        ccwb_home_model_app_summary_tv.setText(list.getList().get(position).getSummary());
        // Both listeners are shared by all cards; the plus icon's tag is what tells the cards
        // apart.
        ccwb_home_model_app_plus_img.setOnClickListener(addOnClickListener);
        ccwb_home_model_app_content_layout.setOnClickListener(layoutOnClickListener);
        item.setLayoutParams(layoutParams);
        return item;
    }

    /**
     * 应用管理跳转功能
     */
    private View.OnClickListener moreOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View arg0) {
            Intent intent = new Intent();
            intent.setAction("cn.torvenia.app.ui.openappmanage");
            activity.sendBroadcast(intent);
        }
    };

    /**
     * 加号点击，已添加则删除，否则添加
     */
    private View.OnClickListener addOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Reads back the position stored on the icon. The branch uses the item's checked value
            // at click time; nothing in this class changes that value or the icon after a request.
            int index = Integer.parseInt(v.getTag().toString());
            if (list.getList().get(index).getChecked().equals("true")) {
                delApp(list.getList().get(index).getId(), index);
            } else {
                addApp(list.getList().get(index).getId(), index);
            }
        }
    };

    //点击事件
    private View.OnClickListener layoutOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

        }
    };

    /**
     * 加号点击后的操作
     *
     * @param appId 应用ID值
     * @param index 当前的索引值
     */
    private void addApp(final String appId, final int index) {
        // Checks the local table first. If a SubDao row with this subId exists, only an error
        // message is shown and no request is sent.
        try {
            final SubDao sd = XutilsManage.getDbManager()
                    .selector(SubDao.class).where("subId", "=", appId)
                    .findFirst();

            if (sd != null) {
                Snacky.builder()
                        .setActivty(activity)
                        .setText("应用号已存在，请不要重复添加")
                        .error()
                        .show();
            } else {
                String url = "http://api.example/api/AppApi/addUserApp.html";
                // The request carries the app id plus the "ccwb_v5_isadmin" and "city" values read
                // from shared preferences.
                RequestParams params = XutilsManage.configRequestParams(url, null, activity);
                params.addBodyParameter("cw_app_id", appId);
                params.addBodyParameter("cw_is_admin", SystemUtils.getSharedPreferences(activity, "ccwb_v5_isadmin"));
                params.addBodyParameter("cw_city", SystemUtils.getSharedPreferences(activity, "city"));

                XLog.e(params);

                x.http().post(params, new Callback.CommonCallback<String>() {

                    @Override
                    public void onCancelled(CancelledException arg0) {

                    }

                    @Override
                    public void onError(Throwable arg0, boolean arg1) {
                        XLog.e(arg0.getMessage());
                        Snacky.builder()
                                .setActivty(activity)
                                .setText("无法链接到服务器，请稍后再试")
                                .error()
                                .show();
                        // The parameter index shadows the field, so RecommendBindView.this.index
                        // supplies the section index and index supplies the card position.
                        recommendCallBack.addAppError(RecommendBindView.this.index, index);
                    }

                    @Override
                    public void onFinished() {

                    }

                    @Override
                    public void onSuccess(String arg0) {
                        XLog.json(arg0);
                        try {
                            recommendEntity = JSONHelper.getObject(arg0,
                                    RecommendEntity.class);
                            // The reply's success flag is also a string; anything but "true" shows
                            // the server's message as a warning and changes nothing locally.
                            if (recommendEntity.getSuccess().equals("true")) {
                                Snacky.builder()
                                        .setActivty(activity)
                                        .setText(recommendEntity.getMsg())
                                        .success()
                                        .show();
                                // The callback runs before the row is saved and before the
                                // broadcast, so anything it triggers that reads the table won't
                                // see the new app yet.
                                recommendCallBack.addAppSuccess(RecommendBindView.this.index, index);
                                SubDao subDao = new SubDao();
                                // The new row is built from the first entry of the reply's
                                // appList. If that list is empty, get(0) throws and the catch
                                // below only logs it, after addAppSuccess has already run.
                                subDao.setPicPath(recommendEntity.getAppList()
                                        .get(0).getLogo_pic_path());
                                subDao.setSubId(recommendEntity.getAppList()
                                        .get(0).getId());
                                subDao.setName(recommendEntity.getAppList().get(0)
                                        .getName());
                                subDao.setUrl(recommendEntity.getAppList().get(0)
                                        .getUrl());
                                // New apps go after the stored ones: with 4 rows stored,
                                // sort_index becomes 5. If the query throws, the server's
                                // sort_index string is parsed instead.
                                int sort_index = 0;
                                try {
                                    List<SubDao> list = XutilsManage.getDbManager().findAll(SubDao.class);
                                    sort_index = list.size() + 1;
                                } catch (Exception e) {
                                    sort_index = Integer.parseInt(recommendEntity.getAppList().get(0).getSort_index());
                                }
                                subDao.setSortIndex(sort_index);
                                subDao.setIsSystem("false");
                                subDao.setType(recommendEntity.getAppList().get(0).getType());
                                XutilsManage.getDbManager().save(subDao);

                                // Receivers of "opapp" get action "add" and the id just saved. A
                                // save that throws skips this broadcast.
                                Intent intent = new Intent();
                                intent.setAction("cn.torvenia.app.ui.opapp");
                                intent.putExtra("action", "add");
                                intent.putExtra("ccwb_v5_cw_app_id",
                                        subDao.getSubId());
                                activity.sendBroadcast(intent);
                            } else {
                                Snacky.builder()
                                        .setActivty(activity)
                                        .setText(recommendEntity.getMsg())
                                        .warning()
                                        .show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            XLog.e(e.toString());
                        }
                    }
                });
            }
        } catch (Exception e) {
            // A failing local lookup is only printed; no request is sent and the callback isn't
            // called.
            e.printStackTrace();
        }
    }

    /**
     * Posts a delete request for appId with the same parameters as addApp, but checks nothing
     * locally before sending.
     */
    private void delApp(final String appId,final int index) {
        String url = "http://api.example/api/AppApi/delUserApp.html";
        RequestParams params = XutilsManage.configRequestParams(url, null, activity);
        params.addBodyParameter("cw_app_id", appId);
        params.addBodyParameter("cw_is_admin", SystemUtils.getSharedPreferences(activity, "ccwb_v5_isadmin"));
        params.addBodyParameter("cw_city", SystemUtils.getSharedPreferences(activity, "city"));

        XLog.e(params);

        x.http().post(params, new Callback.CommonCallback<String>() {

            @Override
            public void onCancelled(CancelledException arg0) {

            }

            @Override
            public void onError(Throwable arg0, boolean arg1) {
                // A network failure shows an error message and reports through addAppError with
                // the section and card position; RecommendCallBack has no separate delete error
                // hook.
                XLog.e(arg0.getMessage());
                Snacky.builder()
                        .setActivty(activity)
                        .setText("无法链接到服务器，请稍后再试")
                        .error()
                        .show();
                recommendCallBack.addAppError(RecommendBindView.this.index, index);
            }

            @Override
            public void onFinished() {

            }

            @Override
            public void onSuccess(String arg0) {
                XLog.json(arg0);
                try {
                    recommendEntity = JSONHelper.getObject(arg0,
                            RecommendEntity.class);
                    if (recommendEntity.getSuccess().equals("true")) {
                        Snacky.builder()
                                .setActivty(activity)
                                .setText(recommendEntity.getMsg())
                                .success()
                                .show();
                        // Order on success: callback, then local lookup, then broadcast, then
                        // deletion of the row.
                        recommendCallBack.delAppSuccess(RecommendBindView.this.index, index);
                        SubDao sd = XutilsManage
                                .getDbManager()
                                .selector(SubDao.class)
                                .where("subId", "=", appId)
                                .findFirst();

                        // The broadcast uses the requested appId, so it goes out even when no
                        // local row matches.
                        Intent intent = new Intent();
                        intent.setAction("cn.torvenia.app.ui.opapp");
                        intent.putExtra("action", "del");
                        intent.putExtra("ccwb_v5_cw_app_id",
                                appId);
                        activity.sendBroadcast(intent);
                        // When no local row matches, the server call and the broadcast are the
                        // only effects of the delete.
                        if (sd != null) {
                            XutilsManage.getDbManager().delete(sd);
                        }
                    } else {
                        Snacky.builder()
                                .setActivty(activity)
                                .setText(recommendEntity.getMsg())
                                .warning()
                                .show();
                    }
                } catch (Exception e) {
                    // Parse and database errors are only logged; a delete that throws after the
                    // broadcast leaves the row in place.
                    e.printStackTrace();
                    XLog.e(e.toString());
                }
            }
        });
    }
}
