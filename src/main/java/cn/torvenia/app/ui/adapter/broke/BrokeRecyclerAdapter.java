/*
 * Shows a LinkedList of BrokeEntity.DataBean entries as a RecyclerView chat list with left-side,
 * right-side and "head" rows. getItemViewType maps each entry's send_type to one of three
 * view-type constants. onCreateViewHolder inflates the matching layout into a holder class, and
 * onBindViewHolder picks a binder class by holder type and hands all view filling to it. The list
 * is stored by reference, not copied, so the caller's changes to it drive getItemCount and
 * binding.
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
import cn.torvenia.app.common.entity.BrokeEntity;
import cn.torvenia.app.ui.R;
import cn.torvenia.app.ui.custom.progress.ProgressWheel;
import cn.torvenia.app.ui.custom.roundimg.RoundedImageView;

import java.util.LinkedList;

import org.xutils.image.ImageOptions;

public class BrokeRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Activity activity;
    private Context context;
    private LayoutInflater mInflater;
    /**
     * Indexed directly by adapter position in getItemViewType, onBindViewHolder and getItemCount,
     * so every position must stay within its current size.
     */
    private LinkedList<BrokeEntity.DataBean> list;
    /**
     * Passed only to the left and right binders; the head binder is not given it.
     */
    private BrokeIMRecyclerCallBack brokeIMRecyclerCallBack;

    private ImageOptions imageOptions = null;
    private ImageOptions imageOptions2 = null;

    /**
     * The values of these three constants are what getItemViewType returns and onCreateViewHolder
     * switches on, so they must stay distinct.
     */
    private final int APP_MODEL_IM_LEFT = 100;//左侧聊天
    private final int APP_MODEL_IM_RIGHT = 200;//右侧聊天

    private final int APP_MODEL_HEAD_MORE = 9000;//下拉加载更多

    public BrokeRecyclerAdapter(Activity activity, Context context, LinkedList<BrokeEntity.DataBean> list, BrokeIMRecyclerCallBack brokeIMRecyclerCallBack) {
        this.context = context;
        this.activity = activity;
        this.mInflater = LayoutInflater.from(context);
        this.list = list;

        // Both option sets are built once per adapter rather than per bind; this one is
        // center-cropped, with a width computed by dip2px on the screen width and a height of 200.
        imageOptions = new ImageOptions.Builder()
                .setImageScaleType(ImageView.ScaleType.CENTER_CROP)
                .setFailureDrawableId(R.mipmap.ccwb_common_default_normal)
                .setLoadingDrawableId(R.mipmap.ccwb_common_default_normal)
                .setSize(SystemUtils.dip2px(context, SystemUtils.getScreenWidth(context)), 200)
                .build();

        // Fit-center options sized 40 by 20 dp, converted through dip2px.
        imageOptions2 = new ImageOptions.Builder()
                .setImageScaleType(ImageView.ScaleType.FIT_CENTER)
                .setFailureDrawableId(R.mipmap.ccwb_common_default_normal)
                .setLoadingDrawableId(R.mipmap.ccwb_common_default_normal)
                .setSize(SystemUtils.dip2px(context, 40), SystemUtils.dip2px(context, 20))
                .build();

        this.brokeIMRecyclerCallBack = brokeIMRecyclerCallBack;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder ViewHolder;

        // Any view type other than the three constants falls back to the left layout, so an
        // unexpected value still produces a usable row.
        switch (viewType) {
            case APP_MODEL_IM_LEFT://左侧聊天
                ViewHolder = new IMLeftViewHolder(mInflater.inflate(R.layout.ccwb_ask_broke_im_left_item, parent, false));
                break;
            case APP_MODEL_IM_RIGHT://右侧聊天
                ViewHolder = new IMRightViewHolder(mInflater.inflate(R.layout.ccwb_ask_broke_im_right_item, parent, false));
                break;
            case APP_MODEL_HEAD_MORE://头部下拉查询更多
                // The head row is built with the FootViewHolder class; onBindViewHolder relies on
                // this class to route the row to BrokeHeadBindView.
                ViewHolder = new FootViewHolder(mInflater.inflate(R.layout.ccwb_ask_broke_im_head_item, parent, false));
                break;
            default://默认聊天
                ViewHolder = new IMLeftViewHolder(mInflater.inflate(R.layout.ccwb_ask_broke_im_left_item, parent, false));
                break;
        }

        return ViewHolder;
    }

    @Override
    public int getItemViewType(int position) {

        // send_type is null-checked first so equals is never called on null. Examples: "1" gives
        // 200 (right), "0" gives 100 (left), "head" gives 9000, and null or any other value such
        // as "2" gives 100 (left).
        return list.get(position).getSend_type() == null ? APP_MODEL_IM_LEFT : (
                list.get(position).getSend_type().equals("1") ? APP_MODEL_IM_RIGHT : (
                        list.get(position).getSend_type().equals("0") ? APP_MODEL_IM_LEFT : (
                                list.get(position).getSend_type().equals("head") ? APP_MODEL_HEAD_MORE : APP_MODEL_IM_LEFT)));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // A new binder object is created on every bind, holding this position, holder and entry,
        // and initView does the actual view filling.
        BrokeEntity.DataBean entity = list.get(position);
        // The three holder classes are unrelated static classes, so exactly one branch matches any
        // holder created by onCreateViewHolder.
        if (holder instanceof IMLeftViewHolder) {
            BrokeIMLeftBindView brokeIMLeftBindView = new BrokeIMLeftBindView(activity, position, holder, entity, brokeIMRecyclerCallBack);
            brokeIMLeftBindView.initView();

        } else if (holder instanceof IMRightViewHolder) {
            BrokeIMRightBindView brokeIMRightBindView = new BrokeIMRightBindView(activity, position, holder, entity, brokeIMRecyclerCallBack);
            brokeIMRightBindView.initView();

        } else if (holder instanceof FootViewHolder) {
            // Unlike the chat binders, the head binder receives the whole list rather than the
            // single entry at this position.
            BrokeHeadBindView footBindView = new BrokeHeadBindView(activity, position, holder, list);
            footBindView.initView();

        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Holder for the head row: a progress wheel, a text view and their container, looked up from
     * the head layout.
     */
    public static class FootViewHolder extends RecyclerView.ViewHolder {
        ProgressWheel ccwb_common_pull_foot_gif_pic;
        TextView common_list_loadmore_tv;
        LinearLayout ccwb_common_pull_foot_layout;

        public FootViewHolder(View view) {
            super(view);
            this.ccwb_common_pull_foot_gif_pic = (ProgressWheel) view.findViewById(R.id.ccwb_common_pull_foot_gif_pic);
            this.common_list_loadmore_tv = (TextView) view.findViewById(R.id.common_list_loadmore_tv);
            this.ccwb_common_pull_foot_layout = (LinearLayout) view.findViewById(R.id.ccwb_common_pull_foot_layout);
        }
    }

    /**
     * Looks up the same seven view ids as IMLeftViewHolder, but in the right-item layout; the
     * fields are package-private so the binders in this package read them directly.
     */
    public static class IMRightViewHolder extends RecyclerView.ViewHolder {
        ImageView ccwb_ask_broke_im_content_img;
        TextView ccwb_ask_broke_im_content_tv;
        RoundedImageView ccwb_ask_broke_im_head_img;
        FrameLayout ccwb_ask_broke_im_content_layout;
        LinearLayout ccwb_ask_broke_im_audio_layout;
        TextView ccwb_ask_broke_im_audio_time_tv;
        ImageView ccwb_ask_broke_im_video_img;

        public IMRightViewHolder(View view) {
            super(view);
            ccwb_ask_broke_im_content_img = (ImageView) view.findViewById(R.id.ccwb_ask_broke_im_content_img);
            ccwb_ask_broke_im_content_tv = (TextView) view.findViewById(R.id.ccwb_ask_broke_im_content_tv);
            ccwb_ask_broke_im_head_img = (RoundedImageView) view.findViewById(R.id.ccwb_ask_broke_im_head_img);
            ccwb_ask_broke_im_content_layout = (FrameLayout) view.findViewById(R.id.ccwb_ask_broke_im_content_layout);
            ccwb_ask_broke_im_audio_layout = (LinearLayout) view.findViewById(R.id.ccwb_ask_broke_im_audio_layout);
            ccwb_ask_broke_im_audio_time_tv = (TextView) view.findViewById(R.id.ccwb_ask_broke_im_audio_time_tv);
            ccwb_ask_broke_im_video_img = (ImageView) view.findViewById(R.id.ccwb_ask_broke_im_video_img);
        }
    }

    /**
     * Holder for left-side and fallback rows, built from the left-item layout.
     */
    public static class IMLeftViewHolder extends RecyclerView.ViewHolder {
        ImageView ccwb_ask_broke_im_content_img;
        TextView ccwb_ask_broke_im_content_tv;
        RoundedImageView ccwb_ask_broke_im_head_img;
        FrameLayout ccwb_ask_broke_im_content_layout;
        LinearLayout ccwb_ask_broke_im_audio_layout;
        TextView ccwb_ask_broke_im_audio_time_tv;
        ImageView ccwb_ask_broke_im_video_img;

        public IMLeftViewHolder(View view) {
            super(view);
            ccwb_ask_broke_im_content_img = (ImageView) view.findViewById(R.id.ccwb_ask_broke_im_content_img);
            ccwb_ask_broke_im_content_tv = (TextView) view.findViewById(R.id.ccwb_ask_broke_im_content_tv);
            ccwb_ask_broke_im_head_img = (RoundedImageView) view.findViewById(R.id.ccwb_ask_broke_im_head_img);
            ccwb_ask_broke_im_content_layout = (FrameLayout) view.findViewById(R.id.ccwb_ask_broke_im_content_layout);
            ccwb_ask_broke_im_audio_layout = (LinearLayout) view.findViewById(R.id.ccwb_ask_broke_im_audio_layout);
            ccwb_ask_broke_im_audio_time_tv = (TextView) view.findViewById(R.id.ccwb_ask_broke_im_audio_time_tv);
            ccwb_ask_broke_im_video_img = (ImageView) view.findViewById(R.id.ccwb_ask_broke_im_video_img);
        }
    }

}
