/*
 * Binds one recommended-apps section of the news list into its RecyclerView holder. initView sets
 * the section title, wires the "more" area and fills a container with one card per entry. Each
 * card's plus icon stores the entry's position as its tag, and tapping it sends an add or a delete
 * request depending on the entry's checked flag. A successful add saves the app as a SubDao row in
 * the local database and sends an "opapp" broadcast with action "add". A successful delete sends
 * the broadcast with action "del" and removes the matching row. Results go to the
 * RecommendCallBack as the section index from the constructor plus the card position, so the
 * caller can refresh the cards; this class never changes the checked flag itself.
 */
package cn.torvenia.app.ui.adapter.news;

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
import cn.torvenia.app.ui.base.IntentToActivity;

import com.elvishew.xlog.XLog;

import de.mateware.snacky.Snacky;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.image.ImageOptions;
import org.xutils.x;

/**
 * View创建、数据映射、点击事件管理
 */
public class RecommendBindView {

    private Activity activity;
    /**
     * Section data: the section title, the "more" link and the entries in getList(), one per card.
     */
    private DefaultListEntity.NewsListBean list;
    private NewsAppCommonRecyclerAdapter.RecommendViewHolder holder;
    /**
     * Section position in the outer list, passed back as the first argument of every
     * RecommendCallBack call.
     */
    private int index;

    /**
     * imageOptions is for each card's background, bounded to a 121dp height; imageOptions2 is for
     * the 30x30dp logo. Both center-crop and show the default drawable while loading and when
     * loading fails.
     */
    private ImageOptions imageOptions, imageOptions2;
    /**
     * Holds the last parsed server response. It is shared by the add and delete callbacks, and
     * whichever response arrives last overwrites it.
     */
    private RecommendEntity recommendEntity;
    /**
     * One instance is built here and set on every card: 150x200dp with 10dp left and right
     * margins, so neighbouring cards sit 20dp apart.
     */
    private LinearLayout.LayoutParams layoutParams;
    private RecommendCallBack recommendCallBack;

    /**
     * The holder must be a RecommendViewHolder, or the cast throws ClassCastException. Image
     * options and card params are built once per binder, before initView uses them.
     */
    public RecommendBindView(Activity activity, int index, RecyclerView.ViewHolder holder
            , DefaultListEntity.NewsListBean list, RecommendCallBack recommendCallBack) {
        this.activity = activity;
        this.index = index;
        this.list = list;
        this.holder = (NewsAppCommonRecyclerAdapter.RecommendViewHolder) holder;
        //加载图片
        imageOptions = new ImageOptions.Builder()
                .setImageScaleType(ImageView.ScaleType.CENTER_CROP)
                .setPlaceholderScaleType(ImageView.ScaleType.CENTER_CROP)
                .setFailureDrawableId(R.mipmap.ccwb_common_default_normal)
                .setLoadingDrawableId(R.mipmap.ccwb_common_default_normal)
                .setIgnoreGif(false)
                //设置宽高
                .setSize(0, SystemUtils.dip2px(activity, 121))
                .build();
        imageOptions2 = new ImageOptions.Builder()
                .setImageScaleType(ImageView.ScaleType.CENTER_CROP)
                .setPlaceholderScaleType(ImageView.ScaleType.CENTER_CROP)
                .setFailureDrawableId(R.mipmap.ccwb_common_default_normal)
                .setLoadingDrawableId(R.mipmap.ccwb_common_default_normal)
                .setIgnoreGif(false)
                .setSize(SystemUtils.dip2px(activity, 30), SystemUtils.dip2px(activity, 30))
                .build();
        //推荐项宽高
        layoutParams = new LinearLayout.LayoutParams(
                SystemUtils.dip2px(activity, 150),
                SystemUtils.dip2px(activity, 200));
        layoutParams.setMargins(SystemUtils.dip2px(activity, 10)
                , 0
                , SystemUtils.dip2px(activity, 10)
                , 0);
        this.recommendCallBack = recommendCallBack;

    }

    /**
     * Clears the container before adding cards, so a recycled holder does not keep cards from its
     * earlier binding. An empty entry list leaves the container empty.
     */
    public void initView() {
        //标题
        holder.ccwb_home_model_type_title_tv.setText(list.getType_name());
        // This section type shows no title icon.
        holder.ccwb_home_model_type_title_img.setVisibility(View.GONE);
        holder.ccwb_home_model_more_layout.setOnClickListener(moreOnClickListener);
        //添加推荐APP
        holder.ccwb_home_model_hs_layout.removeAllViews();
        // Cards are added in list order, so the position of a card in the container equals its
        // entry position.
        for (int i = 0; i < list.getList().size(); i++) {
            holder.ccwb_home_model_hs_layout.addView(createRecommendView(i, list.getList().size()));
        }
    }

    /**
     * Opens the section's more_url, passing it together with in_type to IntentToActivity.
     */
    private View.OnClickListener moreOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Map<String, String> param = new HashMap<String, String>();
            param.put("url", list.getMore_url());
            param.put("in_type", list.getIn_type());
            IntentToActivity.doIntentToActivity(param, activity, list.getMore_url());
        }
    };

    /**
     * Inflating with a null parent discards the layout's own root size, which is why the shared
     * 150x200dp params are applied just before returning.
     */
    private View createRecommendView(final int index, int count) {
        View recommendView = activity.getLayoutInflater().inflate(
                R.layout.ccwb_home_model_recommend_items, null);
        FrameLayout ccwb_home_model_app_content_layout =
                recommendView.findViewById(R.id.ccwb_home_model_app_content_layout);
        ImageView ccwb_home_model_app_icon_img = recommendView.findViewById(R.id.ccwb_home_model_app_icon_img);
        TextView ccwb_home_model_app_name_tv = recommendView.findViewById(R.id.ccwb_home_model_app_name_tv);
        TextView ccwb_home_model_app_summary_tv = recommendView.findViewById(R.id.ccwb_home_model_app_summary_tv);
        ImageView ccwb_home_model_app_bg_img = recommendView.findViewById(R.id.ccwb_home_model_app_bg_img);
        ImageView ccwb_home_model_app_plus_img =
                recommendView.findViewById(R.id.ccwb_home_model_app_plus_img);
        // Both images are loaded asynchronously; the view shows the loading drawable until the
        // image arrives.
        x.image().bind(ccwb_home_model_app_bg_img, list.getList().get(index).getBg_pic_path(), imageOptions);
        x.image().bind(ccwb_home_model_app_icon_img, list.getList().get(index).getLogo_pic_path(), imageOptions2);
        // checked is a string, and only the exact value "true" counts as already added. Any other
        // value shows the plus icon.
        if (list.getList().get(index).getChecked().equals("true")) {
            ccwb_home_model_app_plus_img.setImageResource(R.mipmap.ccwb_index_added_icon);
            // Both branches store the position, so the single shared listener can find the entry.
            // For example, tag 2 refers to list.getList().get(2).
            ccwb_home_model_app_plus_img.setTag(index);
        } else {
            ccwb_home_model_app_plus_img.setImageResource(R.mipmap.ccwb_index_plus_icon);
            ccwb_home_model_app_plus_img.setTag(index);
        }
        ccwb_home_model_app_name_tv.setText(list.getList().get(index).getTitle());
        ccwb_home_model_app_summary_tv.setText(list.getList().get(index).getSummary());
        //添加图标点击事件
        ccwb_home_model_app_plus_img.setOnClickListener(addOnClickListener);

        ccwb_home_model_app_content_layout.setOnClickListener(layoutOnClickListener);

        recommendView.setLayoutParams(layoutParams);
        return recommendView;
    }

    /**
     * One listener is shared by every plus icon. It reads the position back from the tag and
     * checks the entry's checked value at click time, so the request follows the current entity
     * state and not the icon that was drawn. For example, if entry 2 has checked "true", a tap
     * calls delApp(id, 2).
     */
    private View.OnClickListener addOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int index = Integer.parseInt(view.getTag().toString());
            if (list.getList().get(index).getChecked().equals("true")) {
                delApp(list.getList().get(index).getId(), index);
            } else {
                addApp(list.getList().get(index).getId(), index);
            }

        }
    };

    private View.OnClickListener layoutOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
        }
    };


    /**
     * Looks up a local SubDao with this subId first. If one exists, it shows an error snackbar and
     * sends no request. Otherwise it posts the app id, the admin flag and the city from shared
     * preferences. If the database lookup or the request setup throws, the stack trace is printed
     * and no callback is made.
     */
    private void addApp(String id, int index) {
        try {
            SubDao sd = XutilsManage.getDbManager().selector(SubDao.class).where("subId", "=", id).findFirst();
            if (sd != null) {
                Snacky.builder().setActivty(activity)
                        .setText("应用号已存在，请不要重复添加")
                        .error()
                        .show();
            } else {
                String url = "http://app.example/api/AppApi/addUserApp.html";
                RequestParams params = XutilsManage.configRequestParams(url, null, activity);
                params.addBodyParameter("cw_app_id", id);
                params.addBodyParameter("cw_is_admin", SystemUtils.getSharedPreferences(activity, "ccwb_v5_isadmin"));
                params.addBodyParameter("cw_city", SystemUtils.getSharedPreferences(activity, "city"));
                XLog.e(params);
                x.http().post(params, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        XLog.json(result);
                        try {
                            // Any parse failure, or a missing field, drops to the catch below,
                            // which only logs it.
                            recommendEntity = JSONHelper.getObject(result, RecommendEntity.class);
                            if (recommendEntity.getSuccess().equals("true")) {
                                Snacky.builder().setActivty(activity)
                                        .setText(recommendEntity.getMsg())
                                        .success()
                                        .show();
                                // The caller is notified before the local save. If building or
                                // saving the row then throws, the callback has already run, but
                                // the row is not saved and the broadcast is not sent.
                                recommendCallBack.addAppSuccess(RecommendBindView.this.index, index);
                                SubDao subDao = new SubDao();
                                // The row takes its values from the first app in the response, so
                                // an empty appList throws here and is caught below.
                                subDao.setPicPath(recommendEntity.getAppList().get(0).getLogo_pic_path());
                                subDao.setSubId(recommendEntity.getAppList().get(0).getId());
                                subDao.setName(recommendEntity.getAppList().get(0).getName());
                                subDao.setUrl(recommendEntity.getAppList().get(0).getUrl());
                                // New apps go after the saved rows: with 4 rows stored, sort_index
                                // becomes 5. If reading the rows throws, the server's sort_index
                                // string is parsed and used instead.
                                int sort_index;
                                try {
                                    // This local list hides the list field only inside this try
                                    // block.
                                    List<SubDao> list = XutilsManage.getDbManager().findAll(SubDao.class);
                                    sort_index = list.size() + 1;
                                } catch (Exception ex) {
                                    sort_index = Integer.parseInt(recommendEntity.getAppList().get(0).getSort_index());
                                }
                                subDao.setSortIndex(sort_index);
                                // Marks the row as added by the user rather than supplied by the
                                // system.
                                subDao.setIsSystem("false");
                                subDao.setType(recommendEntity.getAppList().get(0).getType());
                                XutilsManage.getDbManager().save(subDao);
                                // The row is saved before the broadcast is sent, so receivers that
                                // query the database already find it.
                                Intent intent = new Intent();
                                intent.setAction("cn.torvenia.app.ui.opapp");
                                intent.putExtra("action", "add");
                                intent.putExtra("ccwb_v5_cw_app_id", subDao.getSubId());
                                activity.sendBroadcast(intent);
                            } else {
                                // When the server reports failure, its message is shown as a
                                // warning and no callback is made.
                                Snacky.builder().setActivty(activity)
                                        .setText(recommendEntity.getMsg())
                                        .warning()
                                        .show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            XLog.e(e.toString());
                        }
                    }

                    // On a network or HTTP failure, shows an error snackbar and reports
                    // addAppError with both indexes.
                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        XLog.e(ex.getMessage());
                        Snacky.builder().setActivty(activity)
                                .setText("无法链接到服务器，请稍后再试")
                                .error()
                                .show();
                        recommendCallBack.addAppError(RecommendBindView.this.index, index);
                    }

                    @Override
                    public void onCancelled(CancelledException cex) {
                    }

                    @Override
                    public void onFinished() {
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike addApp, this does no local check before the request. It posts the same three
     * parameters to the delete endpoint.
     */
    private void delApp(String id, int index) {
        String url = "http://app.example/api/AppApi/delUserApp.html";
        RequestParams params = XutilsManage.configRequestParams(url, null, activity);
        params.addBodyParameter("cw_app_id", id);
        params.addBodyParameter("cw_is_admin", SystemUtils.getSharedPreferences(activity, "ccwb_v5_isadmin"));
        params.addBodyParameter("cw_city", SystemUtils.getSharedPreferences(activity, "city"));
        XLog.e(params);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                XLog.json(result);
                try {
                    recommendEntity = JSONHelper.getObject(result, RecommendEntity.class);
                    if (recommendEntity.getSuccess().equals("true")) {
                        Snacky.builder().setActivty(activity)
                                .setText(recommendEntity.getMsg())
                                .success()
                                .show();
                        // Looks up the local row before deleting it. The broadcast carries the id
                        // passed in, so it is sent even when no local row exists. The row is
                        // deleted after the broadcast, and only if it was found.
                        recommendCallBack.delAppSuccess(RecommendBindView.this.index, index);
                        //发送广播
                        SubDao sd = XutilsManage.getDbManager().selector(SubDao.class).where("subId", "=", id).findFirst();
                        Intent intent = new Intent();
                        intent.setAction("cn.torvenia.app.ui.opapp");
                        intent.putExtra("action", "del");
                        intent.putExtra("ccwb_v5_cw_app_id", id);
                        activity.sendBroadcast(intent);
                        if (sd != null) {
                            XutilsManage.getDbManager().delete(sd);
                        }
                    } else {
                        // When the server reports failure, its message is shown as a warning, the
                        // local row stays and no callback is made.
                        Snacky.builder().setActivty(activity)
                                .setText(recommendEntity.getMsg())
                                .warning()
                                .show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    XLog.e(e.toString());
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                XLog.e(ex.getMessage());
                Snacky.builder().setActivty(activity)
                        .setText("无法链接到服务器，请稍后再试")
                        .error()
                        .show();
                recommendCallBack.addAppError(RecommendBindView.this.index, index);
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

}
