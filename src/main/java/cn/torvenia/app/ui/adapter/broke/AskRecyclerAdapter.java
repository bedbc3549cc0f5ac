/*
 * Drives a question list made of question rows, function rows and a loading footer.
 * getItemViewType maps each entry's show_type to a numeric view type, and onCreateViewHolder
 * inflates the matching layout into one of three holder classes. onBindViewHolder creates a new
 * binder on each bind, chosen by the holder's class. The footer binder receives the whole shared
 * list rather than one entry, because it decides its visibility from the list's size. The list is
 * held by reference, so the caller must notify the adapter after changing it.
 */
package cn.torvenia.app.ui.adapter.broke;

import android.app.Activity;
import android.content.Context;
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
import cn.torvenia.app.ui.adapter.home.NewsBindView;
import cn.torvenia.app.ui.custom.progress.ProgressWheel;

import java.util.List;

import org.xutils.image.ImageOptions;

public class AskRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private Activity activity;
    private LayoutInflater mInflater;
    /**
     * Shared with the caller; getItemCount and every lookup read it directly, so adapter positions
     * match the list's indices one to one.
     */
    private List<DefaultListEntity.NewsListBean> list;
    //图片
    private ImageOptions imageOptions = null;
    private ImageOptions imageOptions2 = null;

    //功能列表
    private final int APP_MODEL_FUNCTION = 100;
    //脚部加载更多
    private final int APP_MODEL_FOOT_MORE = 9000;
    //其他更多
    private final int APP_MODEL_OTHER_MORE = 200;


    /**
     * Builds two image option sets once per adapter. One is cropped to fill at a width derived
     * from the screen width and 200 pixels high. The other fits inside 40 by 20 dp.
     */
    public AskRecyclerAdapter(Activity activity, Context context, List<DefaultListEntity.NewsListBean> list) {
        this.context = context;
        this.activity = activity;
        this.mInflater = LayoutInflater.from(this.context);
        this.list = list;
        imageOptions = new ImageOptions.Builder()
                .setImageScaleType(ImageView.ScaleType.CENTER_CROP)
                .setFailureDrawableId(R.mipmap.ccwb_common_default_normal)
                .setLoadingDrawableId(R.mipmap.ccwb_common_default_normal)
                .setSize(SystemUtils.dip2px(context, SystemUtils.getScreenWidth(context)), 200)
                .build();

        imageOptions2 = new ImageOptions.Builder()
                .setImageScaleType(ImageView.ScaleType.FIT_CENTER)
                .setFailureDrawableId(R.mipmap.ccwb_common_default_normal)
                .setLoadingDrawableId(R.mipmap.ccwb_common_default_normal)
                .setSize(SystemUtils.dip2px(context, 40), SystemUtils.dip2px(context, 20))
                .build();
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder ViewHolder;
        // Any unknown view type falls back to the question row layout, the same one used for
        // APP_MODEL_OTHER_MORE.
        switch (viewType) {
            case APP_MODEL_FUNCTION:
                ViewHolder = new TagViewHolder(mInflater.inflate(R.layout.ccwb_home_model_function_layout, parent, false));
                break;
            case APP_MODEL_FOOT_MORE:
                ViewHolder = new FootViewHolder(mInflater.inflate(R.layout.ccwb_home_model_foot_layout, parent, false));
                break;
            case APP_MODEL_OTHER_MORE:
                ViewHolder = new AskViewHolder(mInflater.inflate(R.layout.ccwb_home_model_news_layout, parent, false));
                break;
            default:
                ViewHolder = new AskViewHolder(mInflater.inflate(R.layout.ccwb_home_model_news_layout, parent, false));
                break;
        }
        return ViewHolder;
    }

    @Override
    public int getItemViewType(int position) {
        int type;
        // A missing show_type is treated as a question row, so entries without it still render
        // instead of failing on equals.
        if (list.get(position).getShow_type() == null) {
            type = APP_MODEL_OTHER_MORE;
        } else {
            // Example: "function" gives 100, "foot" gives 9000, and "ask" or any other string
            // gives 200.
            type = list.get(position).getShow_type().equals("ask") ? APP_MODEL_OTHER_MORE :
                    list.get(position).getShow_type().equals("function") ? APP_MODEL_FUNCTION :
                            list.get(position).getShow_type().equals("foot") ? APP_MODEL_FOOT_MORE :
                                    APP_MODEL_OTHER_MORE;
        }
        return type;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The holder's class, fixed when the holder was created, picks the binder; a new binder is
        // built for every bind and is given this position.
        DefaultListEntity.NewsListBean entity = list.get(position);
        if (holder instanceof AskViewHolder) {
            //若为问答
            AskQuestionBindView focusBindView = new AskQuestionBindView(activity, position, holder, entity);
            focusBindView.initView();
        } else if (holder instanceof TagViewHolder) {
            //若为功能列表
            AskTagBindView askTagBindView = new AskTagBindView(activity, position, holder, entity);
            askTagBindView.initView();
        } else if (holder instanceof FootViewHolder) {
            //若为脚步加载更多
            AskFootBindView footBindView = new AskFootBindView(activity, position, holder, list);
            footBindView.initView();
        } else {
            //若为其他更多
            NewsBindView newsBindView = new NewsBindView(activity, position, holder, entity);
            newsBindView.initView();
        }
    }

    @Override
    public int getItemCount() {
        // The footer, when present, is itself an entry of the list, so it is counted like any
        // other row.
        return list.size();
    }


    /**
     * 问答
     */
    public static class AskViewHolder extends RecyclerView.ViewHolder {

        FrameLayout ccwb_home_model_news_img_layout;
        ImageView ccwb_home_model_news_img;
        TextView ccwb_home_model_title_tv;
        TextView ccwb_home_model_appname_tv;
        TextView ccwb_home_model_time_tv;
        TextView ccwb_home_model_watch_tv;
        LinearLayout ccwb_home_model_watch_layout;
        LinearLayout ccwb_home_model_news_layout;

        /**
         * Looks up every view AskQuestionBindView writes: the image container and image, the
         * title, app name, time and click count text, the click count container, and the clickable
         * row layout.
         */
        public AskViewHolder(View itemView) {
            super(itemView);
            ccwb_home_model_news_img_layout = (FrameLayout) itemView.findViewById(R.id.ccwb_home_model_news_img_layout);
            ccwb_home_model_news_img = (ImageView) itemView.findViewById(R.id.ccwb_home_model_news_img);
            ccwb_home_model_title_tv = (TextView) itemView.findViewById(R.id.ccwb_home_model_title_tv);
            ccwb_home_model_appname_tv = (TextView) itemView.findViewById(R.id.ccwb_home_model_appname_tv);
            ccwb_home_model_time_tv = (TextView) itemView.findViewById(R.id.ccwb_home_model_time_tv);
            ccwb_home_model_watch_tv = (TextView) itemView.findViewById(R.id.ccwb_home_model_watch_tv);
            ccwb_home_model_watch_layout = (LinearLayout) itemView.findViewById(R.id.ccwb_home_model_watch_layout);
            ccwb_home_model_news_layout = (LinearLayout) itemView.findViewById(R.id.ccwb_home_model_news_layout);
        }
    }

    /**
     * 列表下拉更多
     */
    public static class FootViewHolder extends RecyclerView.ViewHolder {

        ProgressWheel ccwb_common_pull_foot_gif_pic;
        TextView common_list_loadmore_tv;
        LinearLayout ccwb_common_pull_foot_layout;

        /**
         * AskFootBindView sets the text, tag and visibility of the footer views; the ProgressWheel
         * is only looked up here.
         */
        public FootViewHolder(View itemView) {
            super(itemView);
            ccwb_common_pull_foot_gif_pic = (ProgressWheel) itemView.findViewById(R.id.ccwb_common_pull_foot_gif_pic);
            common_list_loadmore_tv = (TextView) itemView.findViewById(R.id.common_list_loadmore_tv);
            ccwb_common_pull_foot_layout = (LinearLayout) itemView.findViewById(R.id.ccwb_common_pull_foot_layout);
        }
    }

    /**
     * 功能列表
     */
    public static class TagViewHolder extends RecyclerView.ViewHolder {

        LinearLayout ccwb_home_model_function_content_layout;
        LinearLayout ccwb_home_model_function_layout;
        ImageView ccwb_home_model_function_more_img;
        LinearLayout ccwb_home_model_function_more_layout;


        /**
         * Function row views, filled by AskTagBindView.
         */
        public TagViewHolder(View itemView) {
            super(itemView);
            ccwb_home_model_function_content_layout = (LinearLayout) itemView.findViewById(R.id.ccwb_home_model_function_content_layout);
            ccwb_home_model_function_layout = (LinearLayout) itemView.findViewById(R.id.ccwb_home_model_function_layout);
            ccwb_home_model_function_more_img = (ImageView) itemView.findViewById(R.id.ccwb_home_model_function_more_img);
            ccwb_home_model_function_more_layout = (LinearLayout) itemView.findViewById(R.id.ccwb_home_model_function_more_layout);
        }
    }

}
