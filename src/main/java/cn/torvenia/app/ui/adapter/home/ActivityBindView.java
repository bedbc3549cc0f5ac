/*
 * Binds one home-feed block: a title, a "more" link and a ViewPager of news cards that advances by
 * itself, all built from one NewsListBean. initView builds one card view per news item into a
 * SparseArray and wraps them in a new PagerAdapter. It then adds page-change and attach-state
 * listeners and starts a 5-second CountDownTimer whose onFinish moves to the next page and
 * restarts the timer. A recycled holder can later be bound by another instance, so the callbacks
 * check isStale and use release to stop the timer and remove the listeners. Dragging a page or
 * detaching the pager pauses the timer, and returning to idle or reattaching restarts it.
 */
package cn.torvenia.app.ui.adapter.home;

import android.app.Activity;
import android.content.Intent;
import android.os.CountDownTimer;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.torvenia.app.common.constant.SystemUtils;
import cn.torvenia.app.common.entity.DefaultListEntity;
import cn.torvenia.app.ui.R;
import cn.torvenia.app.ui.activity.news.NewsListActivity;
import cn.torvenia.app.ui.base.IntentToActivity;

import java.util.HashMap;
import java.util.Map;

import org.xutils.image.ImageOptions;
import org.xutils.x;

public class ActivityBindView {
    private Activity activity;
    private int index;

    private DefaultListEntity.NewsListBean list;
    private PagerAdapter pagerAdapter;
    /**
     * Card views keyed by positions 0 to n-1 and built once in initView; the PagerAdapter hands
     * out these same instances rather than inflating a view per page.
     */
    private SparseArray<View> listView = null;

    private AppCommonRecyclerAdapter.ActivityViewHolder holder;
    private ImageOptions imageOptions;
    /**
     * Milliseconds, used as both the total time and the tick interval of newsChangeTime; that
     * field's initializer reads it, so it must be declared above newsChangeTime.
     */
    private int AUTO_CHANGE_TIME = 5000;
    /**
     * Index of the page currently shown. initView resets it, onPageSelected sets it on manual
     * swipes, and onFinish advances it.
     */
    private int NOW_TAG_INDEX = 0;

    public ActivityBindView(Activity activity, int index, RecyclerView.ViewHolder holder, DefaultListEntity.NewsListBean list) {
        this.activity = activity;
        this.index = index;
        this.list = list;
        // The cast requires the holder to be an AppCommonRecyclerAdapter.ActivityViewHolder; any
        // other holder throws ClassCastException here.
        this.holder = (AppCommonRecyclerAdapter.ActivityViewHolder) holder;
        imageOptions = new ImageOptions.Builder()
                .setImageScaleType(ImageView.ScaleType.CENTER_CROP)
                .setPlaceholderScaleType(ImageView.ScaleType.CENTER_CROP)
                .setFailureDrawableId(R.mipmap.ccwb_common_default_normal)
                .setLoadingDrawableId(R.mipmap.ccwb_common_default_normal)
                .setIgnoreGif(false)
                .setSize(0, SystemUtils.dip2px(activity, 190))
                .build();
    }

    public void initView() {
        // Resets the counter so that auto-advance on a reused holder counts from the first card.
        NOW_TAG_INDEX = 0;

        // The block title comes from the first item's type_name. If the item list is empty, get(0)
        // throws and the catch falls back to the block's own type_name.
        try {
            holder.ccwb_home_model_type_title_tv.setText(list.getList()
                    .get(0).getType_name());
        } catch (Exception e) {
            holder.ccwb_home_model_type_title_tv.setText(list.getType_name());
        }

        /**更多图标**/
        holder.ccwb_home_model_type_title_img.setVisibility(View.GONE);
        holder.ccwb_home_model_more_layout.setOnClickListener(moreOnClickListener);
        holder.ccwb_home_model_more_layout.setVisibility(View.VISIBLE);

        // listView is created before the loop, so if getList() fails the pager still gets an empty
        // SparseArray and shows zero pages instead of crashing.
        try {
            listView = new SparseArray<View>();
            for (int i = 0; i < list.getList().size(); i++) {
                listView.put(i, createActivityView(i, list.getList().size()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A fresh adapter is made on every initView, and isStale compares against this instance's
        // identity.
        pagerAdapter = new PagerAdapter() {

            @Override
            public int getCount() {
                return listView.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View view = listView.get(position);
                // The cached card view itself is the page key, which is why isViewFromObject only
                // compares identity.
                container.addView(view);
                return view;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // The view is removed from the container but kept in listView, so scrolling back
                // adds the same instance again.
                container.removeView(listView.get(position));
            }

        };

        // Replacing the adapter here makes any earlier binder on this holder stale.
        holder.ccwb_home_model_focus_layout.setAdapter(pagerAdapter);
        holder.ccwb_home_model_focus_layout.addOnPageChangeListener(onPageChangeListener);
        // Listeners are added rather than set, so an earlier binder's listeners stay attached
        // until that binder runs release.
        holder.ccwb_home_model_focus_layout.addOnAttachStateChangeListener(attachStateChangeListener);
        newsChangeTime.start();
    }

    private boolean isStale() {
        // True once a later bind on the same pager has installed a different adapter.
        return holder.ccwb_home_model_focus_layout.getAdapter() != pagerAdapter;
    }

    /**
     * Stops this binder's timer and removes both of its listeners, so a stale binder stops
     * reacting to the shared pager.
     */
    private void release() {
        newsChangeTime.cancel();
        holder.ccwb_home_model_focus_layout.removeOnPageChangeListener(onPageChangeListener);
        holder.ccwb_home_model_focus_layout.removeOnAttachStateChangeListener(attachStateChangeListener);
    }

    /**
     * 创建焦点显示新闻
     */
    private View createActivityView(int index, int bigSize) {
        // Inflated with no parent; the pager attaches the view later in instantiateItem.
        View view = activity.getLayoutInflater().inflate(
                R.layout.ccwb_home_model_activity_items, null);

        TextView ccwb_home_model_title_tv = (TextView) view
                .findViewById(R.id.ccwb_home_model_title_tv);

        TextView ccwb_home_model_time_tv = (TextView) view
                .findViewById(R.id.ccwb_home_model_time_tv);

        ImageView ccwb_home_model_focus_pic_img = (ImageView) view
                .findViewById(R.id.ccwb_home_model_focus_pic_img);

        LinearLayout ccwb_home_model_focus_tag_layout = (LinearLayout) view
                .findViewById(R.id.ccwb_home_model_focus_tag_layout);
        ccwb_home_model_focus_tag_layout.setVisibility(View.GONE);

        // Each card carries its own full row of dots with its own index checked, so paging between
        // cards shows the right dot with no updates. For example, with bigSize 3 and index 1 the
        // dots are unchecked, checked, unchecked. A single item gets no dots.
        if (bigSize >= 2) {
            ccwb_home_model_focus_tag_layout.setVisibility(View.VISIBLE);
            for (int i = 0; i < bigSize; i++) {

                if (index == i) {
                    ccwb_home_model_focus_tag_layout
                            .addView(createPointView(0));
                } else {
                    ccwb_home_model_focus_tag_layout
                            .addView(createPointView(1));
                }
            }
        }

        ccwb_home_model_title_tv.setText(list.getList()
                .get(index).getTitle());
        ccwb_home_model_time_tv.setText(list.getList()
                .get(index).getAdd_time());

        // 加载图片
        x.image().bind(
                ccwb_home_model_focus_pic_img,
                list.getList().get(index)
                        .getPic_path(), imageOptions);

        // The tag carries the card's position so the one shared click listener can find its item.
        view.setTag(index);
        view.setOnClickListener(layoutOnClickListener);
        return view;
    }

    /**
     * 创建焦点按钮
     *
     * @param check 状态
     */
    private View createPointView(int check) {
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        ImageView imgPoint = new ImageView(activity);
        imgPoint.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imgPoint.setLayoutParams(lp);
        imgPoint.setPadding(SystemUtils.dip2px(activity, 10), 0,
                SystemUtils.dip2px(activity, 10), 0);

        if (check == 0) {
            imgPoint.setImageResource(R.mipmap.ccwb_home_index_focus_icon_page_check);
        } else {
            imgPoint.setImageResource(R.mipmap.ccwb_home_index_focus_icon_page_uncheck);
        }
        return imgPoint;
    }

    /**
     * 点击事件
     */
    private View.OnClickListener layoutOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // Turns the tag back into an index into list.getList().
            int position = Integer.parseInt(v.getTag().toString());
            Map<String, String> map = new HashMap<>();
            map.put("url", list.getList()
                    .get(position).getUrl());//新闻URL
            map.put("in_type", list.getList()
                    .get(position).getIn_type());//内容来源
            map.put("cw_id", list.getList()
                    .get(position).getId());//新闻ID
            map.put("title", list.getList()
                    .get(position).getTitle());//新闻标题

            // The item's url is put into the map and also passed as a separate argument.
            IntentToActivity.doIntentToActivity(map, activity, list.getList()
                    .get(position).getUrl());

        }
    };

    /**
     * 点击更多
     */
    private View.OnClickListener moreOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            // An empty more_url opens NewsListActivity with the block id as cw_id; otherwise the
            // url, in_type and block title are routed through IntentToActivity.
            if (list.getMore_url().length() == 0) {
                Intent intent = new Intent(activity,
                        NewsListActivity.class);
                intent.putExtra("cw_id", list.getId());
                activity.startActivity(intent);
            } else {

                Map<String, String> map = new HashMap<>();
                map.put("url", list.getMore_url());
                map.put("in_type", list.getIn_type());
                map.put("title", list.getType_name());
                IntentToActivity.doIntentToActivity(map, activity, list.getMore_url());
            }
        }
    };

    /**
     * 图片切换事件
     */
    private ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int index) {
            // A stale binder ignores page events, because the pager now belongs to a newer binder.
            if (isStale()) {
                return;
            }
            // Keeps the auto-advance counter in step with manual swipes, so the next automatic
            // move continues from the page the user chose.
            NOW_TAG_INDEX = index;
            try {
                // Shows the item's own type_name, or the block's when it is empty. A null
                // type_name throws, and the catch falls back to the block title.
                if (list.getList()
                        .get(index).getType_name().length() == 0) {
                    holder.ccwb_home_model_type_title_tv.setText(list.getType_name());
                } else {
                    holder.ccwb_home_model_type_title_tv.setText(list.getList()
                            .get(index).getType_name());
                }
            } catch (Exception e) {
                e.printStackTrace();
                holder.ccwb_home_model_type_title_tv.setText(list.getType_name());
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset,
                                   int positionOffsetPixels) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (isStale()) {
                return;
            }
            // 0, 1 and 2 are the ViewPager idle, dragging and settling states. Dragging and
            // settling cancel the timer so it does not change pages mid-gesture, and idle starts
            // it again.
            switch (state) {
                case 0://空闲

                    newsChangeTime.start();
                    break;

                case 1://拖动
                    newsChangeTime.cancel();
                    break;

                case 2://放下

                    newsChangeTime.cancel();
                    break;
            }
        }
    };

    private View.OnAttachStateChangeListener attachStateChangeListener = new View.OnAttachStateChangeListener() {
        @Override
        public void onViewAttachedToWindow(View v) {
            // On reattach a stale binder releases itself; a current one resumes its timer.
            if (isStale()) {
                release();
            } else {
                newsChangeTime.start();
            }
        }

        @Override
        public void onViewDetachedFromWindow(View v) {
            // The timer is cancelled before the stale check so it never runs while the pager is
            // off-screen, even for the current binder.
            newsChangeTime.cancel();
            if (isStale()) {
                release();
            }
        }
    };

    /**
     * 实时更新图片 自动切换新闻焦点
     */
    private CountDownTimer newsChangeTime = new CountDownTimer(AUTO_CHANGE_TIME, AUTO_CHANGE_TIME) {

        @Override
        public void onTick(long millisUntilFinished) {

        }

        @Override
        public void onFinish() {
            // 取消倒数计时
            newsChangeTime.cancel();
            // A stale timer releases its binder and stops without restarting, which ends its
            // cycle.
            if (isStale()) {
                release();
                return;
            }
            // A null window token means the pager is not attached; the timer stays stopped here
            // and the attach listener restarts it.
            if (holder.ccwb_home_model_focus_layout.getWindowToken() == null) {
                return;
            }
            try {
                // Wraps to the first card after the last; with 3 items, index 2 becomes 3 and then
                // resets to 0.
                NOW_TAG_INDEX++;
                if (NOW_TAG_INDEX >= list.getList().size()) {
                    NOW_TAG_INDEX = 0;
                }
                holder.ccwb_home_model_focus_layout.setCurrentItem(NOW_TAG_INDEX);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Restarting here turns the one-shot countdown into a repeating cycle, with onFinish
            // firing about every 5000 ms.
            newsChangeTime.start();
        }
    };
}
