/*
 * Binds one chat message into a left-aligned row. initView picks the content from the type string:
 * text for "1", an image for "2", an image with a video marker for "3" and an audio bubble sized
 * by clip length for "4". For any other type the content views keep whatever state the holder had
 * before. It then loads the sender's avatar from head_pic and falls back to the default user
 * picture on error. A tap on the content reports this row's position through the callback. The
 * holder passed in must be the adapter's left IM holder, because the constructor casts it to that
 * type.
 */
package cn.torvenia.app.ui.adapter.broke;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.torvenia.app.common.constant.SystemUtils;
import cn.torvenia.app.common.entity.BrokeEntity;
import cn.torvenia.app.ui.R;

import com.elvishew.xlog.XLog;

import org.xutils.common.Callback;
import org.xutils.image.ImageOptions;
import org.xutils.x;

public class BrokeIMLeftBindView {

    private Activity activity;
    private int index;
    private BrokeEntity.DataBean list;//默认列表数据
    private BrokeRecyclerAdapter.IMLeftViewHolder holder;//视图控件
    private BrokeIMRecyclerCallBack brokeIMRecyclerCallBack;

    /**
     * Avatar options: 40x40dp, center-cropped, with no loading or failure drawable, since the bind
     * callback handles failure.
     */
    private ImageOptions imageOptions;//图片参数
    /**
     * Content image options: 100x100dp, with the default picture while loading and on failure.
     */
    private ImageOptions imageOptions2;//图片参数2

    public BrokeIMLeftBindView(Activity ctx, int index, RecyclerView.ViewHolder view, BrokeEntity.DataBean list, BrokeIMRecyclerCallBack brokeIMRecyclerCallBack) {
        this.activity = ctx;
        this.index = index;
        this.list = list;
        this.brokeIMRecyclerCallBack = brokeIMRecyclerCallBack;
        this.holder = (BrokeRecyclerAdapter.IMLeftViewHolder) view;

        this.imageOptions = new ImageOptions.Builder()
                .setImageScaleType(ImageView.ScaleType.CENTER_CROP)
                .setPlaceholderScaleType(ImageView.ScaleType.CENTER_CROP)
                .setIgnoreGif(false)//不忽略GIF
                .setSize(SystemUtils.dip2px(activity, 40), SystemUtils.dip2px(activity, 40))
                .build();
        this.imageOptions2 = new ImageOptions.Builder()
                .setImageScaleType(ImageView.ScaleType.CENTER_CROP)
                .setPlaceholderScaleType(ImageView.ScaleType.CENTER_CROP)
                .setFailureDrawableId(R.mipmap.ccwb_common_default_normal)
                .setLoadingDrawableId(R.mipmap.ccwb_common_default_normal)
                .setIgnoreGif(false)//不忽略GIF
                .setSize(SystemUtils.dip2px(activity, 100), SystemUtils.dip2px(activity, 100))
                .build();
    }

    public void initView() {

        // Each branch sets the visibility of all four content views, because the holder may last
        // have shown a message of another type.
        if (list.getType().equals("1")) {
            holder.ccwb_ask_broke_im_content_tv.setText(list.getContent());

            holder.ccwb_ask_broke_im_content_tv.setVisibility(View.VISIBLE);
            holder.ccwb_ask_broke_im_content_img.setVisibility(View.GONE);
            holder.ccwb_ask_broke_im_audio_layout.setVisibility(View.GONE);
            holder.ccwb_ask_broke_im_video_img.setVisibility(View.GONE);
        } else if (list.getType().equals("2")) {
            holder.ccwb_ask_broke_im_content_tv.setVisibility(View.GONE);
            holder.ccwb_ask_broke_im_content_img.setVisibility(View.VISIBLE);
            holder.ccwb_ask_broke_im_audio_layout.setVisibility(View.GONE);
            holder.ccwb_ask_broke_im_video_img.setVisibility(View.GONE);

            x.image().bind(holder.ccwb_ask_broke_im_content_img, list.getFile_url(), imageOptions2);
        } else if (list.getType().equals("3")) {
            holder.ccwb_ask_broke_im_content_tv.setVisibility(View.GONE);
            holder.ccwb_ask_broke_im_content_img.setVisibility(View.VISIBLE);
            holder.ccwb_ask_broke_im_audio_layout.setVisibility(View.GONE);
            holder.ccwb_ask_broke_im_video_img.setVisibility(View.VISIBLE);

            // Video rows show the picture from file_url, the same field that plain image rows use.
            x.image().bind(holder.ccwb_ask_broke_im_content_img, list.getFile_url(), imageOptions2);
        } else if (list.getType().equals("4")) {
            holder.ccwb_ask_broke_im_content_tv.setVisibility(View.GONE);
            holder.ccwb_ask_broke_im_content_img.setVisibility(View.GONE);
            holder.ccwb_ask_broke_im_video_img.setVisibility(View.GONE);

            int layout_width;
            // Space beside the bubble: 50 + 15 + 15 + 5 = 85dp, with each part converted to pixels
            // on its own.
            int layout_padding_width = SystemUtils.dip2px(activity, 50) + SystemUtils.dip2px(activity, 15) + SystemUtils.dip2px(activity, 15) + SystemUtils.dip2px(activity, 5);
            int sreen_width = SystemUtils.getScreenWidth(activity);
            // Free width for the bubble: if the 85dp comes to 255 px, a 1080 px screen leaves 825
            // px.
            layout_width = sreen_width - layout_padding_width;

            //按音频时长计算宽度比例
            float temp = 1;
            // Longer clips get wider bubbles. Over 20 s the share is seconds/60, at most 1, so 30 s gives 0.5
            // of the free width. Clips of 20 s or less get a fixed 0.2. A non-integer timelength
            // keeps the share at 1, which is the full width.
            try {
                int secound = Integer.parseInt(list.getTimelength());
                if (secound > 20) {
                    temp = Math.min(secound / 60.0f, 1f);
                } else {
                    temp = 0.2f;
                }
            } catch (Exception e) {

            }

            // With 825 px free, a 30 s clip gives 825 * 0.5 = 412 px and a 10 s clip gives 825 *
            // 0.2 = 165 px.
            layout_width = (int) (layout_width * temp);

            // Full parent height with a 5dp margin on every side, centered vertically and held at
            // the left edge.
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(layout_width, FrameLayout.LayoutParams.MATCH_PARENT);
            layoutParams.setMargins(SystemUtils.dip2px(activity, 5), SystemUtils.dip2px(activity, 5), SystemUtils.dip2px(activity, 5), SystemUtils.dip2px(activity, 5));
            layoutParams.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;

            // Shows the raw timelength text followed by a seconds mark, even when it did not parse
            // as a number.
            holder.ccwb_ask_broke_im_audio_time_tv.setText(list.getTimelength() + "″");

            holder.ccwb_ask_broke_im_audio_layout.setVisibility(View.VISIBLE);
            holder.ccwb_ask_broke_im_audio_layout.setLayoutParams(layoutParams);
        }

        //绑定头像
        XLog.e(list.getHead_pic());
        // On success the callback sets the drawable itself; on error it shows the default user
        // picture, since the avatar options give no failure image.
        x.image().bind(holder.ccwb_ask_broke_im_head_img, list.getHead_pic(), imageOptions, new Callback.CommonCallback<Drawable>() {
            @Override
            public void onSuccess(Drawable result) {
                holder.ccwb_ask_broke_im_head_img.setImageDrawable(result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                holder.ccwb_ask_broke_im_head_img.setImageResource(R.mipmap.ccwb_common_default_user);
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
        // The tag holds the row position, but the listener reads the index field, not the tag.
        holder.ccwb_ask_broke_im_content_layout.setTag(index);
        holder.ccwb_ask_broke_im_content_layout.setOnClickListener(layoutOnClickListener);
    }

    /**
     * 内容点击事件
     */
    private View.OnClickListener layoutOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Passes the row position as both arguments.
            brokeIMRecyclerCallBack.onItemClick(index, index);
        }
    };

}
