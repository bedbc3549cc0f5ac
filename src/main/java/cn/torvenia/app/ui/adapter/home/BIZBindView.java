/*
 * Binds one boutique section of a home RecyclerView row: it fills a BIZViewHolder's title row, a
 * ViewPager of focus pages built from the bean's focus entries, and a horizontal strip of item
 * views built from its list entries. The constructor stores the activity, holder and bean, and
 * prepares two xUtils image option sets plus one shared LayoutParams for the strip items, so
 * initView must be called afterwards to build and attach everything. Each focus page carries its
 * own row of page dots, with the dot at that page's position drawn as checked, instead of one
 * shared indicator. Clicks on pages, items and the "more" row all go through IntentToActivity with
 * a local asset HTML page, and pages and items append their goods id to its route.
 */
package cn.torvenia.app.ui.adapter.home;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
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
 * @Description: 精品模块-适配器
 */
public class BIZBindView {

    /******************** 对象变量定义 ********************/

    //设置对象引用
    private Activity activity;
    //设置适配器标识
    private int index;
    //设置父类实体引用
    private DefaultListEntity.NewsListBean list;
    //设置父类ViewHolder对象
    private AppCommonRecyclerAdapter.BIZViewHolder holder;
    //创建图片配置对象
    private ImageOptions imageOptions_focus,imageOptions_bg;
    //设置LayoutParams配置引用
    private LinearLayout.LayoutParams layoutParams;
    //焦点图列表
    private SparseArray<View> listView = null;
    //PagerAdapter引用定义
    private PagerAdapter pagerAdapter;

    /******************** 对象变量定义 ********************/

    /**
     * @Description: 构造函数，初始化数据
     */
    public BIZBindView(Activity act , int position , RecyclerView.ViewHolder viewHolder , DefaultListEntity.NewsListBean newsList){

        //设置对象引用
        activity = act;
        index = position;
        list = newsList;
        // The cast requires the caller to pass a BIZViewHolder, because any other holder type
        // throws ClassCastException here before anything is bound.
        holder = (AppCommonRecyclerAdapter.BIZViewHolder) viewHolder;

        //初始化图片对象
        imageOptions_focus = new ImageOptions.Builder()
                .setImageScaleType(ImageView.ScaleType.CENTER_CROP) //显示方式
                .setPlaceholderScaleType(ImageView.ScaleType.CENTER_CROP) //背景显示方式
                .setFailureDrawableId(R.mipmap.ccwb_common_default_normal) //加载失败显示的图片
                .setLoadingDrawableId(R.mipmap.ccwb_common_default_normal)
                .setSize(SystemUtils.dip2px(activity,150), SystemUtils.dip2px(activity,100))
                .setIgnoreGif(false)// 不忽略GIF格式的图片
                .build();

        //初始化图片对象
        imageOptions_bg = new ImageOptions.Builder()
                .setImageScaleType(ImageView.ScaleType.CENTER_CROP) //显示方式
                .setPlaceholderScaleType(ImageView.ScaleType.CENTER_CROP) //背景显示方式
                .setFailureDrawableId(R.mipmap.ccwb_common_default_normal) //加载失败显示的图片
                .setLoadingDrawableId(R.mipmap.ccwb_common_default_normal)
                .setIgnoreGif(false)// 不忽略GIF格式的图片
                .build();

        // Every strip item receives this same LayoutParams instance: 150 by 180 dp with 15 dp
        // margins on the left and right, so two neighbouring items end up 30 dp apart.
        layoutParams = new LinearLayout.LayoutParams(SystemUtils.dip2px(activity,150), SystemUtils.dip2px(activity,180));
        layoutParams.setMargins(SystemUtils.dip2px(activity,15),0,SystemUtils.dip2px(activity,15),0);

    }

    /**
     * @Description: 初始化视图信息
     */
    public void initView() {

        // The section title comes from the bean's type name, and the type icon is always hidden
        // for this section.
        holder.ccwb_home_model_type_title_tv.setText(list.getType_name());
        holder.ccwb_home_model_type_title_img.setVisibility(View.GONE);
        // If wiring the "more" row throws, the stack trace is printed and binding carries on with
        // the focus pager and the strip.
        try {
            holder.ccwb_home_model_more_layout.setOnClickListener(moreOnClickListener);
            holder.ccwb_home_model_more_layout.setVisibility(View.VISIBLE);
        }catch (Exception e){
            e.printStackTrace();
        }

        //创建精品焦点图
        try {

            // A fresh SparseArray is made on each call and keyed 0 to n-1, so the pager position
            // maps straight to a key. If building a page throws part way, the pages already built
            // stay, and the pager shows only those.
            listView = new SparseArray<View>();
            for (int i = 0 ; i< list.getFocus().size() ; i++){
                listView.put(i , createBizFocusView(i,list.getFocus().size()));
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        //填充适配器内容
        pagerAdapter = new PagerAdapter() {

            @Override
            public int getCount() {
                // The page count is the number of views actually built, which can be less than the
                // number of focus entries.
                return listView.size();
            }
            @Override
            public boolean isViewFromObject(View view, Object object) {

                // Each page's key object is the view itself, because instantiateItem returns the
                // view it adds.
                return view == object;
            }
            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // The prebuilt view is reused every time the pager returns to this position. This
                // relies on destroyItem removing it from the container first, since a view can
                // have only one parent.
                View view = listView.get(position);
                container.addView(view);
                return view;
            }
            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {

                container.removeView(listView.get(position));
            }
        };
        // Setting a new adapter replaces the one left on a recycled holder by an earlier bind.
        holder.ccwb_home_model_focus_layout.setAdapter(pagerAdapter);

        //创建精品列表
        if(list.getList().size() != 0){
            // With list entries present, the scroll container gets full width and the same 180 dp
            // height as each item.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, SystemUtils.dip2px(activity,180));
            holder.ccwb_home_model_hsv_layout.setLayoutParams(layoutParams);
            // Old children are cleared first, so rebinding a recycled holder does not pile items
            // from earlier binds onto the new ones.
            holder.ccwb_home_model_hs_layout.removeAllViews();
            for (int i =0 ; i < list.getList().size() ; i++){
                holder.ccwb_home_model_hs_layout.addView(createBizListView(i,list.getList().size()));
            }
        }else{

            // With no list entries the container is collapsed to 0 by 0 rather than hidden, which
            // leaves only the title row and the focus pager visible.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0,0);
            holder.ccwb_home_model_hsv_layout.setLayoutParams(layoutParams);
        }
    }

    /**
     * @Description: 精品模块列表
     * @param count  精品列表总数
     * @param index  精品列表参数下标
     * @return: 返回列表视图
     */
    private View createBizListView(int index , int count ){

        // Inflating with a null parent drops the root layout parameters from XML, which is why the
        // shared layoutParams are set on the view further down.
        View view = activity.getLayoutInflater().inflate(R.layout.ccwb_home_model_biz_items, null);
        TextView ccwb_home_model_title_tv = (TextView)view.findViewById(R.id.ccwb_home_model_title_tv);
        TextView ccwb_home_model_price_tv = (TextView)view.findViewById(R.id.ccwb_home_model_price_tv);
        ImageView ccwb_home_model_biz_bg_img = (ImageView) view.findViewById(R.id.ccwb_home_model_biz_bg_img);

        ccwb_home_model_title_tv.setText(list.getList().get(index).getTitle());
        ccwb_home_model_price_tv.setText(list.getList().get(index).getPrice());

        // The tag stores the position, and the click listener parses it back to look up the entry
        // in the bean at click time.
        view.setTag(index);
        view.setOnClickListener(layoutItemsOnClickListener);
        //绑定图片
        x.image().bind(ccwb_home_model_biz_bg_img,list.getList().get(index).getPic_path(),imageOptions_bg);
        view.setLayoutParams(layoutParams);

        return view;
    }

    /**
     * @Description: 精品模块焦点图
     * @param count  焦点图总数
     * @param index  焦点图下标
     * @return: 返回列表视图
     */
    private View createBizFocusView(int index , int count ){

        View view = activity.getLayoutInflater().inflate(R.layout.ccwb_home_model_biz_focus_items, null);

        TextView ccwb_home_model_title_tv = (TextView)view.findViewById(R.id.ccwb_home_model_title_tv);
        TextView ccwb_home_model_price_tv = (TextView)view.findViewById(R.id.ccwb_home_model_price_tv);
        TextView ccwb_home_model_pname_tv = (TextView)view.findViewById(R.id.ccwb_home_model_pname_tv);
        ImageView ccwb_home_model_focus_pic_img = (ImageView)view.findViewById(R.id.ccwb_home_model_focus_pic_img);
        LinearLayout ccwb_home_model_focus_tag_layout = (LinearLayout)view.findViewById(R.id.ccwb_home_model_focus_tag_layout);

        ccwb_home_model_focus_tag_layout.setVisibility(View.GONE);

        // Dots are added only when there are two or more pages. For example, with count 3 and
        // index 1 the row reads unchecked, checked, unchecked, and a single page keeps the row
        // gone.
        if (count >= 2){

            ccwb_home_model_focus_tag_layout.setVisibility(View.VISIBLE);

            for (int i = 0 ; i< count ; i++){

                if (index == i){
                    ccwb_home_model_focus_tag_layout.addView(createPointView(0));
                }else{
                    ccwb_home_model_focus_tag_layout.addView(createPointView(1));
                }
            }
        }

        ccwb_home_model_title_tv.setText(list.getFocus().get(index).getTitle());
        ccwb_home_model_price_tv.setText(list.getFocus().get(index).getPrice());
        ccwb_home_model_pname_tv.setText(list.getFocus().get(index).getStore());

        //绑定图片
        x.image().bind(ccwb_home_model_focus_pic_img,list.getFocus().get(index).getPic_path(),imageOptions_focus);

        view.setTag(index);
        view.setOnClickListener(layoutFocusOnClickListener);

        return view;
    }

    /**
     * @Description: 创建焦点图标记
     * @param: check 0选中 ，1未选中
     */
    private View createPointView(int check){

        //设置循环标记图标
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // An argument of 0 gives the checked icon and any other value gives the unchecked one. The
        // 5 dp padding on each side puts about 10 dp between neighbouring dots.
        ImageView imgPoint = new ImageView(activity);
        imgPoint.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imgPoint.setLayoutParams(lp);
        imgPoint.setPadding(SystemUtils.dip2px(activity,5), 0, SystemUtils.dip2px(activity,5), 0);
        if (check== 0){
            imgPoint.setImageResource(R.mipmap.ccwb_home_biz_focus_icon_page_check);
        }else{
            imgPoint.setImageResource(R.mipmap.ccwb_home_biz_focus_icon_page_uncheck);
        }
        return imgPoint;
    }

    /**
     * @Description: 精品模块焦点图
     */
    private View.OnClickListener layoutFocusOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // The index is read back from the tag set when the page was built, so it points into
            // getFocus() of the currently held bean.
            int index = Integer.parseInt(v.getTag().toString());
            Map<String,String> map = new HashMap<String,String>();
            map.put("url",list.getFocus().get(index).getUrl());
            map.put("in_type","other");
            // The goods id is appended as a query on the asset page's hash route, and in_type is
            // always "other" for this section.
            IntentToActivity.doIntentToActivity(map,activity,"file:///android_asset/ccwbbiz/index.html#/goodsinfo?goods_id="+list.getFocus().get(index).getId());
        }
    };

    /**
     * @Description: 精品模块列表事件
     */
    private View.OnClickListener layoutItemsOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            int index = Integer.parseInt(v.getTag().toString());
            Map<String,String> map = new HashMap<String,String>();
            map.put("url",list.getList().get(index).getUrl());
            map.put("in_type","other");
            IntentToActivity.doIntentToActivity(map,activity,"file:///android_asset/ccwbbiz/index.html#/goodsinfo?goods_id="+list.getList().get(index).getId());
        }
    };

    /**
     * @Description: 精品模块更多按键事件
     */
    private View.OnClickListener moreOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            Map<String,String> map = new HashMap<String,String>();
            // The "more" action passes an empty url and opens the asset page's root route with no
            // goods id.
            map.put("url","");
            map.put("in_type","other");
            IntentToActivity.doIntentToActivity(map,activity,"file:///android_asset/ccwbbiz/index.html");
        }
    };
}
