/*
 * Binds the headline carousel section: each list entry of the bean becomes a prebuilt ViewPager
 * page with a title, an image and a dot row, and the pages are served by an inline PagerAdapter
 * and advanced automatically. A CountDownTimer whose duration equals its interval works as a 5
 * second one-shot delay: its onFinish moves to the next page, wraps to 0 after the last one, and
 * starts itself again. NOW_TAG_INDEX is shared between the page-change listener, which records
 * whichever page becomes selected, and the timer, which increments it. Dragging or settling
 * cancels the timer and returning to idle starts it again. initView must follow the constructor,
 * because it builds the pages, resets the index and starts the timer.
 */
package cn.torvenia.app.ui.adapter.home;

import android.app.Activity;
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
import cn.torvenia.app.ui.base.IntentToActivity;

import java.util.HashMap;
import java.util.Map;

import org.xutils.image.ImageOptions;
import org.xutils.x;

/**
 * @Description: 头条模块-适配器
 */
public class FocusBindView {

    /******************** 对象变量定义 ********************/

    //设置对象引用
    private Activity activity;
    //设置适配器标识
    private int index;
    //设置父类实体引用
    private DefaultListEntity.NewsListBean list;
    //设置父类ViewHolder对象
    private AppCommonRecyclerAdapter.FocusViewHolder holder;
    //创建图片配置对象
    private ImageOptions imageOptions;
    //焦点图列表
    private SparseArray<View> listView = null;
    //PagerAdapter引用定义
    private PagerAdapter pagerAdapter;

    //自动切换时间
    private int AUTO_CHANGE_TIME = 5000 ;

    //设置当前循环对象下标
    private int NOW_TAG_INDEX = 0 ;

    /******************** 对象变量定义 ********************/

    /**
     * @Description: 构造函数，初始化数据
     */
    @SuppressWarnings("all")
    public FocusBindView(Activity act , int position , RecyclerView.ViewHolder viewHolder , DefaultListEntity.NewsListBean newsList){

        //设置对象引用
        activity = act;
        index = position;
        list = newsList;
        // The caller must pass a FocusViewHolder, or this cast throws ClassCastException.
        holder = (AppCommonRecyclerAdapter.FocusViewHolder) viewHolder;

        //初始化图片对象
        imageOptions = new ImageOptions.Builder()
                .setImageScaleType(ImageView.ScaleType.CENTER_CROP) //显示方式
                .setPlaceholderScaleType(ImageView.ScaleType.CENTER_CROP) //背景显示方式
                .setFailureDrawableId(R.mipmap.ccwb_common_default_normal) //加载失败显示的图片
                .setLoadingDrawableId(R.mipmap.ccwb_common_default_normal)
                .setSize(0, SystemUtils.dip2px(activity,180))
                .setIgnoreGif(false)// 不忽略GIF格式的图片
                .build();
    }

    /**
     * @Description: 初始化视图信息
     */
    @SuppressWarnings("all")
    public void initView(){

        // The index resets to 0 because a newly set adapter starts on page 0, so the timer's next
        // step goes to page 1.
        NOW_TAG_INDEX = 0 ;
        listView = new SparseArray<View>();
        // Unlike the boutique section, this loop has no try, so an exception while building a page
        // propagates to the caller.
        for (int i = 0 ; i< list.getList().size() ; i++){
            listView.put(i , createFocusView(i,list.getList().size()));
        }
        //填充适配器内容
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
                container.addView(view);
                return view;
            }
            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {

                container.removeView(listView.get(position));
            }
        };
        holder.ccwb_home_model_focus_layout.setAdapter(pagerAdapter);
        // Listeners are cleared before adding this instance's own, so a holder that is rebound
        // many times does not keep earlier instances' listeners restarting their timers.
        holder.ccwb_home_model_focus_layout.clearOnPageChangeListeners();
        holder.ccwb_home_model_focus_layout.addOnPageChangeListener(onPageChangeListener);
        // Cancelling and then starting restarts the 5 second countdown from zero on every bind.
        newsChangeTime.cancel();
        newsChangeTime.start();
    }

    /**
     * @Description: 创建焦点图视图
     */
    @SuppressWarnings("all")
    private View createFocusView(int index , int count){

        View view = activity.getLayoutInflater().inflate(R.layout.ccwb_home_model_focus_items, null);
        TextView ccwb_home_model_title_tv = (TextView)view.findViewById(R.id.ccwb_home_model_title_tv);
        ImageView ccwb_home_model_focus_pic_img = (ImageView)view.findViewById(R.id.ccwb_home_model_focus_pic_img);
        LinearLayout ccwb_home_model_focus_tag_layout = (LinearLayout)view.findViewById(R.id.ccwb_home_model_focus_tag_layout);

        // Dots are added for every count, so a single entry still gets one checked dot.
        for (int i = 0 ; i< count ; i++){

            if (index == i){
                ccwb_home_model_focus_tag_layout.addView(createPointView(0));
            }else{
                ccwb_home_model_focus_tag_layout.addView(createPointView(1));
            }
        }
        ccwb_home_model_title_tv.setText(list.getList().get(index).getTitle());
        x.image().bind(ccwb_home_model_focus_pic_img,list.getList().get(index).getPic_path(),imageOptions);

        view.setTag(index);
        view.setOnClickListener(layoutOnClickListener);

        return view;
    }

    /**
     * @Description: 焦点标题点标记
     */
    @SuppressWarnings("all")
    private View createPointView(int check){

        //设置循环标记图标
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        ImageView imgPoint = new ImageView(activity);
        imgPoint.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imgPoint.setLayoutParams(lp);
        // The 10 dp padding on each side spaces neighbouring dots about 20 dp apart.
        imgPoint.setPadding(SystemUtils.dip2px(activity,10), 0, SystemUtils.dip2px(activity,10), 0);
        if (check== 0){
            imgPoint.setImageResource(R.mipmap.ccwb_home_index_focus_icon_page_check);
        }else{
            imgPoint.setImageResource(R.mipmap.ccwb_home_index_focus_icon_page_uncheck);
        }
        return imgPoint;
    }

    /**
     * @Description: 焦点图点击事件
     */
    @SuppressWarnings("all")
    private View.OnClickListener layoutOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // The position comes back from the tag, and the map carries that entry's own in_type,
            // its id as cw_id and the section's type name as the title. The entry's url is both
            // the map's url and the navigation target.
            int index = Integer.parseInt(v.getTag().toString());
            Map<String,String> map = new HashMap<String,String>();
            map.put("url",list.getList().get(index).getUrl());
            map.put("in_type",list.getList().get(index).getIn_type());
            map.put("cw_id",list.getList().get(index).getId());
            map.put("title",list.getType_name());

            IntentToActivity.doIntentToActivity(map,activity,list.getList().get(index).getUrl());
        }
    };

    /**
     * @Description: 页面切换事件
     */
    private ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {

            // Recording the selected page lets the timer continue from a page the user swiped to
            // instead of from its own last count.
            NOW_TAG_INDEX = position;
        }

        @Override
        public void onPageScrollStateChanged(int state) {

            switch (state){

                // Returning to idle starts a full new 5 second wait, and dragging or settling
                // cancels any pending switch so a page never jumps during a gesture.
                case ViewPager.SCROLL_STATE_IDLE:
                    newsChangeTime.start();
                    break;
                case ViewPager.SCROLL_STATE_DRAGGING:
                    newsChangeTime.cancel();
                    break;
                case ViewPager.SCROLL_STATE_SETTLING:
                    newsChangeTime.cancel();
                    break;
            }
        }
    };

    /**
     * @Description: 自动切换计时器
     */
    private CountDownTimer newsChangeTime = new CountDownTimer(AUTO_CHANGE_TIME,AUTO_CHANGE_TIME){

        @Override
        public void onTick(long millisUntilFinished) {

        }
        @Override
        public void onFinish() {

            newsChangeTime.cancel();
            // Returning here without restarting ends the loop when the activity is finishing or
            // when the holder's pager has since been given another adapter, so a stale instance
            // stops paging a rebound holder.
            if (activity.isFinishing() || holder.ccwb_home_model_focus_layout.getAdapter() != pagerAdapter){
                return;
            }
            //切换页面
            try {

                // The index wraps around: with 3 entries, 2 goes to 3, which is not below 3, so it
                // becomes 0. With an empty list it always becomes 0.
                NOW_TAG_INDEX ++;

                if (NOW_TAG_INDEX >= list.getList().size()){
                    NOW_TAG_INDEX = 0 ;
                }

                holder.ccwb_home_model_focus_layout.setCurrentItem(NOW_TAG_INDEX);
            }catch (Exception e ){
                e.printStackTrace();
            }
            //设置新的计数器
            newsChangeTime.start();
        }
    };
}
