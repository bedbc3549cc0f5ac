/*
 * Builds a grid of tappable entry icons for one tag row in a RecyclerView, four per row, and lets
 * the user expand or collapse it. The constructor sizes everything from the screen width and the
 * item count. initView must then be called: it builds one horizontal row per group of four, shows
 * only the first row and wires up the toggle. The toggle flips every row except the first between
 * visible and gone, using the shared row map and showTag. Tapping an icon finds its entry through
 * the position stored in the view tag.
 */
package cn.torvenia.app.ui.adapter.broke;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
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
 * 标签绑定view
 */
public class AskTagBindView {
    private Activity activity;
    private int index;//位置
    private DefaultListEntity.NewsListBean list;//默认外层列表数据
    private AskRecyclerAdapter.TagViewHolder holder;//视图控件

    private int column = 1;//功能入口行数
    private int functionCount = 0;//总共有多少个功能入口
    private int cell = 4;//每一行有几个功能入口
    private int SC_WIDTH = 0;//屏幕宽度
    /**
     * A quarter of the screen width in pixels; a 1080 px screen gives 270 px per icon, and integer
     * division drops any remainder.
     */
    private int CL_WIDTH = 0;//最小item宽度
    /**
     * Keyed by row index 0 to column-1 and created in initView, so the toggle listener relies on
     * initView having run.
     */
    private HashMap<Integer, LinearLayout> mapView;//行view集

    private LinearLayout.LayoutParams LL_layoutParams;//行布局参数
    private LinearLayout.LayoutParams function_layoutParams;//功能入口布局参数
    private ImageOptions imageOptions;

    private int showTag = 0;//展开状态，0：折叠，1：展开

    public AskTagBindView(Activity ctx, int index, RecyclerView.ViewHolder view, DefaultListEntity.NewsListBean list) {
        this.activity = ctx;
        this.index = index;
        this.list = list;
        this.holder = (AskRecyclerAdapter.TagViewHolder) view;
        // The item count is read only here, so the row count and bound checks use this snapshot.
        this.functionCount = this.list.getList().size();
        //0.获取屏幕宽度
        this.SC_WIDTH = SystemUtils.getScreenWidth(activity);
        //0.1确定最小功能入口宽度
        this.CL_WIDTH = SC_WIDTH / cell;
        //计算行数
        if (functionCount % cell == 0) {
            column = functionCount / cell;
        } else {
            column = functionCount / cell + 1;
        }

        // Every row shares this one params object (parent width, 120dp tall), and every icon
        // shares the one below.
        LL_layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, SystemUtils.dip2px(activity, 120));
        function_layoutParams = new LinearLayout.LayoutParams(CL_WIDTH, SystemUtils.dip2px(activity, 120));

        // Icons load at 50x50dp, center-cropped, and show the unload icon while loading and on
        // failure.
        imageOptions = new ImageOptions.Builder()
                .setImageScaleType(ImageView.ScaleType.CENTER_CROP)
                .setPlaceholderScaleType(ImageView.ScaleType.CENTER_CROP)
                .setFailureDrawableId(R.mipmap.ccwb_app_icon_unload)
                .setLoadingDrawableId(R.mipmap.ccwb_app_icon_unload)
                .setIgnoreGif(false)//不忽略GIF
                .setSize(SystemUtils.dip2px(activity, 50), SystemUtils.dip2px(activity, 50))
                .build();
    }

    public void initView() {
        mapView = new HashMap<>();

        // Clearing first stops a recycled holder from keeping rows from an earlier bind on top of
        // the new ones.
        holder.ccwb_home_model_function_content_layout.removeAllViews();
        //创建备用view
        for (int i = 0; i < column; i++) {
            // createLayoutView already sets row 0 visible and the rest gone, so the grid starts
            // collapsed.
            mapView.put(i, createLayoutView(i));
        }
        //添加新的view
        for (int i = 0; i < column; i++) {
            holder.ccwb_home_model_function_content_layout.addView(mapView.get(i));
        }

        // The arrow points down to match the collapsed start, and both the arrow and its layout
        // toggle the grid.
        holder.ccwb_home_model_function_more_img.setImageResource(R.mipmap.ccwb_index_arrow_down_icon);
        holder.ccwb_home_model_function_more_img.setOnClickListener(showOnClickListener);
        holder.ccwb_home_model_function_more_layout.setOnClickListener(showOnClickListener);
    }

    /**
     * 展开事件
     */
    private View.OnClickListener showOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Expanding shows every row; collapsing hides all but row 0, which stays visible in
            // both states.
            if (showTag == 0) {
                for (int item : mapView.keySet()) {
                    mapView.get(item).setVisibility(View.VISIBLE);
                }
                showTag = 1;
                holder.ccwb_home_model_function_more_img.setImageResource(R.mipmap.ccwb_index_arrow_up_icon);
                playAnimDown();
            } else {
                for (int item : mapView.keySet()) {
                    if (item == 0) {
                        mapView.get(item).setVisibility(View.VISIBLE);
                    } else {
                        mapView.get(item).setVisibility(View.GONE);
                    }
                }
                showTag = 0;
                holder.ccwb_home_model_function_more_img.setImageResource(R.mipmap.ccwb_index_arrow_down_icon);
                playAnimUp();
            }
        }
    };

    private void playAnimDown() {
    }

    private void playAnimUp() {
    }

    private LinearLayout createLayoutView(int cColumn) {
        LinearLayout linearLayout = new LinearLayout(activity);
        // First position in this row: row 2 starts at 2 * 4 = 8, and with 9 items only position 8
        // passes the bound check, so that row holds one icon.
        int cNum = cColumn * cell;
        for (int i = 0; i < cell; i++) {
            if (cNum + i < functionCount) {
                linearLayout.addView(createFunctionView(cNum + i, functionCount));
            }
        }

        if (cColumn == 0) {
            linearLayout.setVisibility(View.VISIBLE);
        } else {
            linearLayout.setVisibility(View.GONE);
        }

        linearLayout.setLayoutParams(LL_layoutParams);

        return linearLayout;
    }

    /**
     * 创建功能入口视图
     */
    private View createFunctionView(int index, int num) {
        // Inflated without a parent, so the params set below decide the size: a quarter of the
        // screen wide and 120dp tall.
        View functionView = activity.getLayoutInflater().inflate(R.layout.ccwb_home_model_function_items, null);

        ImageView ccwb_home_model_function_icon_img = functionView.findViewById(R.id.ccwb_home_model_function_icon_img);
        TextView ccwb_home_model_function_name_tv = functionView.findViewById(R.id.ccwb_home_model_function_name_tv);

        x.image().bind(ccwb_home_model_function_icon_img, list.getList().get(index).getPic_path(), imageOptions);
        ccwb_home_model_function_name_tv.setText(list.getList().get(index).getTitle());

        // The position goes in the tag so the one shared click listener can tell which entry was
        // tapped.
        functionView.setTag(index);
        functionView.setOnClickListener(layoutOnClickListener);
        functionView.setLayoutParams(function_layoutParams);
        return functionView;
    }

    /**
     * 功能入口点击事件
     */
    private View.OnClickListener layoutOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int clickIndex = Integer.parseInt(v.getTag().toString());

            Map<String, String> dataIntent = new HashMap<>();
            // Only entries whose in_type is "url" open anything; tapping any other type does
            // nothing.
            if (list.getList().get(clickIndex).getIn_type().equals("url")) {
                dataIntent.put("url", list.getList().get(clickIndex).getUrl());
                dataIntent.put("in_type", list.getList().get(clickIndex).getIn_type());
                IntentToActivity.doIntentToActivity(dataIntent, activity, list.getList().get(clickIndex).getUrl());
            }
        }
    };

}
