/*
 * Turns a list of feed entries into a mixed-layout RecyclerView feed. Each entry's show_type
 * string is mapped in getItemViewType to an integer view type. onCreateViewHolder inflates the
 * matching layout into a holder class that caches its child views. onBindViewHolder then picks a
 * BindView helper by the holder's class and calls initView to fill it. The list is shared by
 * reference with the caller, and the recommend callback edits entries in place and then asks the
 * whole list to redraw.
 */
package cn.torvenia.app.ui.adapter.news;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.torvenia.app.common.constant.SystemUtils;
import cn.torvenia.app.common.entity.DefaultListEntity;
import cn.torvenia.app.ui.R;
import cn.torvenia.app.ui.custom.progress.ProgressWheel;
import cn.torvenia.app.ui.custom.viewpager.CcwbViewPager;

import java.util.List;

import org.xutils.image.ImageOptions;

/**
 * One adapter serves every row style, so RecyclerView only recycles a holder into rows of the same
 * view type; the type codes below are what keep, for example, a focus pager from being reused as a
 * plain news row.
 */
public class NewsAppCommonRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Crop-to-fill options sized from the screen width by a fixed 200 height, with the same
     * default picture for loading and for failure; the shown code builds it but does not read it.
     */
    private ImageOptions imageOptions = null;
    /**
     * Fit-inside options for a small 40 by 20 dp image, with the same default picture for loading
     * and failure.
     */
    private ImageOptions imageOptions2 = null;

    // 当前的样式
    private final int APP_MODEL_FOCUS = 0;                  // 焦点图
    /**
     * Final fields with literal initializers are compile-time constants, which is what lets
     * onCreateViewHolder use them as switch case labels; every value must stay distinct or that
     * switch no longer compiles.
     */
    private final int APP_MODEL_SUDDEN = 100;               // 突发
    private final int APP_MODEL_FUNCTION = 200;             // 图标组
    private final int APP_MODEL_NEWS = 300;                 // 新闻文章
    /**
     * The grouped styles sit in the same hundred as their parent style (newsgroup 310 and more 320
     * beside news 300, photo 810 beside photogroup 800), but nothing in this class does arithmetic
     * on these values.
     */
    private final int APP_MODEL_NEWS_GROUP = 310;           // 新闻TAG组合
    private final int APP_MODEL_NEWS_MORE = 320;            // 查看更多
    private final int APP_MODEL_ACTIVITY = 400;             // 互动活动
    private final int APP_MODEL_RECOMMEND = 500;            // 应用/推荐组合
    private final int APP_MODEL_BIZ = 600;                  // 本站精品
    private final int APP_MODEL_URL = 700;                  // URL定点
    private final int APP_MODEL_PHOTO_ARRAY = 800;          // 图集组合
    private final int APP_MODEL_PHOTO_SINGEL = 810;         // 图集的子项
    /**
     * Returned for show_type "foot"; this is the only type whose bind step receives the whole list
     * instead of a single entry.
     */
    private final int APP_MODEL_FOOT_MORE = 9000;           // 弹底
    /**
     * Returned for any non-null show_type that matches none of the known strings; it still gets a
     * NewsViewHolder, so unknown types render as news rows.
     */
    private final int APP_MODEL_OTHER_MORE = 8000;          // 其他样式

    // 列表数据源
    private List<DefaultListEntity.NewsListBean> list;

    /**
     * Built once from the constructor's context and reused for every row inflation, instead of
     * fetching an inflater from each parent.
     */
    private LayoutInflater mInflater;
    /**
     * Passed to every BindView helper on each bind; the separate context field is used only for
     * the inflater and the image size conversions.
     */
    private Activity activity;
    private Context context;

    /**
     * Both the activity and the context are kept for the adapter's lifetime; list must be
     * non-null, because getItemCount and getItemViewType read it directly.
     */
    public NewsAppCommonRecyclerAdapter(Activity activity, Context context, List<DefaultListEntity.NewsListBean> list) {
        this.context = context;
        this.activity = activity;
        mInflater = LayoutInflater.from(this.context);
        // Stored by reference, not copied: the caller and the recommend callback change the same
        // list object, and any change made from outside needs a notify call on this adapter before
        // the view will reflect it.
        this.list = list;

        // The width goes through dip2px and the height is the literal 200, so only the width is
        // scaled by screen density.
        imageOptions = new ImageOptions
                .Builder()
                .setImageScaleType(ImageView.ScaleType.CENTER_CROP)
                .setFailureDrawableId(R.mipmap.ccwb_common_default_normal)
                .setLoadingDrawableId(R.mipmap.ccwb_common_default_normal)
                .setSize(SystemUtils.dip2px(this.context, SystemUtils.getScreenWidth(this.context)), 200)
                .build();

        // Both sides are converted from dp here, so at a density of 2 this requests a 80 by 40
        // pixel image.
        imageOptions2 = new ImageOptions
                .Builder()
                .setImageScaleType(ImageView.ScaleType.FIT_CENTER)
                .setFailureDrawableId(R.mipmap.ccwb_common_default_normal)
                .setLoadingDrawableId(R.mipmap.ccwb_common_default_normal)
                .setSize(SystemUtils.dip2px(this.context, 40), SystemUtils.dip2px(this.context, 20))
                .build();
    }

    /**
     * Called by RecyclerView only when no recycled holder of this viewType is free; the viewType
     * it receives is one of the codes returned by getItemViewType.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        // Every branch, the default included, assigns a holder, so this method never returns null.
        switch (viewType) {
            case APP_MODEL_FOCUS:               // 焦点图
                // The parent is passed so the row's layout params are computed against the
                // RecyclerView; attachToRoot is false because RecyclerView attaches the row itself
                // and would fail if the view already had a parent.
                viewHolder = new FocusViewHolder(mInflater.inflate(R.layout.ccwb_home_model_focus_layout, parent, false));
                break;
            case APP_MODEL_SUDDEN:              // 突发
                viewHolder = new SuddenViewHolder(mInflater.inflate(R.layout.ccwb_home_model_sudden_layout, parent, false));
                break;
            case APP_MODEL_FUNCTION:            // 图标组
                viewHolder = new FunctionViewHolder(mInflater.inflate(R.layout.ccwb_home_model_function_layout, parent, false));
                break;
            case APP_MODEL_NEWS:                // 新闻文章
                viewHolder = new NewsViewHolder(mInflater.inflate(R.layout.ccwb_home_model_news_layout, parent, false));
                break;
            case APP_MODEL_NEWS_GROUP:          // 新闻TAG组合
                viewHolder = new NewsGroupViewHolder(mInflater.inflate(R.layout.ccwb_home_model_news_group_layout, parent, false));
                break;
            case APP_MODEL_NEWS_MORE:           // 查看更多
                viewHolder = new NewsMoreViewHolder(mInflater.inflate(R.layout.ccwb_home_model_news_more_layout, parent, false));
                break;
            case APP_MODEL_ACTIVITY:            // 互动活动
                viewHolder = new ActivityViewHolder(mInflater.inflate(R.layout.ccwb_home_model_activity_layout, parent, false));
                break;
            case APP_MODEL_RECOMMEND:           // 应用/推荐组合
                viewHolder = new RecommendViewHolder(mInflater.inflate(R.layout.ccwb_home_model_recommend_layout, parent, false));
                break;
            case APP_MODEL_BIZ:                 // 本站精品
                viewHolder = new BIZViewHolder(mInflater.inflate(R.layout.ccwb_home_model_biz_layout, parent, false));
                break;
            case APP_MODEL_URL:                 // URL定点
                // URL rows inflate the same layout as activity rows, which is why UrlViewHolder
                // looks up exactly the same view ids as ActivityViewHolder.
                viewHolder = new UrlViewHolder(mInflater.inflate(R.layout.ccwb_home_model_activity_layout, parent, false));
                break;
            case APP_MODEL_PHOTO_ARRAY:         // 图集组
                viewHolder = new PhotoViewHolder(mInflater.inflate(R.layout.ccwb_home_model_photo_layout, parent, false));
                break;
            case APP_MODEL_PHOTO_SINGEL:        // 图集组中的子项
                viewHolder = new PhotoSingelViewHolder(mInflater.inflate(R.layout.ccwb_home_model_photo_singel_layout, parent, false));
                break;
            // Unknown show_type values arrive here and reuse the news holder and layout, so
            // onBindViewHolder binds them through its NewsViewHolder branch rather than its final
            // else.
            case APP_MODEL_OTHER_MORE:          // 其他样式
                viewHolder = new NewsViewHolder(mInflater.inflate(R.layout.ccwb_home_model_news_layout, parent, false));
                break;
            case APP_MODEL_FOOT_MORE:           // 底部更多
                viewHolder = new FootViewHolder(mInflater.inflate(R.layout.ccwb_home_model_foot_layout, parent, false));
                break;
            // Only reached by a code that getItemViewType never produces; it falls back to the
            // news row, like the other-style case above.
            default:                           // 其余样式
                viewHolder = new NewsViewHolder(mInflater.inflate(R.layout.ccwb_home_model_news_layout, parent, false));
                break;
        }
        return viewHolder;
    }

    /**
     * Checks the entry's show_type against fixed, case-sensitive strings in order and returns the
     * first match. A null show_type is tested first and gives APP_MODEL_NEWS, so equals is never
     * called on null. Any other unmatched text gives APP_MODEL_OTHER_MORE. For example, "photo"
     * gives 810, "foot" gives 9000, and "Photo" matches nothing and gives 8000. The entry is
     * looked up again for each test, so position must be a valid index of list.
     */
    @Override
    public int getItemViewType(int position) {
        // show_type:焦点图(focus)|突发(sudden)|功能(function)|新闻(news)|新闻组合(newsgroup)|更多(more)|活动(activity)|应用(app)|本站精品(biz)|URL定点(url)|图集(photogroup)|图集子项(photo)|页脚(foot)
        // 判断模式
        return list.get(position).getShow_type() == null ? APP_MODEL_NEWS :                 // 新闻

                // 焦点图
                list.get(position).getShow_type().equals("focus") ? APP_MODEL_FOCUS :

                // 突发
                list.get(position).getShow_type().equals("sudden") ? APP_MODEL_SUDDEN :

                // 图标组
                list.get(position).getShow_type().equals("function") ? APP_MODEL_FUNCTION :

                        // 新闻
                        list.get(position).getShow_type().equals("news") ? APP_MODEL_NEWS :

                                // 新闻TAG组合
                                list.get(position).getShow_type().equals("newsgroup") ? APP_MODEL_NEWS_GROUP :

                                        // 查看更多
                                        list.get(position).getShow_type().equals("more") ? APP_MODEL_NEWS_MORE :

                                                // 互动活动
                                                list.get(position).getShow_type().equals("activity") ? APP_MODEL_ACTIVITY :

                                                        // 应用/推荐
                                                        list.get(position).getShow_type().equals("app") ? APP_MODEL_RECOMMEND :

                                                                // 本站精品
                                                                list.get(position).getShow_type().equals("biz") ? APP_MODEL_BIZ :

                                                                        // URL定点
                                                                        list.get(position).getShow_type().equals("url") ? APP_MODEL_URL :

                                                                                // 图集组合
                                                                                list.get(position).getShow_type().equals("photogroup") ? APP_MODEL_PHOTO_ARRAY :

                                                                                        // 图集的子项
                                                                                        list.get(position).getShow_type().equals("photo") ? APP_MODEL_PHOTO_SINGEL :

                                                                                                // 页脚
                                                                                                list.get(position).getShow_type().equals("foot") ? APP_MODEL_FOOT_MORE : APP_MODEL_OTHER_MORE;
    }

    /**
     * 回调接口
     */
    private RecommendCallBack recommendCallBack = new RecommendCallBack() {
        // Invoked by RecommendBindView through this callback after an add succeeds. position
        // indexes the feed list, and recommendPosition indexes that entry's nested list; either
        // one out of range throws IndexOutOfBoundsException.
        @Override
        public void addAppSuccess(int position, int recommendPosition) {
            // 添加应用成功
            DefaultListEntity.NewsListBean newsListBean = list.get(position);
            // The flag is stored as the string "true", not as a boolean, so any code reading it
            // must compare strings.
            newsListBean.getList().get(recommendPosition).setChecked("true");
            // Puts back the same object that was just read, so the list itself does not change;
            // the edit on the line above is already visible through the shared reference.
            list.set(position, newsListBean);
            // Redraws every row, not only the one that changed, so all visible rows are bound
            // again and their BindView helpers rebuilt.
            notifyDataSetChanged();
        }

        // Nothing is changed on failure, so the entry keeps its previous checked value and no
        // redraw happens.
        @Override
        public void addAppError(int position, int recommendPosition) {
            // 添加应用失败
        }

        // Mirrors addAppSuccess with the string "false"; the same index rules apply to position
        // and recommendPosition.
        @Override
        public void delAppSuccess(int position, int recommendPosition) {
            // 删除应用成功
            DefaultListEntity.NewsListBean newsListBean = list.get(position);
            // Uses the string "false", the counterpart of the "true" written by addAppSuccess.
            newsListBean.getList().get(recommendPosition).setChecked("false");
            list.set(position, newsListBean);
            // Like the add path, this redraws the whole list, which rebuilds the recommend row
            // with the new flag.
            notifyDataSetChanged();
        }
    };

    /**
     * Chooses the binder by the holder's runtime class, not by view type. A fresh BindView helper
     * is created for every bind and is not kept, so any state a helper needs must live in the
     * entry or the holder.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Read once here and handed to each single-entry binder; the foot branch ignores it and
        // uses the whole list instead.
        DefaultListEntity.NewsListBean entity = list.get(position);
        // The holder classes are separate static subclasses of RecyclerView.ViewHolder and none
        // extends another, so at most one instanceof test can match and the order of the branches
        // does not decide the result.
        if (holder instanceof FocusViewHolder) {            // 焦点图
            FocusBindView focusBindView = new FocusBindView(activity, position, holder, entity);
            focusBindView.initView();
        } else if (holder instanceof FunctionViewHolder) {  // 图标组
            FunctionBindView functionBindView = new FunctionBindView(activity, position, holder, entity);
            functionBindView.initView();
        } else if (holder instanceof SuddenViewHolder) {    // 突发
            SuddenBindView suddenBindView = new SuddenBindView(activity, position, holder, entity);
            suddenBindView.initView();
        } else if (holder instanceof NewsViewHolder) {      // 新闻文章
            NewsBindView newsBindView = new NewsBindView(activity, position, holder, entity);
            newsBindView.initView();
        } else if (holder instanceof NewsGroupViewHolder) {      // 新闻TAG组合
            NewsGroupBindView newsGroupBindView = new NewsGroupBindView(activity, position, holder, entity);
            newsGroupBindView.initView();
        } else if (holder instanceof NewsMoreViewHolder) {      // 新闻组合中的查看更多
            NewsMoreBindView newsMoreBindView = new NewsMoreBindView(activity, position, holder, entity);
            newsMoreBindView.initView();
        } else if (holder instanceof ActivityViewHolder) {      // 互动活动
            ActivityBindView activityBindView = new ActivityBindView(activity, position, holder, entity);
            activityBindView.initView();
        } else if (holder instanceof RecommendViewHolder) {     // 应用/推荐组合
            // Only the recommend binder gets the callback, which is how its add and remove actions
            // reach this adapter's list and trigger a redraw.
            RecommendBindView recommendBindView = new RecommendBindView(activity, position, holder, entity, recommendCallBack);
            recommendBindView.initView();
        } else if (holder instanceof BIZViewHolder) {           // 本站组合
            BIZBindView bizBindView = new BIZBindView(activity, position, holder, entity);
            bizBindView.initView();
        } else if (holder instanceof PhotoViewHolder) {         // 图集组合
            PhotoBindView photoBindView = new PhotoBindView(activity, position, holder, entity);
            photoBindView.initView();
        } else if (holder instanceof PhotoSingelViewHolder) {         // 图集的子项
            PhotoSingelBindView photoSingelBindView = new PhotoSingelBindView(activity, position, holder, entity);
            photoSingelBindView.initView();
        } else if (holder instanceof UrlViewHolder) {           // URL定点
            UrlBindView urlBindView = new UrlBindView(activity, position, holder, entity);
            urlBindView.initView();
        } else if (holder instanceof FootViewHolder) {          // 底部更多
            // Gets the whole shared list rather than one entry, so the footer binder can see the
            // entire feed.
            FootBindView footBindView = new FootBindView(activity, position, holder, list);
            footBindView.initView();
        } else {                                                // 其他样式-也归类到新闻列表中
            NewsBindView newsBindView = new NewsBindView(activity, position, holder, entity);
            newsBindView.initView();
        }
    }

    @Override
    public int getItemCount() {
        // Every row, footer included, is an entry in list; showing a footer therefore means the
        // caller adds an entry whose show_type is "foot".
        return list.size();
    }

    // 弹底.. 样式
    public static class FootViewHolder extends RecyclerView.ViewHolder {
        // 顺序加载view
        ProgressWheel ccwb_common_pull_foot_gif_pic;
        TextView common_list_loadmore_tv;
        LinearLayout ccwb_common_pull_foot_layout;

        /**
         * Each holder is static, so it holds no reference to the adapter. Its package-private
         * fields are read by the BindView helpers in this package. Each findViewById runs once per
         * inflated row, and gives null when the id is absent from that layout.
         */
        public FootViewHolder(View v) {
            super(v);
            // 顺序绑定view
            ccwb_common_pull_foot_gif_pic = (ProgressWheel) v.findViewById(R.id.ccwb_common_pull_foot_gif_pic);
            common_list_loadmore_tv = (TextView) v.findViewById(R.id.common_list_loadmore_tv);
            ccwb_common_pull_foot_layout = (LinearLayout) v.findViewById(R.id.ccwb_common_pull_foot_layout);
        }
    }

    // 本站精品
    public static class BIZViewHolder extends RecyclerView.ViewHolder {
        // 顺序加载view
        ViewPager ccwb_home_model_focus_layout;
        LinearLayout ccwb_home_model_title_bar_layout;
        ImageView ccwb_home_model_type_title_img;
        ImageView ccwb_home_model_type_icon_img;
        TextView ccwb_home_model_type_title_tv;
        LinearLayout ccwb_home_model_more_layout;
        LinearLayout ccwb_home_model_hs_layout;
        LinearLayout ccwb_home_model_news_layout;

        /**
         * Holder for the "biz" style. The cast to ViewPager and the other casts in this group
         * throw ClassCastException if the layout places a different widget type under the same id.
         */
        public BIZViewHolder(View v) {
            super(v);
            // 顺序绑定view
            ccwb_home_model_focus_layout = (ViewPager) v.findViewById(R.id.ccwb_home_model_focus_layout);
            ccwb_home_model_title_bar_layout = (LinearLayout) v.findViewById(R.id.ccwb_home_model_title_bar_layout);
            ccwb_home_model_type_title_img = (ImageView) v.findViewById(R.id.ccwb_home_model_type_title_img);
            ccwb_home_model_type_icon_img = (ImageView) v.findViewById(R.id.ccwb_home_model_type_icon_img);
            ccwb_home_model_type_title_tv = (TextView) v.findViewById(R.id.ccwb_home_model_type_title_tv);
            ccwb_home_model_more_layout = (LinearLayout) v.findViewById(R.id.ccwb_home_model_more_layout);
            ccwb_home_model_hs_layout = (LinearLayout) v.findViewById(R.id.ccwb_home_model_hs_layout);
            ccwb_home_model_news_layout = (LinearLayout) v.findViewById(R.id.ccwb_home_model_news_layout);
        }
    }

    // 应用/推荐组合
    public static class RecommendViewHolder extends RecyclerView.ViewHolder {
        // 顺序加载view
        LinearLayout ccwb_home_model_title_bar_layout;
        ImageView ccwb_home_model_type_title_img;
        ImageView ccwb_home_model_type_icon_img;
        TextView ccwb_home_model_type_title_tv;
        LinearLayout ccwb_home_model_more_layout;
        LinearLayout ccwb_home_model_hs_layout;
        LinearLayout ccwb_home_model_news_layout;

        /**
         * Holder for the "app" style. It has the same fields as the news-group and photo-group
         * holders but reads them from its own recommend layout, so equal id names can point to
         * different widgets.
         */
        public RecommendViewHolder(View v) {
            super(v);
            // 顺序绑定view
            ccwb_home_model_title_bar_layout = (LinearLayout) v.findViewById(R.id.ccwb_home_model_title_bar_layout);
            ccwb_home_model_type_title_img = (ImageView) v.findViewById(R.id.ccwb_home_model_type_title_img);
            ccwb_home_model_type_icon_img = (ImageView) v.findViewById(R.id.ccwb_home_model_type_icon_img);
            ccwb_home_model_type_title_tv = (TextView) v.findViewById(R.id.ccwb_home_model_type_title_tv);
            ccwb_home_model_more_layout = (LinearLayout) v.findViewById(R.id.ccwb_home_model_more_layout);
            ccwb_home_model_hs_layout = (LinearLayout) v.findViewById(R.id.ccwb_home_model_hs_layout);
            ccwb_home_model_news_layout = (LinearLayout) v.findViewById(R.id.ccwb_home_model_news_layout);
        }
    }

    // 图集的子项
    public static class PhotoSingelViewHolder extends RecyclerView.ViewHolder {
        // 顺序加载view
        LinearLayout ccwb_home_model_title_bar_layout;
        ImageView ccwb_home_model_type_title_img;
        ImageView ccwb_home_model_type_icon_img;
        TextView ccwb_home_model_type_title_tv;
        LinearLayout ccwb_home_model_more_layout;
        LinearLayout ccwb_home_model_hs_layout;
        LinearLayout ccwb_home_model_news_layout;
        TextView ccwb_home_model_title_tv;
        TextView ccwb_home_model_time_tv;

        /**
         * Holder for the "photo" style. It adds a title text and a time text to the shared
         * title-bar fields.
         */
        public PhotoSingelViewHolder(View v) {
            super(v);
            // 顺序绑定view
            ccwb_home_model_title_bar_layout = (LinearLayout) v.findViewById(R.id.ccwb_home_model_title_bar_layout);
            ccwb_home_model_type_title_img = (ImageView) v.findViewById(R.id.ccwb_home_model_type_title_img);
            ccwb_home_model_type_icon_img = (ImageView) v.findViewById(R.id.ccwb_home_model_type_icon_img);
            ccwb_home_model_type_title_tv = (TextView) v.findViewById(R.id.ccwb_home_model_type_title_tv);
            ccwb_home_model_more_layout = (LinearLayout) v.findViewById(R.id.ccwb_home_model_more_layout);
            ccwb_home_model_hs_layout = (LinearLayout) v.findViewById(R.id.ccwb_home_model_hs_layout);
            ccwb_home_model_news_layout = (LinearLayout) v.findViewById(R.id.ccwb_home_model_news_layout);
            ccwb_home_model_title_tv = (TextView) v.findViewById(R.id.ccwb_home_model_title_tv);
            ccwb_home_model_time_tv = (TextView) v.findViewById(R.id.ccwb_home_model_time_tv);
        }
    }

    // 图集的样式
    public static class PhotoViewHolder extends RecyclerView.ViewHolder {
        // 顺序加载view
        LinearLayout ccwb_home_model_title_bar_layout;
        ImageView ccwb_home_model_type_title_img;
        ImageView ccwb_home_model_type_icon_img;
        TextView ccwb_home_model_type_title_tv;
        LinearLayout ccwb_home_model_more_layout;
        LinearLayout ccwb_home_model_hs_layout;
        LinearLayout ccwb_home_model_news_layout;

        /**
         * Holder for the "photogroup" style, inflated from the photo layout.
         */
        public PhotoViewHolder(View v) {
            super(v);
            // 顺序绑定view
            ccwb_home_model_title_bar_layout = (LinearLayout) v.findViewById(R.id.ccwb_home_model_title_bar_layout);
            ccwb_home_model_type_title_img = (ImageView) v.findViewById(R.id.ccwb_home_model_type_title_img);
            ccwb_home_model_type_icon_img = (ImageView) v.findViewById(R.id.ccwb_home_model_type_icon_img);
            ccwb_home_model_type_title_tv = (TextView) v.findViewById(R.id.ccwb_home_model_type_title_tv);
            ccwb_home_model_more_layout = (LinearLayout) v.findViewById(R.id.ccwb_home_model_more_layout);
            ccwb_home_model_hs_layout = (LinearLayout) v.findViewById(R.id.ccwb_home_model_hs_layout);
            ccwb_home_model_news_layout = (LinearLayout) v.findViewById(R.id.ccwb_home_model_news_layout);
        }
    }

    // 页面URL定点
    public static class UrlViewHolder extends RecyclerView.ViewHolder {
        // 顺序加载view
        LinearLayout ccwb_home_model_title_bar_layout;
        ImageView ccwb_home_model_type_title_img;
        ImageView ccwb_home_model_type_icon_img;
        TextView ccwb_home_model_type_title_tv;
        LinearLayout ccwb_home_model_more_layout;
        ViewPager ccwb_home_model_focus_layout;
        LinearLayout ccwb_home_model_news_layout;

        /**
         * Holder for the "url" style. Its ids must exist in the activity layout, because
         * onCreateViewHolder inflates that layout for URL rows.
         */
        public UrlViewHolder(View v) {
            super(v);
            // 顺序绑定view
            ccwb_home_model_title_bar_layout = (LinearLayout) v.findViewById(R.id.ccwb_home_model_title_bar_layout);
            ccwb_home_model_type_title_img = (ImageView) v.findViewById(R.id.ccwb_home_model_type_title_img);
            ccwb_home_model_type_icon_img = (ImageView) v.findViewById(R.id.ccwb_home_model_type_icon_img);
            ccwb_home_model_type_title_tv = (TextView) v.findViewById(R.id.ccwb_home_model_type_title_tv);
            ccwb_home_model_more_layout = (LinearLayout) v.findViewById(R.id.ccwb_home_model_more_layout);
            ccwb_home_model_focus_layout = (ViewPager) v.findViewById(R.id.ccwb_home_model_focus_layout);
            ccwb_home_model_news_layout = (LinearLayout) v.findViewById(R.id.ccwb_home_model_news_layout);
        }
    }

    // 互动活动
    public static class ActivityViewHolder extends RecyclerView.ViewHolder {
        // 顺序加载view
        LinearLayout ccwb_home_model_title_bar_layout;
        ImageView ccwb_home_model_type_title_img;
        ImageView ccwb_home_model_type_icon_img;
        TextView ccwb_home_model_type_title_tv;
        LinearLayout ccwb_home_model_more_layout;
        ViewPager ccwb_home_model_focus_layout;
        LinearLayout ccwb_home_model_news_layout;

        /**
         * Holder for the "activity" style. It keeps a horizontal ViewPager and a news container
         * under the common title bar.
         */
        public ActivityViewHolder(View v) {
            super(v);
            // 顺序绑定view
            ccwb_home_model_title_bar_layout = (LinearLayout) v.findViewById(R.id.ccwb_home_model_title_bar_layout);
            ccwb_home_model_type_title_img = (ImageView) v.findViewById(R.id.ccwb_home_model_type_title_img);
            ccwb_home_model_type_icon_img = (ImageView) v.findViewById(R.id.ccwb_home_model_type_icon_img);
            ccwb_home_model_type_title_tv = (TextView) v.findViewById(R.id.ccwb_home_model_type_title_tv);
            ccwb_home_model_more_layout = (LinearLayout) v.findViewById(R.id.ccwb_home_model_more_layout);
            ccwb_home_model_focus_layout = (ViewPager) v.findViewById(R.id.ccwb_home_model_focus_layout);
            ccwb_home_model_news_layout = (LinearLayout) v.findViewById(R.id.ccwb_home_model_news_layout);
        }
    }

    // 新闻样式
    public static class NewsViewHolder extends RecyclerView.ViewHolder {
        // 顺序加载view
        FrameLayout ccwb_home_model_news_img_layout;
        ImageView ccwb_home_model_news_img;
        TextView ccwb_home_model_title_tv;
        TextView ccwb_home_model_appname_tv;
        TextView ccwb_home_model_time_tv;
        TextView ccwb_home_model_watch_tv;
        LinearLayout ccwb_home_model_watch_layout;
        LinearLayout ccwb_home_model_news_layout;

        /**
         * Holder for the "news" style, which is also used for null and unknown show_type values.
         * Its views must therefore cover every row the adapter does not style specially.
         */
        public NewsViewHolder(View v) {
            super(v);
            // 顺序绑定view
            ccwb_home_model_news_img_layout = (FrameLayout) v.findViewById(R.id.ccwb_home_model_news_img_layout);
            ccwb_home_model_news_img = (ImageView) v.findViewById(R.id.ccwb_home_model_news_img);
            ccwb_home_model_title_tv = (TextView) v.findViewById(R.id.ccwb_home_model_title_tv);
            ccwb_home_model_appname_tv = (TextView) v.findViewById(R.id.ccwb_home_model_appname_tv);
            ccwb_home_model_time_tv = (TextView) v.findViewById(R.id.ccwb_home_model_time_tv);
            ccwb_home_model_watch_tv = (TextView) v.findViewById(R.id.ccwb_home_model_watch_tv);
            ccwb_home_model_watch_layout = (LinearLayout) v.findViewById(R.id.ccwb_home_model_watch_layout);
            ccwb_home_model_news_layout = (LinearLayout) v.findViewById(R.id.ccwb_home_model_news_layout);
        }
    }

    // 新闻TAG样式
    public static class NewsGroupViewHolder extends RecyclerView.ViewHolder {
        // 顺序加载view
        LinearLayout ccwb_home_model_title_bar_layout;
        ImageView ccwb_home_model_type_title_img;
        ImageView ccwb_home_model_type_icon_img;
        TextView ccwb_home_model_type_title_tv;
        LinearLayout ccwb_home_model_more_layout;
        LinearLayout ccwb_home_model_hs_layout;
        LinearLayout ccwb_home_model_news_layout;

        /**
         * Holder for the "newsgroup" style. Its fields are the same set as the recommend and
         * photo-group holders.
         */
        public NewsGroupViewHolder(View v) {
            super(v);
            // 顺序绑定view
            ccwb_home_model_title_bar_layout = (LinearLayout) v.findViewById(R.id.ccwb_home_model_title_bar_layout);
            ccwb_home_model_type_title_img = (ImageView) v.findViewById(R.id.ccwb_home_model_type_title_img);
            ccwb_home_model_type_icon_img = (ImageView) v.findViewById(R.id.ccwb_home_model_type_icon_img);
            ccwb_home_model_type_title_tv = (TextView) v.findViewById(R.id.ccwb_home_model_type_title_tv);
            ccwb_home_model_more_layout = (LinearLayout) v.findViewById(R.id.ccwb_home_model_more_layout);
            ccwb_home_model_hs_layout = (LinearLayout) v.findViewById(R.id.ccwb_home_model_hs_layout);
            ccwb_home_model_news_layout = (LinearLayout) v.findViewById(R.id.ccwb_home_model_news_layout);
        }
    }

    // 新闻TAG样式-更多
    public static class NewsMoreViewHolder extends RecyclerView.ViewHolder {
        // 顺序加载view
        TextView ccwb_home_model_title_tv;
        LinearLayout ccwb_home_model_news_layout;

        /**
         * Holder for the "more" style. It keeps only a title text and a container.
         */
        public NewsMoreViewHolder(View v) {
            super(v);
            // 顺序绑定view
            ccwb_home_model_title_tv = (TextView) v.findViewById(R.id.ccwb_home_model_title_tv);
            ccwb_home_model_news_layout = (LinearLayout) v.findViewById(R.id.ccwb_home_model_news_layout);
        }
    }

    // 图标混合样式
    public static class FunctionViewHolder extends RecyclerView.ViewHolder {
        // 顺序加载view
        LinearLayout ccwb_home_model_function_content_layout;
        LinearLayout ccwb_home_model_function_layout;
        ImageView ccwb_home_model_function_more_img;
        LinearLayout ccwb_home_model_function_more_layout;

        /**
         * Holder for the "function" style. It has a content container, an icon row, and a "more"
         * image with its layout.
         */
        public FunctionViewHolder(View v) {
            super(v);
            // 顺序绑定view
            ccwb_home_model_function_content_layout = (LinearLayout) v.findViewById(R.id.ccwb_home_model_function_content_layout);
            ccwb_home_model_function_layout = (LinearLayout) v.findViewById(R.id.ccwb_home_model_function_layout);
            ccwb_home_model_function_more_img = (ImageView) v.findViewById(R.id.ccwb_home_model_function_more_img);
            ccwb_home_model_function_more_layout = (LinearLayout) v.findViewById(R.id.ccwb_home_model_function_more_layout);
        }
    }

    // 焦点图样式
    public static class FocusViewHolder extends RecyclerView.ViewHolder {
        /**
         * Holds the id ccwb_home_model_focus_layout as CcwbViewPager, while BIZViewHolder reads
         * the same id as a plain ViewPager; each lookup searches only its own inflated row.
         */
        CcwbViewPager ccwb_home_model_focus_layout;

        public FocusViewHolder(View v) {
            super(v);
            // The cast succeeds only while the focus layout places a CcwbViewPager under this id.
            ccwb_home_model_focus_layout = (CcwbViewPager) v.findViewById(R.id.ccwb_home_model_focus_layout);
        }
    }

    // 突发样式
    public static class SuddenViewHolder extends RecyclerView.ViewHolder {
        LinearLayout ccwb_home_model_news_layout;
        LinearLayout ccwb_home_model_title_bar_layout;
        ImageView ccwb_home_model_type_title_img;
        ImageView ccwb_home_model_type_icon_img;
        TextView ccwb_home_model_type_title_tv;
        LinearLayout ccwb_home_model_more_layout;
        LinearLayout ccwb_home_model_sudden_layout;

        /**
         * Holder for the "sudden" style. Its views are looked up from the sudden layout.
         */
        public SuddenViewHolder(View v) {
            super(v);
            ccwb_home_model_title_bar_layout = (LinearLayout) v.findViewById(R.id.ccwb_home_model_title_bar_layout);
            ccwb_home_model_type_title_img = (ImageView) v.findViewById(R.id.ccwb_home_model_type_title_img);
            ccwb_home_model_type_icon_img = (ImageView) v.findViewById(R.id.ccwb_home_model_type_icon_img);
            ccwb_home_model_type_title_tv = (TextView) v.findViewById(R.id.ccwb_home_model_type_title_tv);
            ccwb_home_model_more_layout = (LinearLayout) v.findViewById(R.id.ccwb_home_model_more_layout);
            ccwb_home_model_sudden_layout = (LinearLayout) v.findViewById(R.id.ccwb_home_model_sudden_layout);
        }
    }
}
