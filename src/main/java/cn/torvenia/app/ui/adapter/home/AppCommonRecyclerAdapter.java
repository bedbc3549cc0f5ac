/*
 * Feeds a RecyclerView with a mixed home list by turning each item's show_type string into a
 * view-type code, inflating the layout and holder for that code, and handing the item to a
 * per-type BindView helper through initView(). RecyclerView calls getItemViewType for a position,
 * then onCreateViewHolder with that code, then onBindViewHolder, where only the holder's class
 * picks the helper. The item list is the shared state and is held by reference. The recommend and
 * news-recommend callbacks and the one-minute timer change its items in place and then redraw
 * every row with notifyDataSetChanged.
 */
package cn.torvenia.app.ui.adapter.home;

import android.app.Activity;
import android.content.Context;
import android.os.CountDownTimer;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.torvenia.app.common.constant.SystemUtils;
import cn.torvenia.app.common.entity.DefaultListEntity;
import cn.torvenia.app.common.entity.NewsReEntity;
import cn.torvenia.app.ui.R;
import cn.torvenia.app.ui.custom.progress.ProgressWheel;
import cn.torvenia.app.ui.custom.viewpager.CcwbViewPager;

import java.util.List;

import org.xutils.image.ImageOptions;

/**
 * Keeps no per-position state of its own: every bind builds a fresh helper object from the item at
 * that position, so whatever a row shows comes from the list item and the holder's views.
 */
public class AppCommonRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Read only in the constructors, to get the inflater and to size the image options; binding
     * passes activity instead.
     */
    private Context context;
    /**
     * Passed as the host to every BindView helper.
     */
    private Activity activity;
    /**
     * Stored as given and not copied, so the caller and this adapter share the same list and the
     * same item objects. It must be non-null, because getItemCount and every bind read it without
     * a check.
     */
    private List<DefaultListEntity.NewsListBean> list;
    private LayoutInflater mInflater;
    /**
     * Built the same way in both constructors: crop-to-fill scaling, a width derived from the
     * screen width, a fixed height of 200, and the same default drawable while loading and on
     * failure.
     */
    private ImageOptions imageOptions = null;
    /**
     * Second image set-up: fit-centre scaling at 40 by 20 dp converted to pixels, with the same
     * default drawable for loading and failure.
     */
    private ImageOptions imageOptions2 = null;

    /**
     * Stays empty unless the four-argument constructor is used. It is read only when binding a
     * news_recommend row, where it is handed to NewsReBindView.
     */
    private String channel_id = "";

    /**
     * View-type codes returned by getItemViewType and matched in onCreateViewHolder. As final ints
     * with constant initialisers they are constant variables, which is what lets them serve as
     * case labels. They must stay distinct, or two show types would get the same holder.
     */
    private final int APP_MODEL_FOCUS = 0;
    private final int APP_MODEL_SUDDEN = 100;
    private final int APP_MODEL_FUNCTION = 200;
    private final int APP_MODEL_NEWS = 300;
    private final int APP_MODEL_NEWS_GROUP = 310;
    private final int APP_MODEL_NEWS_MORE = 320;
    private final int APP_MODEL_ACTIVITY = 400;
    private final int APP_MODEL_RECOMMEND = 500;
    private final int APP_MODEL_BIZ = 600;
    private final int APP_MODEL_URL = 700;
    private final int APP_MODEL_PHOTO_ARRAY = 800;
    private final int APP_MODEL_PHOTO_SINGEL = 810;
    private final int APP_MODEL_NEWS_RECOMMEND = 900;
    /**
     * Footer code, reached only when an item's show_type is exactly foot; the footer is an
     * ordinary list item, not an extra row added by the adapter.
     */
    private final int APP_MODEL_FOOT_MORE = 9000;
    /**
     * Fallback code returned for any non-null show_type that matches none of the names in
     * getItemViewType.
     */
    private final int APP_MODEL_OTHER_MORE = 8000;

    /**
     * Three-argument form: channel_id keeps its empty initial value.
     */
    public AppCommonRecyclerAdapter(Activity activity, Context context, List<DefaultListEntity.NewsListBean> list) {
        this.context = context;
        this.activity = activity;
        mInflater = LayoutInflater.from(context);
        this.list = list;

        this.imageOptions = new ImageOptions.Builder()
                .setImageScaleType(ImageView.ScaleType.CENTER_CROP)
                .setFailureDrawableId(R.mipmap.ccwb_common_default_normal)
                .setLoadingDrawableId(R.mipmap.ccwb_common_default_normal)
                .setSize(SystemUtils.dip2px(context, SystemUtils.getScreenWidth(context)), 200)
                .build();
        this.imageOptions2 = new ImageOptions.Builder()
                .setImageScaleType(ImageView.ScaleType.FIT_CENTER)
                .setFailureDrawableId(R.mipmap.ccwb_common_default_normal)
                .setLoadingDrawableId(R.mipmap.ccwb_common_default_normal)
                .setSize(SystemUtils.dip2px(context, 40), SystemUtils.dip2px(context, 20))
                .build();
    }

    /**
     * Same set-up as the three-argument constructor, plus the channel id that news_recommend rows
     * receive at bind time.
     */
    public AppCommonRecyclerAdapter(Activity activity, Context context, List<DefaultListEntity.NewsListBean> list, String channel_id) {
        this.context = context;
        this.activity = activity;
        mInflater = LayoutInflater.from(context);
        this.list = list;
        this.imageOptions = new ImageOptions.Builder()
                .setImageScaleType(ImageView.ScaleType.CENTER_CROP)
                .setFailureDrawableId(R.mipmap.ccwb_common_default_normal)
                .setLoadingDrawableId(R.mipmap.ccwb_common_default_normal)
                .setSize(SystemUtils.dip2px(context, SystemUtils.getScreenWidth(context)), 200)
                .build();
        this.imageOptions2 = new ImageOptions.Builder()
                .setImageScaleType(ImageView.ScaleType.FIT_CENTER)
                .setFailureDrawableId(R.mipmap.ccwb_common_default_normal)
                .setLoadingDrawableId(R.mipmap.ccwb_common_default_normal)
                .setSize(SystemUtils.dip2px(context, 40), SystemUtils.dip2px(context, 20))
                .build();
        this.channel_id = channel_id;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stays null for any view type without a case below; unknown show types come as
        // APP_MODEL_OTHER_MORE and are shown as news rows.
        RecyclerView.ViewHolder viewHolder = null;
        // Each code that getItemViewType can return has a case here, so the holder is non-null
        // only as long as the two methods keep the same set of codes. A code added to one must be
        // added to the other.
        switch (viewType) {
            case APP_MODEL_FOCUS:// 焦点图
                viewHolder = new FocusViewHolder(mInflater.inflate(R.layout.ccwb_home_model_focus_layout, parent, false));
                break;
            case APP_MODEL_SUDDEN:// 突发预警
                viewHolder = new SuddenViewHolder(mInflater.inflate(R.layout.ccwb_home_model_sudden_layout, parent, false));
                break;
            case APP_MODEL_FUNCTION:// 功能
                viewHolder = new FunctionViewHolder(mInflater.inflate(R.layout.ccwb_home_model_function_layout, parent, false));
                break;
            case APP_MODEL_NEWS:// 新闻
            // Matching is case-sensitive, so a show_type of Photo yields 8000 and is laid out here
            // rather than as a single photo.
            case APP_MODEL_OTHER_MORE:// 其他样式按新闻显示
                viewHolder = new NewsViewHolder(mInflater.inflate(R.layout.ccwb_home_model_news_layout, parent, false));
                break;
            case APP_MODEL_NEWS_GROUP:// 新闻组
                viewHolder = new NewsGroupViewHolder(mInflater.inflate(R.layout.ccwb_home_model_news_group_layout, parent, false));
                break;
            case APP_MODEL_NEWS_MORE:// 更多
                viewHolder = new NewsMoreViewHolder(mInflater.inflate(R.layout.ccwb_home_model_news_more_layout, parent, false));
                break;
            case APP_MODEL_ACTIVITY:// 活动
                viewHolder = new ActivityViewHolder(mInflater.inflate(R.layout.ccwb_home_model_activity_layout, parent, false));
                break;
            case APP_MODEL_URL:// 网址
                // URL rows reuse the activity layout, which is why UrlViewHolder looks up the same
                // ids as ActivityViewHolder.
                viewHolder = new UrlViewHolder(mInflater.inflate(R.layout.ccwb_home_model_activity_layout, parent, false));
                break;
            case APP_MODEL_RECOMMEND:// 推荐
                viewHolder = new RecommendViewHolder(mInflater.inflate(R.layout.ccwb_home_model_recommend_layout, parent, false));
                break;
            case APP_MODEL_BIZ:// 未知
                viewHolder = new BIZViewHolder(mInflater.inflate(R.layout.ccwb_home_model_biz_layout, parent, false));
                break;
            case APP_MODEL_PHOTO_ARRAY:// 图片列表
                viewHolder = new PhotoViewHolder(mInflater.inflate(R.layout.ccwb_home_model_photo_layout, parent, false));
                break;
            case APP_MODEL_PHOTO_SINGEL:// 图片单体
                viewHolder = new PhotoSingelViewHolder(mInflater.inflate(R.layout.ccwb_home_model_photo_singel_layout, parent, false));
                break;
            case APP_MODEL_NEWS_RECOMMEND:// 新闻自荐
                viewHolder = new NewsReViewHolder(mInflater.inflate(R.layout.ccwb_home_model_newsre_layout, parent, false));
                break;
            // Footer layout with the progress wheel and the load-more text.
            case APP_MODEL_FOOT_MORE:
                viewHolder = new FootViewHolder(mInflater.inflate(R.layout.ccwb_home_model_foot_layout, parent, false));
                break;
        }
        return viewHolder;
    }

    /**
     * Compares the item's show_type with each name in turn using exact equals and stops at the
     * first match. The null test comes first so no later equals runs on null, and null falls back
     * to the news code. Example: newsgroup gives 310, normal gives 300 like news, and newsgroup2
     * matches nothing and gives 8000.
     */
    @Override
    public int getItemViewType(int position) {
        return list.get(position).getShow_type() == null ? APP_MODEL_NEWS :
                list.get(position).getShow_type().equals("focus") ? APP_MODEL_FOCUS :
                        list.get(position).getShow_type().equals("sudden") ? APP_MODEL_SUDDEN :
                                list.get(position).getShow_type().equals("function") ? APP_MODEL_FUNCTION :
                                        list.get(position).getShow_type().equals("news") ? APP_MODEL_NEWS :
                                                list.get(position).getShow_type().equals("newsgroup") ? APP_MODEL_NEWS_GROUP :
                                                        list.get(position).getShow_type().equals("normal") ? APP_MODEL_NEWS :
                                                                list.get(position).getShow_type().equals("more") ? APP_MODEL_NEWS_MORE :
                                                                        list.get(position).getShow_type().equals("activity") ? APP_MODEL_ACTIVITY :
                                                                                list.get(position).getShow_type().equals("app") ? APP_MODEL_RECOMMEND :
                                                                                        list.get(position).getShow_type().equals("biz") ? APP_MODEL_BIZ :
                                                                                                list.get(position).getShow_type().equals("url") ? APP_MODEL_URL :
                                                                                                        list.get(position).getShow_type().equals("photogroup") ? APP_MODEL_PHOTO_ARRAY :
                                                                                                                list.get(position).getShow_type().equals("photo") ? APP_MODEL_PHOTO_SINGEL :
                                                                                                                        list.get(position).getShow_type().equals("news_recommend") ? APP_MODEL_NEWS_RECOMMEND :
                                                                                                                                list.get(position).getShow_type().equals("foot") ? APP_MODEL_FOOT_MORE :
                                                                                                                                        APP_MODEL_OTHER_MORE;
    }

    /**
     * Chooses the helper by the holder's runtime class, not by view type. News rows (300) and
     * fallback rows (8000) share NewsViewHolder and are therefore bound the same way. No holder
     * class here extends another, so the order of the checks does not change which branch runs.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Fetched once and passed to most helpers. The footer and news-recommend branches read the
        // list directly instead.
        DefaultListEntity.NewsListBean newsListBean = list.get(position);
        if (holder instanceof FocusViewHolder) {// 焦点图
            new FocusBindView(activity, position, holder, newsListBean).initView();
        } else if (holder instanceof FunctionViewHolder) {// 功能
            new FunctionBindView(activity, position, holder, newsListBean).initView();
        } else if (holder instanceof SuddenViewHolder) {// 突发预警
            new SuddenBindView(activity, position, holder, newsListBean).initView();
        } else if (holder instanceof NewsViewHolder) {// 新闻
            new NewsBindView(activity, position, holder, newsListBean).initView();
        } else if (holder instanceof NewsGroupViewHolder) {// 新闻组
            new NewsGroupBindView(activity, position, holder, newsListBean).initView();
        } else if (holder instanceof NewsMoreViewHolder) {// 更多
            new NewsMoreBindView(activity, position, holder, newsListBean).initView();
        } else if (holder instanceof ActivityViewHolder) {// 活动
            new ActivityBindView(activity, position, holder, newsListBean).initView();
        } else if (holder instanceof RecommendViewHolder) {// 推荐
            // Only the recommend helper receives recommendCallBack. That field is set by an
            // initialiser before any constructor body finishes, so it is non-null here, and its
            // add and remove results come back to flip the checked flag in this list.
            new RecommendBindView(activity, position, holder, newsListBean, recommendCallBack).initView();
        } else if (holder instanceof BIZViewHolder) {// 未知
            new BIZBindView(activity, position, holder, newsListBean).initView();
        } else if (holder instanceof PhotoViewHolder) {// 图片列表
            new PhotoBindView(activity, position, holder, newsListBean).initView();
        } else if (holder instanceof PhotoSingelViewHolder) {// 图片单体
            new PhotoSingelBindView(activity, position, holder, newsListBean).initView();
        } else if (holder instanceof UrlViewHolder) {// 网址
            new UrlBindView(activity, position, holder, newsListBean).initView();
        } else if (holder instanceof FootViewHolder) {// 页脚
            // The footer helper gets the whole list rather than the single item at this position.
            new FootBindView(activity, position, holder, list).initView();
        } else if (holder instanceof NewsReViewHolder) {// 新闻自荐
            // Gets the NewsReEntity currently stored on this row: whatever dataSuccess last
            // stored, or null after the timer clears it. newsReCallBack reports loads back against
            // this position.
            new NewsReBindView(activity, position, holder, channel_id, list.get(position).getNewsReEntity(), newsReCallBack).initView();
        }
    }

    /**
     * One row per list entry, the footer included.
     */
    @Override
    public int getItemCount() {
        return list.size();
    }

    // 焦点图适配器
    public static class FocusViewHolder extends RecyclerView.ViewHolder {
        /**
         * The cast requires the focus layout to hold a CcwbViewPager under this id.
         */
        CcwbViewPager ccwb_home_model_focus_layout;

        /**
         * Each lookup casts to the declared class, so the view under that id in the inflated
         * layout must have that class. A mismatch throws ClassCastException when the holder is
         * created, and a missing id leaves the field null.
         */
        public FocusViewHolder(View view) {
            super(view);
            ccwb_home_model_focus_layout = (CcwbViewPager) view.findViewById(R.id.ccwb_home_model_focus_layout);
        }
    }

    // 突发预警适配器
    public static class SuddenViewHolder extends RecyclerView.ViewHolder {
        LinearLayout ccwb_home_model_title_bar_layout;
        ImageView ccwb_home_model_type_title_img;
        ImageView ccwb_home_model_type_icon_img;
        TextView ccwb_home_model_type_title_tv;
        LinearLayout ccwb_home_model_more_layout;
        LinearLayout ccwb_home_model_news_layout;
        LinearLayout ccwb_home_model_sudden_layout;

        public SuddenViewHolder(View view) {
            super(view);
            ccwb_home_model_title_bar_layout = (LinearLayout) view.findViewById(R.id.ccwb_home_model_title_bar_layout);
            ccwb_home_model_type_title_img = (ImageView) view.findViewById(R.id.ccwb_home_model_type_title_img);
            ccwb_home_model_type_icon_img = (ImageView) view.findViewById(R.id.ccwb_home_model_type_icon_img);
            ccwb_home_model_type_title_tv = (TextView) view.findViewById(R.id.ccwb_home_model_type_title_tv);
            ccwb_home_model_more_layout = (LinearLayout) view.findViewById(R.id.ccwb_home_model_more_layout);
            ccwb_home_model_sudden_layout = (LinearLayout) view.findViewById(R.id.ccwb_home_model_sudden_layout);
        }
    }

    // 功能适配器
    public static class FunctionViewHolder extends RecyclerView.ViewHolder {
        /**
         * Looked up from the function layout: a content container, the outer block, and a more
         * button made of a layout and its image.
         */
        LinearLayout ccwb_home_model_function_content_layout;
        LinearLayout ccwb_home_model_function_layout;
        ImageView ccwb_home_model_function_more_img;
        LinearLayout ccwb_home_model_function_more_layout;

        public FunctionViewHolder(View view) {
            super(view);
            ccwb_home_model_function_content_layout = (LinearLayout) view.findViewById(R.id.ccwb_home_model_function_content_layout);
            ccwb_home_model_function_layout = (LinearLayout) view.findViewById(R.id.ccwb_home_model_function_layout);
            ccwb_home_model_function_more_img = (ImageView) view.findViewById(R.id.ccwb_home_model_function_more_img);
            ccwb_home_model_function_more_layout = (LinearLayout) view.findViewById(R.id.ccwb_home_model_function_more_layout);
        }
    }

    // 新闻适配器
    public static class NewsViewHolder extends RecyclerView.ViewHolder {
        /**
         * Shared by news, normal, null-type and fallback rows, so any change to these fields or
         * their ids affects all of them.
         */
        FrameLayout ccwb_home_model_news_img_layout;
        ImageView ccwb_home_model_news_img;
        TextView ccwb_home_model_title_tv;
        /**
         * Holds the source name.
         */
        TextView ccwb_home_model_appname_tv;//来源
        TextView ccwb_home_model_time_tv;
        TextView ccwb_home_model_watch_tv;
        LinearLayout ccwb_home_model_watch_layout;
        LinearLayout ccwb_home_model_news_layout;

        public NewsViewHolder(View view) {
            super(view);
            ccwb_home_model_news_img_layout = (FrameLayout) view.findViewById(R.id.ccwb_home_model_news_img_layout);
            ccwb_home_model_news_img = (ImageView) view.findViewById(R.id.ccwb_home_model_news_img);
            ccwb_home_model_title_tv = (TextView) view.findViewById(R.id.ccwb_home_model_title_tv);
            ccwb_home_model_appname_tv = (TextView) view.findViewById(R.id.ccwb_home_model_appname_tv);
            ccwb_home_model_time_tv = (TextView) view.findViewById(R.id.ccwb_home_model_time_tv);
            ccwb_home_model_watch_tv = (TextView) view.findViewById(R.id.ccwb_home_model_watch_tv);
            ccwb_home_model_watch_layout = (LinearLayout) view.findViewById(R.id.ccwb_home_model_watch_layout);
            ccwb_home_model_news_layout = (LinearLayout) view.findViewById(R.id.ccwb_home_model_news_layout);
        }
    }

    // 新闻组适配器
    public static class NewsGroupViewHolder extends RecyclerView.ViewHolder {
        /**
         * Has the same title-bar fields as the photo and recommend holders, plus the horizontal
         * container under ccwb_home_model_hs_layout.
         */
        LinearLayout ccwb_home_model_title_bar_layout;
        ImageView ccwb_home_model_type_title_img;
        ImageView ccwb_home_model_type_icon_img;
        TextView ccwb_home_model_type_title_tv;
        LinearLayout ccwb_home_model_more_layout;
        LinearLayout ccwb_home_model_hs_layout;
        LinearLayout ccwb_home_model_news_layout;

        public NewsGroupViewHolder(View view) {
            super(view);
            ccwb_home_model_title_bar_layout = (LinearLayout) view.findViewById(R.id.ccwb_home_model_title_bar_layout);
            ccwb_home_model_type_title_img = (ImageView) view.findViewById(R.id.ccwb_home_model_type_title_img);
            ccwb_home_model_type_icon_img = (ImageView) view.findViewById(R.id.ccwb_home_model_type_icon_img);
            ccwb_home_model_type_title_tv = (TextView) view.findViewById(R.id.ccwb_home_model_type_title_tv);
            ccwb_home_model_more_layout = (LinearLayout) view.findViewById(R.id.ccwb_home_model_more_layout);
            ccwb_home_model_hs_layout = (LinearLayout) view.findViewById(R.id.ccwb_home_model_hs_layout);
            ccwb_home_model_news_layout = (LinearLayout) view.findViewById(R.id.ccwb_home_model_news_layout);
        }
    }

    // 更多适配器
    public static class NewsMoreViewHolder extends RecyclerView.ViewHolder {
        /**
         * Holds only a title text and its container.
         */
        TextView ccwb_home_model_title_tv;
        LinearLayout ccwb_home_model_news_layout;

        public NewsMoreViewHolder(View view) {
            super(view);
            ccwb_home_model_title_tv = (TextView) view.findViewById(R.id.ccwb_home_model_title_tv);
            ccwb_home_model_news_layout = (LinearLayout) view.findViewById(R.id.ccwb_home_model_news_layout);
        }
    }

    // 活动适配器
    public static class ActivityViewHolder extends RecyclerView.ViewHolder {
        LinearLayout ccwb_home_model_title_bar_layout;
        ImageView ccwb_home_model_type_title_img;
        ImageView ccwb_home_model_type_icon_img;
        TextView ccwb_home_model_type_title_tv;
        LinearLayout ccwb_home_model_more_layout;
        /**
         * Typed as a plain ViewPager, whereas FocusViewHolder casts its own pager id to
         * CcwbViewPager.
         */
        ViewPager ccwb_home_model_focus_layout;
        LinearLayout ccwb_home_model_news_layout;

        public ActivityViewHolder(View view) {
            super(view);
            ccwb_home_model_title_bar_layout = (LinearLayout) view.findViewById(R.id.ccwb_home_model_title_bar_layout);
            ccwb_home_model_type_title_img = (ImageView) view.findViewById(R.id.ccwb_home_model_type_title_img);
            ccwb_home_model_type_icon_img = (ImageView) view.findViewById(R.id.ccwb_home_model_type_icon_img);
            ccwb_home_model_type_title_tv = (TextView) view.findViewById(R.id.ccwb_home_model_type_title_tv);
            ccwb_home_model_more_layout = (LinearLayout) view.findViewById(R.id.ccwb_home_model_more_layout);
            ccwb_home_model_focus_layout = (ViewPager) view.findViewById(R.id.ccwb_home_model_focus_layout);
            ccwb_home_model_news_layout = (LinearLayout) view.findViewById(R.id.ccwb_home_model_news_layout);
        }
    }

    // 网址适配器
    public static class UrlViewHolder extends RecyclerView.ViewHolder {
        LinearLayout ccwb_home_model_title_bar_layout;
        ImageView ccwb_home_model_type_title_img;
        ImageView ccwb_home_model_type_icon_img;
        TextView ccwb_home_model_type_title_tv;
        LinearLayout ccwb_home_model_more_layout;
        ViewPager ccwb_home_model_focus_layout;
        LinearLayout ccwb_home_model_news_layout;

        /**
         * Does the same lookups as ActivityViewHolder because both inflate the activity layout.
         * Having a separate class is what lets onBindViewHolder send URL rows to UrlBindView
         * rather than ActivityBindView.
         */
        public UrlViewHolder(View view) {
            super(view);
            ccwb_home_model_title_bar_layout = (LinearLayout) view.findViewById(R.id.ccwb_home_model_title_bar_layout);
            ccwb_home_model_type_title_img = (ImageView) view.findViewById(R.id.ccwb_home_model_type_title_img);
            ccwb_home_model_type_icon_img = (ImageView) view.findViewById(R.id.ccwb_home_model_type_icon_img);
            ccwb_home_model_type_title_tv = (TextView) view.findViewById(R.id.ccwb_home_model_type_title_tv);
            ccwb_home_model_more_layout = (LinearLayout) view.findViewById(R.id.ccwb_home_model_more_layout);
            ccwb_home_model_focus_layout = (ViewPager) view.findViewById(R.id.ccwb_home_model_focus_layout);
            ccwb_home_model_news_layout = (LinearLayout) view.findViewById(R.id.ccwb_home_model_news_layout);
        }
    }

    // 图片适配器
    public static class PhotoViewHolder extends RecyclerView.ViewHolder {
        LinearLayout ccwb_home_model_title_bar_layout;
        ImageView ccwb_home_model_type_title_img;
        ImageView ccwb_home_model_type_icon_img;
        TextView ccwb_home_model_type_title_tv;
        LinearLayout ccwb_home_model_more_layout;
        LinearLayout ccwb_home_model_hs_layout;
        LinearLayout ccwb_home_model_news_layout;

        /**
         * Same lookups as the recommend and news-group holders, made against the photo layout.
         */
        public PhotoViewHolder(View view) {
            super(view);
            ccwb_home_model_title_bar_layout = (LinearLayout) view.findViewById(R.id.ccwb_home_model_title_bar_layout);
            ccwb_home_model_type_title_img = (ImageView) view.findViewById(R.id.ccwb_home_model_type_title_img);
            ccwb_home_model_type_icon_img = (ImageView) view.findViewById(R.id.ccwb_home_model_type_icon_img);
            ccwb_home_model_type_title_tv = (TextView) view.findViewById(R.id.ccwb_home_model_type_title_tv);
            ccwb_home_model_more_layout = (LinearLayout) view.findViewById(R.id.ccwb_home_model_more_layout);
            ccwb_home_model_hs_layout = (LinearLayout) view.findViewById(R.id.ccwb_home_model_hs_layout);
            ccwb_home_model_news_layout = (LinearLayout) view.findViewById(R.id.ccwb_home_model_news_layout);
        }
    }

    // 图片单张适配器
    public static class PhotoSingelViewHolder extends RecyclerView.ViewHolder {
        LinearLayout ccwb_home_model_title_bar_layout;
        ImageView ccwb_home_model_type_title_img;
        ImageView ccwb_home_model_type_icon_img;
        TextView ccwb_home_model_type_title_tv;
        LinearLayout ccwb_home_model_more_layout;
        LinearLayout ccwb_home_model_hs_layout;
        LinearLayout ccwb_home_model_news_layout;
        /**
         * These two text views, for the title and the time, are what set this holder apart from
         * PhotoViewHolder.
         */
        TextView ccwb_home_model_title_tv;
        TextView ccwb_home_model_time_tv;

        public PhotoSingelViewHolder(View view) {
            super(view);
            ccwb_home_model_title_bar_layout = (LinearLayout) view.findViewById(R.id.ccwb_home_model_title_bar_layout);
            ccwb_home_model_type_title_img = (ImageView) view.findViewById(R.id.ccwb_home_model_type_title_img);
            ccwb_home_model_type_icon_img = (ImageView) view.findViewById(R.id.ccwb_home_model_type_icon_img);
            ccwb_home_model_type_title_tv = (TextView) view.findViewById(R.id.ccwb_home_model_type_title_tv);
            ccwb_home_model_more_layout = (LinearLayout) view.findViewById(R.id.ccwb_home_model_more_layout);
            ccwb_home_model_hs_layout = (LinearLayout) view.findViewById(R.id.ccwb_home_model_hs_layout);
            ccwb_home_model_news_layout = (LinearLayout) view.findViewById(R.id.ccwb_home_model_news_layout);
            ccwb_home_model_title_tv = (TextView) view.findViewById(R.id.ccwb_home_model_title_tv);
            ccwb_home_model_time_tv = (TextView) view.findViewById(R.id.ccwb_home_model_time_tv);
        }
    }

    // 未知适配器
    public static class BIZViewHolder extends RecyclerView.ViewHolder {
        /**
         * Combines a pager and, at the end, a horizontal scroll view with the usual title-bar
         * fields; both casts must match the BIZ layout.
         */
        ViewPager ccwb_home_model_focus_layout;
        LinearLayout ccwb_home_model_title_bar_layout;
        ImageView ccwb_home_model_type_title_img;
        ImageView ccwb_home_model_type_icon_img;
        TextView ccwb_home_model_type_title_tv;
        LinearLayout ccwb_home_model_more_layout;
        LinearLayout ccwb_home_model_hs_layout;
        LinearLayout ccwb_home_model_news_layout;
        HorizontalScrollView ccwb_home_model_hsv_layout;

        public BIZViewHolder(View view) {
            super(view);
            ccwb_home_model_focus_layout = (ViewPager) view.findViewById(R.id.ccwb_home_model_focus_layout);
            ccwb_home_model_title_bar_layout = (LinearLayout) view.findViewById(R.id.ccwb_home_model_title_bar_layout);
            ccwb_home_model_type_title_img = (ImageView) view.findViewById(R.id.ccwb_home_model_type_title_img);
            ccwb_home_model_type_icon_img = (ImageView) view.findViewById(R.id.ccwb_home_model_type_icon_img);
            ccwb_home_model_type_title_tv = (TextView) view.findViewById(R.id.ccwb_home_model_type_title_tv);
            ccwb_home_model_more_layout = (LinearLayout) view.findViewById(R.id.ccwb_home_model_more_layout);
            ccwb_home_model_hs_layout = (LinearLayout) view.findViewById(R.id.ccwb_home_model_hs_layout);
            ccwb_home_model_news_layout = (LinearLayout) view.findViewById(R.id.ccwb_home_model_news_layout);
            ccwb_home_model_hsv_layout = (HorizontalScrollView) view.findViewById(R.id.ccwb_home_model_hsv_layout);
        }
    }

    // 推荐适配器
    public static class RecommendViewHolder extends RecyclerView.ViewHolder {
        LinearLayout ccwb_home_model_title_bar_layout;
        ImageView ccwb_home_model_type_title_img;
        ImageView ccwb_home_model_type_icon_img;
        TextView ccwb_home_model_type_title_tv;
        LinearLayout ccwb_home_model_more_layout;
        LinearLayout ccwb_home_model_hs_layout;
        LinearLayout ccwb_home_model_news_layout;

        public RecommendViewHolder(View view) {
            super(view);
            ccwb_home_model_title_bar_layout = (LinearLayout) view.findViewById(R.id.ccwb_home_model_title_bar_layout);
            ccwb_home_model_type_title_img = (ImageView) view.findViewById(R.id.ccwb_home_model_type_title_img);
            ccwb_home_model_type_icon_img = (ImageView) view.findViewById(R.id.ccwb_home_model_type_icon_img);
            ccwb_home_model_type_title_tv = (TextView) view.findViewById(R.id.ccwb_home_model_type_title_tv);
            ccwb_home_model_more_layout = (LinearLayout) view.findViewById(R.id.ccwb_home_model_more_layout);
            ccwb_home_model_hs_layout = (LinearLayout) view.findViewById(R.id.ccwb_home_model_hs_layout);
            ccwb_home_model_news_layout = (LinearLayout) view.findViewById(R.id.ccwb_home_model_news_layout);
        }
    }

    // 页脚适配器
    public static class FootViewHolder extends RecyclerView.ViewHolder {
        /**
         * Progress indicator for the footer row.
         */
        ProgressWheel ccwb_common_pull_foot_gif_pic;
        TextView common_list_loadmore_tv;
        LinearLayout ccwb_common_pull_foot_layout;

        public FootViewHolder(View view) {
            super(view);
            ccwb_common_pull_foot_gif_pic = (ProgressWheel) view.findViewById(R.id.ccwb_common_pull_foot_gif_pic);
            common_list_loadmore_tv = (TextView) view.findViewById(R.id.common_list_loadmore_tv);
            ccwb_common_pull_foot_layout = (LinearLayout) view.findViewById(R.id.ccwb_common_pull_foot_layout);
        }
    }

    // 新闻自荐适配器
    public static class NewsReViewHolder extends RecyclerView.ViewHolder {
        /**
         * Here the title bar is cast to FrameLayout, while the other holders cast the same id to
         * LinearLayout, so the newsre layout must use a FrameLayout for it.
         */
        FrameLayout ccwb_home_model_title_bar_layout;
        TextView ccwb_home_model_type_title_tv;
        TextView ccwb_home_model_type_change_tv;
        LinearLayout ccwb_home_model_newsre_layout;
        LinearLayout ccwb_home_model_item_layout;

        /**
         * Looks up the title, the extra text next to it and two containers from the newsre layout.
         */
        public NewsReViewHolder(View view) {
            super(view);
            ccwb_home_model_title_bar_layout = (FrameLayout) view.findViewById(R.id.ccwb_home_model_title_bar_layout);
            ccwb_home_model_type_title_tv = (TextView) view.findViewById(R.id.ccwb_home_model_type_title_tv);
            ccwb_home_model_type_change_tv = (TextView) view.findViewById(R.id.ccwb_home_model_type_change_tv);
            ccwb_home_model_newsre_layout = (LinearLayout) view.findViewById(R.id.ccwb_home_model_newsre_layout);
            ccwb_home_model_item_layout = (LinearLayout) view.findViewById(R.id.ccwb_home_model_item_layout);
        }
    }

    // 新闻自荐接口
    private NewsReCallBack newsReCallBack = new NewsReCallBack() {
        // Stores the loaded entity on the row at position, so the next bind of that row passes it
        // to NewsReBindView. index is not read here.
        @Override
        public void dataSuccess(int position, int index, NewsReEntity newsReEntity) {
            list.get(position).setNewsReEntity(newsReEntity);
            // Redraws every row, not just the one at position.
            notifyDataSetChanged();
        }

        @Override
        public void dataError(int position, int index) {
            // Nothing is stored on failure, so the redraw binds the row again with whatever entity
            // it already held.
            notifyDataSetChanged();
        }
    };

    // 新闻自荐刷新时间
    private final int NEWS_RE_WAIT_TIME = 1 * 60 * 1000;
    /**
     * Once started, it repeats: total and interval are both 60000 ms, so each run ends after one
     * minute and onFinish starts the next run.
     */
    private CountDownTimer  newsReTime = new CountDownTimer(NEWS_RE_WAIT_TIME, NEWS_RE_WAIT_TIME) {

        // No work per tick; only the end of each minute matters.
        public void onTick(long millisUntilFinished) {

        }

        // Clears the cached entity on each news_recommend row, so those rows bind with null, then
        // redraws and starts the next minute.
        @Override
        public void onFinish() {
            newsReTime.cancel();
            // A null list skips the reset, but the restart below still runs.
            if (list != null) {
                for (int i = 0; i < list.size(); i++) {
                    // Calls equals on the show_type directly, so this loop expects each item to
                    // have a non-null show_type; a null one throws NullPointerException here,
                    // unlike in getItemViewType.
                    if (list.get(i).getShow_type().equals("news_recommend")) {
                        list.get(i).setNewsReEntity(null);
                    }
                }
                // A single full redraw after the loop covers every row it cleared.
                notifyDataSetChanged();
            }
            // Restarting from inside onFinish is what makes the countdown repeat every minute.
            newsReTime.start();
        }
    };

    // 推荐接口
    private RecommendCallBack recommendCallBack = new RecommendCallBack() {
        // Marks sub-item index of the row at position as checked, using the string true rather
        // than a boolean, then redraws so RecommendBindView shows the new state.
        @Override
        public void addAppSuccess(int position, int index) {
            DefaultListEntity.NewsListBean newsListBean = list.get(position);
            newsListBean.getList().get(index).setChecked("true");
            // Writes the same object back into the same slot; the change has already taken effect
            // through getList().
            list.set(position, newsListBean);
            notifyDataSetChanged();
        }

        // A failed add changes nothing and triggers no redraw, so the row keeps its previous
        // checked state.
        @Override
        public void addAppError(int position, int index) {
        }

        // Mirrors addAppSuccess: it sets the checked string on sub-item index to false and redraws
        // every row.
        @Override
        public void delAppSuccess(int position, int index) {
            DefaultListEntity.NewsListBean newsListBean = list.get(position);
            newsListBean.getList().get(index).setChecked("false");
            list.set(position, newsListBean);
            notifyDataSetChanged();
        }
    };
}
