/*
 * Binds the home-page function grid: each entry of the group becomes an icon-and-title cell, four
 * to a row, and only the first row shows until the more arrow expands the rest. The constructor
 * derives the row count and cell width from the screen width. initView then builds one row per row
 * index through createLayoutView and createFunctionView and keeps the rows in mapView, so
 * showOnClickListener can toggle their visibility. Tapping a cell branches on its in_type to open
 * a web target, the scanner screen, the ask screen or login.
 */
package cn.torvenia.app.ui.adapter.news;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.torvenia.app.common.constant.SystemUtils;
import cn.torvenia.app.common.entity.DefaultListEntity;
import cn.torvenia.app.ui.R;
import cn.torvenia.app.ui.activity.broke.CcwbAskActivity;
import cn.torvenia.app.ui.activity.qrcode.CaptureActivity;
import cn.torvenia.app.ui.activity.user.LoginActivity;
import cn.torvenia.app.ui.base.IntentToActivity;

import java.util.HashMap;
import java.util.Map;

import org.xutils.image.ImageOptions;
import org.xutils.x;

/**
 * 首页Function列表Item
 */
public class FunctionBindView {

    private Activity activity;
    private int index;
    private DefaultListEntity.NewsListBean list;
    private NewsAppCommonRecyclerAdapter.FunctionViewHolder holder;
    private LinearLayout.LayoutParams LL_layoutParams;
    private LinearLayout.LayoutParams function_layoutParams;
    /**
     * Row layouts keyed by row number, filled by initView; the expand and collapse handler walks
     * these keys.
     */
    private HashMap<Integer, LinearLayout> mapView;

    private int column = 1;
    private int functionCount = 0;
    private int cell = 4; // 每行个数
    private int SC_WIDTH = 0; // 屏幕宽度
    private int CL_WIDTH = 0; // 每个ITEM宽度

    /**
     * 0 while collapsed with only row 0 visible, 1 while expanded; flipped on each tap of the more
     * arrow or its layout.
     */
    private int showTag = 0;

    private ImageOptions imageOptions;

    public FunctionBindView(Activity ac, int _index, RecyclerView.ViewHolder vh, DefaultListEntity.NewsListBean _list) {
        activity = ac;
        index = _index;
        list = _list;
        holder = (NewsAppCommonRecyclerAdapter.FunctionViewHolder) vh;
        functionCount = list.getList().size();
        SC_WIDTH = SystemUtils.getScreenWidth(activity);
        // Each cell gets an equal quarter of the screen width, e.g. 1080px / 4 = 270px, with
        // integer division dropping any remainder.
        CL_WIDTH = SC_WIDTH / cell;
        // Rounds the row count up: 10 entries give 10 / 4 = 2 with remainder 2, so 3 rows; 8
        // entries give exactly 2; no entries give 0 rows and an empty grid.
        if ((functionCount % cell) == 0) {
            column = functionCount / cell;
        } else {
            column = functionCount / cell + 1;
        }
        LL_layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, SystemUtils.dip2px(activity, 120));
        function_layoutParams = new LinearLayout.LayoutParams(CL_WIDTH, SystemUtils.dip2px(activity, 120));
        imageOptions = new ImageOptions.Builder()
                .setImageScaleType(ImageView.ScaleType.CENTER_CROP)
                .setPlaceholderScaleType(ImageView.ScaleType.CENTER_CROP)
                .setFailureDrawableId(R.mipmap.ccwb_app_icon_unload)
                .setLoadingDrawableId(R.mipmap.ccwb_app_icon_unload)
                .setIgnoreGif(false)
                .setSize(SystemUtils.dip2px(activity, 50), SystemUtils.dip2px(activity, 50))
                .build();
    }

    public void initView() {
        mapView = new HashMap<Integer, LinearLayout>();
        // The holder can be bound again, so old rows are removed before the new ones are added.
        holder.ccwb_home_model_function_content_layout.removeAllViews();
        for (int i = 0; i < column; i++) {
            mapView.put(i, createLayoutView(i));
        }
        for (int i = 0; i < column; i++) {
            holder.ccwb_home_model_function_content_layout.addView(mapView.get(i));
        }
        // The grid starts collapsed, so the arrow points down; both the arrow and its surrounding
        // layout toggle the rows.
        holder.ccwb_home_model_function_more_img.setImageResource(R.mipmap.ccwb_index_arrow_down_icon);
        holder.ccwb_home_model_function_more_img.setOnClickListener(showOnClickListener);
        holder.ccwb_home_model_function_more_layout.setOnClickListener(showOnClickListener);
    }

    private LinearLayout createLayoutView(int index) {
        LinearLayout layout = new LinearLayout(activity);
        // Row n holds entries n*4 to n*4+3 and skips those past the end: with 10 entries, row 2
        // gets only entries 8 and 9.
        int count = index * cell;
        for (int i = 0; i < cell; i++) {
            if ((count + i) < functionCount) {
                layout.addView(createFunctionView((count + i), functionCount));
            }
        }
        if (index == 0) {
            layout.setVisibility(View.VISIBLE);
        } else {
            layout.setVisibility(View.GONE);
        }
        layout.setLayoutParams(LL_layoutParams);
        return layout;
    }

    private View createFunctionView(int index, int count) {
        View functionView = activity.getLayoutInflater().inflate(R.layout.ccwb_home_model_function_items, null);
        ImageView ccwb_home_model_function_icon_img = (ImageView) functionView.findViewById(R.id.ccwb_home_model_function_icon_img);
        TextView ccwb_home_model_function_name_tv = (TextView) functionView.findViewById(R.id.ccwb_home_model_function_name_tv);
        x.image().bind(ccwb_home_model_function_icon_img, list.getList().get(index).getPic_path(), imageOptions);
        ccwb_home_model_function_name_tv.setText(list.getList().get(index).getTitle());
        // The tag holds the entry index that layoutOnClickListener parses back; every cell shares
        // one layout params object, one cell wide and 120dp high.
        functionView.setTag(index);
        functionView.setOnClickListener(layoutOnClickListener);
        functionView.setLayoutParams(function_layoutParams);
        return functionView;
    }

    private View.OnClickListener layoutOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int index = Integer.parseInt(view.getTag().toString());
            Map<String, String> map;
            // The keys passed differ by type: url sends url, in_type and title; biz adds cw_id to
            // those; any other type sends url, cw_id and title without in_type; ar opens the
            // scanner directly.
            if (list.getList().get(index).getIn_type().equals("url")) {
                map = new HashMap<String, String>();
                map.put("url", list.getList().get(index).getUrl());
                map.put("in_type", list.getList().get(index).getIn_type());
                map.put("title", list.getList().get(index).getTitle());
                IntentToActivity.doIntentToActivity(map, activity, list.getList().get(index).getUrl());
            } else if (list.getList().get(index).getIn_type().equals("ar")) {
                Intent intent = new Intent(activity, CaptureActivity.class);
                activity.startActivity(intent);
            } else if (list.getList().get(index).getIn_type().equals("ask")) {
                // An empty stored user id is taken as logged out, so the user is sent to login
                // instead of the ask screen.
                String user_id = SystemUtils.getSharedPreferences(activity, "ccwb_v5_userid");
                if (user_id.length() == 0) {
                    goLogin();
                } else {
                    Intent intent = new Intent(activity, CcwbAskActivity.class);
                    activity.startActivity(intent);
                }
            } else if (list.getList().get(index).getIn_type().equals("biz")) {
                map = new HashMap<String, String>();
                map.put("url", list.getList().get(index).getUrl());
                map.put("in_type", list.getList().get(index).getIn_type());
                map.put("cw_id", list.getList().get(index).getId());
                map.put("title", list.getList().get(index).getTitle());
                IntentToActivity.doIntentToActivity(map, activity, list.getList().get(index).getUrl());
            } else {
                map = new HashMap<String, String>();
                map.put("url", list.getList().get(index).getUrl());
                map.put("cw_id", list.getList().get(index).getId());
                map.put("title", list.getList().get(index).getTitle());
                IntentToActivity.doIntentToActivity(map, activity, list.getList().get(index).getUrl());
            }
        }
    };

    private View.OnClickListener showOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Expanding shows every row; collapsing hides all but row 0, and the arrow icon
            // follows the new state.
            if (showTag == 0) { // 展开
                for (int x : mapView.keySet()) {
                    mapView.get(x).setVisibility(View.VISIBLE);
                }
                showTag = 1;
                holder.ccwb_home_model_function_more_img.setImageResource(R.mipmap.ccwb_index_arrow_up_icon);
                playAnimDown();
            } else { // 收起
                for (int x : mapView.keySet()) {
                    if (x == 0) {
                        mapView.get(x).setVisibility(View.VISIBLE);
                    } else {
                        mapView.get(x).setVisibility(View.GONE);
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

    private void goLogin() {
        Intent intent = new Intent(activity, LoginActivity.class);
        activity.startActivity(intent);
    }
}
