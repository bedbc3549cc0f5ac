/*
 * Builds one row per app in a section of the app-management list and handles opening and adding
 * those apps. Call initView after construction: it clears the recycled row container and inflates
 * one row per item, each tagged with its item index. A row click sends an open broadcast when the
 * item's checked flag is "true" and otherwise posts an add request. The response handlers save the
 * app to or remove it from the local SubDao table and send an opapp broadcast with action add or
 * del. They report the section index and item index through RecommendCallBack.
 */
package cn.torvenia.app.ui.adapter.app.manage;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.torvenia.app.common.constant.SystemUtils;
import cn.torvenia.app.common.dao.FixedSubDao;
import cn.torvenia.app.common.dao.SubDao;
import cn.torvenia.app.common.entity.AppManageListEntity;
import cn.torvenia.app.common.entity.RecommendEntity;
import cn.torvenia.app.common.util.JSONHelper;
import cn.torvenia.app.common.util.XutilsManage;
import cn.torvenia.app.ui.R;
import cn.torvenia.app.ui.adapter.home.RecommendCallBack;
import cn.torvenia.app.ui.base.AppManager;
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
 * 类描述： 推荐应用应列表页面数据填充
 */
public class AppListBindView {

    private Activity activity;
    /**
     * Section index given at construction; every callback reports it as its first argument, next
     * to the item index.
     */
    private int index;
    private AppManageListEntity.DataBean list;
    private AppListRecyclerAdapter.AppViewHolder holder;
    private ImageOptions imageOptions;
    /**
     * One LayoutParams instance, full width and 70dp high, is applied to every row.
     */
    private LinearLayout.LayoutParams layoutParams;

    private RecommendCallBack recommendCallBack;

    public AppListBindView(Activity activity, int index, RecyclerView.ViewHolder viewHolder, AppManageListEntity.DataBean dataBean,
                           RecommendCallBack recommendCallBack) {
        this.activity = activity;
        this.index = index;
        this.list = dataBean;
        this.holder = (AppListRecyclerAdapter.AppViewHolder) viewHolder;
        this.imageOptions = new ImageOptions.Builder().
                setImageScaleType(ImageView.ScaleType.CENTER_CROP).
                setPlaceholderScaleType(ImageView.ScaleType.CENTER_CROP).
                setFailureDrawableId(R.mipmap.ccwb_common_default_normal).
                setLoadingDrawableId(R.mipmap.ccwb_common_default_normal).
                build();

        this.layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, SystemUtils.dip2px(activity, 70));

        this.recommendCallBack = recommendCallBack;
    }

    public void initView() {
        this.holder.ccwb_home_model_type_title_tv.setText(this.list.getName());
        this.holder.ccwb_home_model_more_layout.setOnClickListener(moreOnClickListener);

        //先移除之前的View
        this.holder.ccwb_home_model_application_layout.removeAllViews();
        // Rows are added in list order, so child i of the container shows item i and carries i as
        // its tag.
        for (int i = 0; i < this.list.getList().size(); i++) {
            this.holder.ccwb_home_model_application_layout.addView(this.createAppManageItemView(i, this.list.getList().size()));
        }
    }

    private View createAppManageItemView(int i, int listSize) {
        View view = activity.getLayoutInflater().inflate(R.layout.ccwb_home_app_application_items, null);

        ImageView ccwb_home_app_icon_img = (ImageView) view.findViewById(R.id.ccwb_home_app_icon_img);
        TextView ccwb_home_model_title_tv = (TextView) view.findViewById(R.id.ccwb_home_model_title_tv);
        TextView ccwb_home_model_summary_tv = (TextView) view.findViewById(R.id.ccwb_home_model_summary_tv);
        Button ccwb_home_app_plus_img = (Button) view.findViewById(R.id.ccwb_home_app_plus_img);
        LinearLayout ccwb_home_app_plus_layout = (LinearLayout) view.findViewById(R.id.ccwb_home_app_plus_layout);

        x.image().bind(ccwb_home_app_icon_img, this.list.getList().get(i).getLogo_pic_path(), imageOptions);

        //判断开通和添加应用
        if (this.list.getList().get(i).getChecked().equals("true")) {
            // checked is compared with the exact string "true". Any other value, including "TRUE",
            // shows the plus icon and routes clicks to addApp.
            ccwb_home_app_plus_img.setBackgroundResource(R.mipmap.ccwb_app_manage_open);
            ccwb_home_app_plus_img.setTag(i);
        } else {
            ccwb_home_app_plus_img.setBackgroundResource(R.mipmap.ccwb_app_manage_plus);
            ccwb_home_app_plus_img.setTag(i);
        }

        ccwb_home_model_title_tv.setText(this.list.getList().get(i).getName());
        ccwb_home_model_summary_tv.setText(this.list.getList().get(i).getSubtitle());

        // The click is handled on the surrounding layout, not on the button. Both carry the item
        // index as their tag, and the listener reads the layout's tag.
        ccwb_home_app_plus_layout.setOnClickListener(addOnClickListener);
        ccwb_home_app_plus_layout.setTag(i);

        view.setLayoutParams(layoutParams);

        return view;
    }

    /**
     * Only apps stored locally can be opened. The SubDao table is checked first and the
     * FixedSubDao table second, and the fixed extra tells receivers which one matched. If neither
     * table has a row for html_id, a snackbar asks the user to add the app first.
     */
    private void openApp(final String html_id) {
        try {
            SubDao sd = XutilsManage.getDbManager().selector(SubDao.class).where("subId", "=", html_id).findFirst();
            if (sd != null) {
                //发送打开应用广播
                Intent intent = new Intent();
                intent.setAction("cn.torvenia.app.ui.opapp");
                intent.putExtra("action", "open");//所有操作有open add del
                intent.putExtra("fixed", "false");//是否是固定应用
                intent.putExtra("ccwb_v5_cw_app_id", html_id);//应用Id
                activity.sendBroadcast(intent);

                // When the running activity is not HomeActivity, this activity is closed after the
                // broadcast through AppManager, or by finish() if that throws.
                if (!SystemUtils.getRunningActivityName(activity).equals("HomeActivity")) {
                    try {
                        AppManager.finishActivity(activity.getClass());
                    } catch (Exception e) {
                        e.printStackTrace();
                        activity.finish();
                    }
                }
            } else {
                FixedSubDao fixedSubDao = XutilsManage.getDbManager().selector(FixedSubDao.class).where("subId", "=", html_id).findFirst();
                if (fixedSubDao != null) {
                    //发送打开应用广播
                    Intent intent = new Intent();
                    intent.setAction("cn.torvenia.app.ui.opapp");
                    intent.putExtra("action", "open");//所有操作有open add del
                    intent.putExtra("fixed", "true");//是否是固定应用
                    intent.putExtra("ccwb_v5_cw_app_id", html_id);//应用Id
                    activity.sendBroadcast(intent);

                    if (!SystemUtils.getRunningActivityName(activity).equals("HomeActivity")) {
                        try {
                            AppManager.finishActivity(activity.getClass());
                        } catch (Exception e) {
                            e.printStackTrace();
                            activity.finish();
                        }
                    }
                } else {
                    Snacky.builder().setActivty(activity).setText("请先添加该应用.").error().show();
                }
            }
        } catch (Exception e) {
            // Any failure, such as a database error in either lookup, ends here and shows a
            // generic error snackbar instead of propagating.
            e.printStackTrace();
            Snacky.builder().setActivty(activity).setText("打开应用异常，请稍候再试").error().show();
        }
    }

    /**
     * Holds the last parsed server response; the add and delete callbacks both overwrite it.
     */
    private RecommendEntity recommendEntity;

    /**
     * Posts the add request only when no local SubDao row has this id; otherwise an error snackbar
     * shows and nothing is sent. The parameter index is the item index and shadows the field, so
     * the section index is read as AppListBindView.this.index.
     */
    private void addApp(final String html_id, final int index) {
        try {
            SubDao sd = XutilsManage.getDbManager().selector(SubDao.class).where("subId", "=", html_id).findFirst();
            if (sd != null) {
                Snacky.builder().setActivty(activity).setText("应用号已存在，请不要重复添加").error().show();
            } else {
                String addAppMenuUrl = "http://app-server.example/api/AppApi/addUserApp.html";
                RequestParams params = XutilsManage.configRequestParams(addAppMenuUrl, null, activity);
                params.addBodyParameter("cw_app_id", html_id);
                // Besides the app id, the request sends the admin flag and the city read from
                // shared preferences.
                params.addBodyParameter("cw_is_admin", SystemUtils.getSharedPreferences(activity, "ccwb_v5_isadmin"));
                params.addBodyParameter("cw_city", SystemUtils.getSharedPreferences(activity, "city"));
                XLog.e(params);
                x.http().post(params, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        XLog.json(result);
                        try {
                            recommendEntity = JSONHelper.getObject(result, RecommendEntity.class);

                            // success is compared with the exact string "true"; any other value
                            // shows the server message as a warning and stores nothing.
                            if (recommendEntity.getSuccess().equals("true")) {
                                Snacky.builder().setActivty(activity).setText(recommendEntity.getMsg()).success().show();
                                //执行UI回调
                                recommendCallBack.addAppSuccess(AppListBindView.this.index, index);
                                // The local row is built from the first entry of the returned app
                                // list. Any exception from here on is caught below and only
                                // logged, so the add broadcast goes out only after the row has
                                // been saved.
                                SubDao subDao = new SubDao();
                                subDao.setPicPath(recommendEntity.getAppList().get(0).getLogo_pic_path());
                                subDao.setSubId(recommendEntity.getAppList().get(0).getId());
                                subDao.setName(recommendEntity.getAppList().get(0).getName());
                                subDao.setUrl(recommendEntity.getAppList().get(0).getUrl());
                                int sort_index;
                                try {
                                    List<SubDao> subDaoList = XutilsManage.getDbManager().findAll(SubDao.class);
                                    // New apps sort after existing ones: with 4 saved rows the
                                    // sort index is 5. If the query throws, the server's
                                    // sort_index string is parsed instead.
                                    sort_index = subDaoList.size() + 1;
                                } catch (Exception ex) {
                                    sort_index = Integer.parseInt(recommendEntity.getAppList().get(0).getSort_index());
                                }
                                subDao.setSortIndex(sort_index);
                                subDao.setIsSystem("false");
                                subDao.setType(recommendEntity.getAppList().get(0).getType());
                                XutilsManage.getDbManager().save(subDao);

                                //发送APP添加广播.
                                Intent intent = new Intent();
                                intent.setAction("cn.torvenia.app.ui.opapp");
                                intent.putExtra("action", "add");//所有操作有open add del
                                intent.putExtra("ccwb_v5_cw_app_id", subDao.getSubId());//应用Id
                                activity.sendBroadcast(intent);
                            } else {
                                //保存失败
                                Snacky.builder().setActivty(activity).setText(recommendEntity.getMsg()).warning().show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            XLog.e(e.toString());
                        }
                    }

                    // Network failures show a snackbar and call addAppError with the same section
                    // and item index that addAppSuccess would have received.
                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        XLog.e(ex.getMessage());
                        Snacky.builder().setActivty(activity).setText("无法链接到服务器，请稍后再试").error().show();
                        recommendCallBack.addAppError(AppListBindView.this.index, index);
                    }

                    // Results arrive only through onSuccess and onError, so cancellation and
                    // completion need no handling here.
                    @Override
                    public void onCancelled(CancelledException cex) {

                    }

                    @Override
                    public void onFinished() {

                    }
                });
            }
        } catch (Exception e) {
            // Reached when the local lookup throws; the error is only logged, with no snackbar and
            // no callback.
            e.printStackTrace();
        }
    }

    /**
     * Unlike addApp, sends the delete request without checking the local table first. The local
     * row, if any, is removed only after the server reports success.
     */
    private void delApp(final String html_id, final int index) {
        String url = "http://app-server.example/api/AppApi/delUserApp.html";
        RequestParams params = XutilsManage.configRequestParams(url, null, activity);
        params.addBodyParameter("cw_app_id", html_id);
        params.addBodyParameter("cw_is_admin", SystemUtils.getSharedPreferences(activity, "ccwb_v5_isadmin"));
        params.addBodyParameter("cw_city", SystemUtils.getSharedPreferences(activity, "city"));
        XLog.e(params);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                XLog.json(result);
                try {
                    recommendEntity = JSONHelper.getObject(result, RecommendEntity.class);

                    // Same exact "true" comparison as in addApp; a failure shows the server
                    // message as a warning and leaves the local row in place.
                    if (recommendEntity.getSuccess().equals("true")) {
                        Snacky.builder().setActivty(activity).setText(recommendEntity.getMsg()).success().show();
                        //执行UI回调
                        recommendCallBack.delAppSuccess(AppListBindView.this.index, index);

                        //请求成之后删除本地APP.
                        SubDao sd = XutilsManage.getDbManager().selector(SubDao.class).where("subId", "=", html_id).findFirst();
                        //发送APP删除广播.
                        Intent intent = new Intent();
                        intent.setAction("cn.torvenia.app.ui.opapp");
                        intent.putExtra("action", "del");//所有操作有open add del
                        intent.putExtra("ccwb_v5_cw_app_id", html_id);//应用Id
                        activity.sendBroadcast(intent);

                        if (sd != null) {
                            XutilsManage.getDbManager().delete(sd);
                        }
                    } else {
                        //删除失败
                        Snacky.builder().setActivty(activity).setText(recommendEntity.getMsg()).warning().show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    XLog.e(e.toString());
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                XLog.e(ex.getMessage());
                Snacky.builder().setActivty(activity).setText("无法链接到服务器，请稍后再试").error().show();
                recommendCallBack.addAppError(AppListBindView.this.index, index);
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    private View.OnClickListener moreOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // An empty more url makes the click do nothing. Unlike the focus pages, no title is
            // passed.
            if (list.getMore_url().length() != 0) {
                Map<String, String> map = new HashMap<String, String>();
                map.put("url", list.getMore_url());
                map.put("in_type", "url");
                IntentToActivity.doIntentToActivity(map, activity, list.getMore_url());
            }
        }
    };

    private View.OnClickListener addOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag set in createAppManageItemView is the item's index within this section's
            // list.
            int index = Integer.parseInt(v.getTag().toString());

            if (list.getList().get(index).getChecked().equals("true")) {
                //判断之前是否已经开通，开通的话就直接打开
                openApp(list.getList().get(index).getId());
            } else {
                //未添加
                addApp(list.getList().get(index).getId(), index);
            }
        }
    };

    private View.OnClickListener layoutOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            //... 暂时不需要处理
        }
    };
}
