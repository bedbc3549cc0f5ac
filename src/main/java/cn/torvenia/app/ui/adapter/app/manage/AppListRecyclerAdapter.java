/*
 * Turns a list of app-management rows into three kinds of RecyclerView row: a rotating poster, a
 * single poster and an app recommendation list. getItemViewType maps each row's show_type string
 * to a numeric view type, onCreateViewHolder inflates the matching layout and holder, and
 * onBindViewHolder hands the holder and its row entity to a new binder object that fills the
 * views. The adapter and recommendCallBack share one list; the callback changes a checked flag on
 * one app inside a row and then has the RecyclerView rebind every row.
 */
package cn.torvenia.app.ui.adapter.app.manage;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.torvenia.app.common.entity.AppManageListEntity;
import cn.torvenia.app.ui.R;
import cn.torvenia.app.ui.adapter.home.RecommendCallBack;
import cn.torvenia.app.ui.custom.viewpager.CcwbViewPager;

import java.util.List;

public class AppListRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private Activity activity;
    private LayoutInflater mInflater;
    /**
     * Holds the caller's list itself rather than a copy, so changes made through it by the caller
     * or by recommendCallBack appear after the next notify call.
     */
    private List<AppManageListEntity.DataBean> list;
    //轮播海报
    private final int APP_MODEL_FOCUS = 1000;
    //应用推荐
    private final int APP_MODEL_APP = 200;
    //海报推荐
    private final int APP_MODEL_URL = 300;

    /**
     * The inflater is taken from context once here and reused for every row, while activity is
     * passed on to each binder.
     */
    public AppListRecyclerAdapter(Activity activity, Context context, List<AppManageListEntity.DataBean> list) {
        this.context = context;
        this.activity = activity;
        this.mInflater = LayoutInflater.from(this.context);
        this.list = list;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder ViewHolder;
        // Any unknown view type falls through to the app recommendation layout, so every value
        // getItemViewType returns yields a holder.
        switch (viewType) {
            case APP_MODEL_FOCUS:
                ViewHolder = new FocusViewHolder(mInflater.inflate(R.layout.ccwb_home_app_focus_layout, parent, false));
                break;
            case APP_MODEL_APP:
                ViewHolder = new AppViewHolder(mInflater.inflate(R.layout.ccwb_home_app_application_layout, parent, false));
                break;
            case APP_MODEL_URL:
                ViewHolder = new UrlViewHolder(mInflater.inflate(R.layout.ccwb_home_app_adv_layout, parent, false));
                break;
            default:
                ViewHolder = new AppViewHolder(mInflater.inflate(R.layout.ccwb_home_app_application_layout, parent, false));
                break;
        }
        return ViewHolder;
    }

    @Override
    public int getItemViewType(int position) {
        // Example: show_type "focus" gives 1000, "adurl" gives 300, and both "addapp" and any
        // other string, such as "news", give 200. show_type must be non-null here, since equals is
        // called on it directly.
        return list.get(position).getShow_type().equals("focus") ? APP_MODEL_FOCUS :
                list.get(position).getShow_type().equals("adurl") ? APP_MODEL_URL :
                        list.get(position).getShow_type().equals("addapp") ? APP_MODEL_APP :
                                APP_MODEL_APP;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // A new binder is built on every bind and receives this position, holder and entity; the
        // holder's class, fixed in onCreateViewHolder, decides which binder runs.
        AppManageListEntity.DataBean entity = list.get(position);
        if (holder instanceof FocusViewHolder) {
            //若为轮播海报
            AppFocusBindView focusBindView = new AppFocusBindView(activity, position, holder, entity);
            focusBindView.initView();
        } else if (holder instanceof UrlViewHolder) {
            //若为海报页面
            AppUrlBindView urlBindView = new AppUrlBindView(activity, position, holder, entity);
            urlBindView.initView();
        } else if (holder instanceof AppViewHolder) {
            //若为应用推荐
            AppListBindView newsBindView = new AppListBindView(activity, position, holder, entity, recommendCallBack);
            newsBindView.initView();
        } else {
            AppListBindView newsBindView = new AppListBindView(activity, position, holder, entity, recommendCallBack);
            newsBindView.initView();
        }
    }

    @Override
    public int getItemCount() {
        // The count is read live from the shared list, so rows the caller adds or removes appear
        // only after a notify call.
        return list.size();
    }

    /**
     * 海报
     */
    public static class UrlViewHolder extends RecyclerView.ViewHolder {

        LinearLayout ccwb_home_model_title_bar_layout;
        ImageView ccwb_home_model_type_title_img;
        TextView ccwb_home_model_type_title_tv;
        ImageView ccwb_home_model_type_icon_img;
        LinearLayout ccwb_home_model_more_layout;
        ViewPager ccwb_home_model_focus_layout;
        LinearLayout ccwb_home_model_news_layout;

        /**
         * Looks up the title bar, title and icon images, the more link, the pager and the news
         * container; AppUrlBindView hides the title bar and puts its poster page into this pager.
         */
        public UrlViewHolder(View itemView) {
            super(itemView);
            ccwb_home_model_title_bar_layout = (LinearLayout) itemView.findViewById(R.id.ccwb_home_model_title_bar_layout);
            ccwb_home_model_type_title_img = (ImageView) itemView.findViewById(R.id.ccwb_home_model_type_title_img);
            ccwb_home_model_type_icon_img = (ImageView) itemView.findViewById(R.id.ccwb_home_model_type_icon_img);
            ccwb_home_model_type_title_tv = (TextView) itemView.findViewById(R.id.ccwb_home_model_type_title_tv);
            ccwb_home_model_more_layout = (LinearLayout) itemView.findViewById(R.id.ccwb_home_model_more_layout);
            ccwb_home_model_focus_layout = (ViewPager) itemView.findViewById(R.id.ccwb_home_model_focus_layout);
            ccwb_home_model_news_layout = (LinearLayout) itemView.findViewById(R.id.ccwb_home_model_news_layout);
        }
    }

    /**
     * 应用推荐
     */
    public static class AppViewHolder extends RecyclerView.ViewHolder {

        LinearLayout ccwb_home_model_application_layout;
        TextView ccwb_home_model_type_title_tv;
        LinearLayout ccwb_home_model_more_layout;

        public AppViewHolder(View itemView) {
            super(itemView);
            ccwb_home_model_application_layout = (LinearLayout) itemView.findViewById(R.id.ccwb_home_model_application_layout);
            ccwb_home_model_type_title_tv = (TextView) itemView.findViewById(R.id.ccwb_home_model_type_title_tv);
            ccwb_home_model_more_layout = (LinearLayout) itemView.findViewById(R.id.ccwb_home_model_more_layout);
        }
    }

    /**
     * 轮播海报
     */
    public static class FocusViewHolder extends RecyclerView.ViewHolder {

        CcwbViewPager ccwb_home_model_focus_layout;

        /**
         * The cast requires the view with this id in the focus layout to be a CcwbViewPager,
         * otherwise creating the holder throws ClassCastException.
         */
        public FocusViewHolder(View itemView) {
            super(itemView);
            ccwb_home_model_focus_layout = (CcwbViewPager) itemView.findViewById(R.id.ccwb_home_model_focus_layout);
        }

    }

    //推荐
    private RecommendCallBack recommendCallBack = new RecommendCallBack() {
        // The field initializer runs while the adapter is constructed, so the callback exists
        // before the first bind hands it out. This method stores the string "true" on app arrindex
        // of row index; for example, index 2 and arrindex 0 check the first app of the third row.
        // list.set puts the same object back, and notifyDataSetChanged rebinds every row so the
        // new flag is drawn.
        @Override
        public void addAppSuccess(int index, int arrindex) {
            AppManageListEntity.DataBean newsListBean = list.get(index);
            newsListBean.getList().get(arrindex).setChecked("true");
            list.set(index, newsListBean);
            notifyDataSetChanged();
        }

        @Override
        public void delAppSuccess(int index, int arrindex) {
            AppManageListEntity.DataBean newsListBean = list.get(index);
            newsListBean.getList().get(arrindex).setChecked("false");
            list.set(index, newsListBean);
            notifyDataSetChanged();
        }

        @Override
        public void addAppError(int index, int arrindex) {

        }

    };
}
