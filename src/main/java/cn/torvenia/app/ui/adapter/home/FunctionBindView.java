/*
 * Builds a grid of shortcut menu cells from the child items of one menu group, four cells to a
 * row, inside the holder's content layout. The constructor works out the row count and cell width,
 * and initView must then run to build the rows and store them in mapView. At first only row 0 is
 * shown. Tapping the arrow or the more layout runs showOnClickListener, which shows or hides the
 * other rows and tracks the state in showTag. Each cell is tagged with its position, and
 * layoutOnClickListener reads that tag to pick a destination from the item's in_type.
 */
package cn.torvenia.app.ui.adapter.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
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

import com.microsoft.xiaoicesdk.conversation.common.XIConversationConfig;
import com.microsoft.xiaoicesdk.conversation.common.bean.XIConversationChatPageConfig;
import com.microsoft.xiaoicesdk.conversation.common.bean.XIConversationHeadNavigationConfig;
import com.microsoft.xiaoicesdk.conversation.db.XIChatMessageInfo;
import com.microsoft.xiaoicesdk.conversation.listener.XIChatMessageDefaultLongClickListener;
import com.microsoft.xiaoicesdk.conversation.ui.XIConversationChatPage;
import com.microsoft.xiaoicesdk.landingpage.activity.XILandingPageMainPage;

import java.util.HashMap;
import java.util.Map;

import org.xutils.image.ImageOptions;
import org.xutils.x;

/**
 * 快捷菜单类型的
 */
public class FunctionBindView {

    /**
     * Used to inflate cells, read screen metrics and shared preferences, and start every
     * destination activity.
     */
    private Activity activity;
    private int index;
    private AppCommonRecyclerAdapter.FunctionViewHolder holder;
    /**
     * The menu group; each entry of its getList() becomes one cell, in list order.
     */
    private DefaultListEntity.NewsListBean list;

    public FunctionBindView(Activity activity,int index,RecyclerView.ViewHolder holder,DefaultListEntity.NewsListBean list){
        this.activity = activity;
        this.index = index;
        this.list  = list;
        this.holder = (AppCommonRecyclerAdapter.FunctionViewHolder) holder;
        functionCount = list.getList().size();
        SC_WIDTH = SystemUtils.getScreenWidth(activity);

        // Integer division, so any remainder is dropped: a 1080 px screen gives 270 px cells, and
        // a 1082 px screen also gives 270, leaving 2 px unused.
        CL_WIDTH = SC_WIDTH/cell; //定义宽度

        // Rounds up so a partly filled last row still counts: 10 items give 10/4 + 1 = 3 rows, 8
        // items give exactly 2, and an empty list gives 0.
        if(functionCount%cell==0){
            column = functionCount/cell;
        }else{
            column = functionCount/cell + 1;
        }
        // Rows fill the parent's width and cells take a quarter of the screen width; both are 120
        // dp high.
        LL_layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, SystemUtils.dip2px(activity,120));
        function_layoutParams = new LinearLayout.LayoutParams( CL_WIDTH, SystemUtils.dip2px(activity,120));

        // The same unloaded icon is shown while an icon loads and when loading fails.
        imageOptions = new ImageOptions.Builder()
                .setImageScaleType(ImageView.ScaleType.CENTER_CROP)
                .setPlaceholderScaleType(ImageView.ScaleType.CENTER_CROP)
                .setFailureDrawableId(R.mipmap.ccwb_app_icon_unload)
                .setLoadingDrawableId(R.mipmap.ccwb_app_icon_unload)
                .setIgnoreGif(false)
                .build();

    }

    /**
     * Field initializers run before the constructor body whatever their textual position, so cell
     * is already 4 when the constructor divides by it; the constructor then overwrites column,
     * functionCount and both widths.
     */
    private int column = 1;// 总行数
    private int functionCount = 0; //菜单总数
    private int cell = 4;// 每行列数
    private int SC_WIDTH = 0;// 屏幕宽度
    private int CL_WIDTH = 0;// 单元格宽度
    /**
     * 0 means collapsed, with only row 0 visible; 1 means expanded, with every row visible.
     */
    private int showTag = 0; //展开还是收起
    private LinearLayout.LayoutParams LL_layoutParams,function_layoutParams;
    /**
     * Maps row index 0 to column - 1 onto its row layout; initView fills it, and
     * showOnClickListener walks it to change visibility.
     */
    private HashMap<Integer,LinearLayout> mapView;
    private ImageOptions imageOptions;

    /**
     * Rebuilds all rows from scratch each time it is called; it relies on the sizes and params the
     * constructor prepared.
     */
    public void initView(){

        mapView = new HashMap<Integer, LinearLayout>();

        // The holder can be bound again, so rows left from an earlier bind are cleared before the
        // new ones are added.
        holder.ccwb_home_model_function_content_layout.removeAllViews();
        //创建全部的行容器
        for(int i = 0;i< column;i++){
            mapView.put(i,createLayoutView(i));
        }

        for(int i = 0;i < column;i++){
            holder.ccwb_home_model_function_content_layout.addView(mapView.get(i));
        }

        // With a single row there is nothing to expand, so the toggle controls are hidden; any
        // other count, including 0 rows, takes the else branch.
        if(column==1){
            holder.ccwb_home_model_function_more_img.setVisibility(View.GONE);
            holder.ccwb_home_model_function_more_layout.setVisibility(View.GONE);
        }else {
            holder.ccwb_home_model_function_more_img.setVisibility(View.VISIBLE);
            holder.ccwb_home_model_function_more_layout.setVisibility(View.VISIBLE);
        }

        // Starts on the down arrow to match createLayoutView, which shows only row 0.
        holder.ccwb_home_model_function_more_img.setImageResource(R.mipmap.ccwb_index_arrow_down_icon);

        holder.ccwb_home_model_function_more_img.setOnClickListener(showOnClickListener);
        holder.ccwb_home_model_function_more_layout.setOnClickListener(showOnClickListener);

    }

    /**
     * 创建每一行
     */
    private LinearLayout createLayoutView(int index){

        LinearLayout layoutView = new LinearLayout(activity);

        // Position of the row's first item: row 2 starts at 2 * 4 = 8.
        int countIndex = index*cell;

        for (int i = 0;i<cell;i++){

            // Stops the last row at the end of the list: with 10 items, row 2 adds only positions
            // 8 and 9.
            if((countIndex+i)<functionCount)
                layoutView.addView(createFunctionView(countIndex+i,functionCount));
        }

        // Only the first row starts visible; later rows appear when the arrow is tapped.
        if(index == 0)
            layoutView.setVisibility(View.VISIBLE);
        else
            layoutView.setVisibility(View.GONE);

        layoutView.setLayoutParams(LL_layoutParams);
        return layoutView;
    }

    /**
     * 创建功能菜单元素模板
     */
    private View createFunctionView(int index,int count){

        // Inflated with no parent, so the cell gets its size only from the params set further
        // down.
        View functionView = activity.getLayoutInflater().inflate(R.layout.ccwb_home_model_function_items, null);

        ImageView ccwb_home_model_function_icon_img = (ImageView) functionView.findViewById(R.id.ccwb_home_model_function_icon_img);
        TextView ccwb_home_model_function_name_tv = (TextView) functionView.findViewById(R.id.ccwb_home_model_function_name_tv);

        // xUtils loads the icon asynchronously into the image view, showing the unloaded icon
        // until it arrives or if it fails.
        x.image().bind(ccwb_home_model_function_icon_img,list.getList().get(index).getPic_path(),imageOptions);

        ccwb_home_model_function_name_tv.setText(list.getList().get(index).getTitle());
        // The position stored here is read back by layoutOnClickListener to find the item.
        functionView.setTag(index);
        functionView.setOnClickListener(layoutOnClickListener);
        functionView.setLayoutParams(function_layoutParams);

        return functionView;
    }

    /**
     * Chooses the destination by comparing the tapped item's in_type with fixed strings; the final
     * else covers every other value.
     */
    private View.OnClickListener layoutOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // The tag is the Integer set in createFunctionView, read back through its string form.
            int index = Integer.parseInt(v.getTag().toString());
            Map<String,String> mapValue = new HashMap<>();
            // For "url", the map carries url, in_type and title, and the url is also passed
            // directly as the target.
            if( list.getList().get(index).getIn_type().equals("url")){
                mapValue.put("url",list.getList().get(index).getUrl());
                mapValue.put("in_type",list.getList().get(index).getIn_type());
                mapValue.put("title",list.getList().get(index).getTitle());
                IntentToActivity.doIntentToActivity(mapValue,activity,list.getList().get(index).getUrl());

            }else if(list.getList().get(index).getIn_type().equals("ar")){

                // For "ar", the capture screen opens with no extras.
                Intent intent = new Intent(activity, CaptureActivity.class);
                activity.startActivity(intent);
            }else if(list.getList().get(index).getIn_type().equals("ask")){

                // For "ask", an empty stored user id sends the user to login; otherwise the ask
                // screen opens.
                if(SystemUtils.getSharedPreferences(activity,"ccwb_v5_userid").length() ==0){
                    goLogin();
                }else {
                    Intent intent = new Intent(activity, CcwbAskActivity.class);
                    activity.startActivity(intent);
                }

            }else if(list.getList().get(index).getIn_type().equals("biz")){
                // For "biz", the map carries the same keys as "url" plus the item id as cw_id.
                mapValue.put("url",list.getList().get(index).getUrl());
                mapValue.put("in_type",list.getList().get(index).getIn_type());
                mapValue.put("cw_id",list.getList().get(index).getId());
                mapValue.put("title",list.getList().get(index).getTitle());
                IntentToActivity.doIntentToActivity(mapValue,activity,list.getList().get(index).getUrl());
            }else if(list.getList().get(index).getIn_type().equals("msdialog")){

                // The chat page reads configuration set through static setters, so
                // setXiaoIceConfig has to run before the activity starts.
                setXiaoIceConfig();
                Intent intent = new Intent(activity, XIConversationChatPage.class);
                activity.startActivity(intent);

            }else if(list.getList().get(index).getIn_type().equals("xiaoice")){

                // For "xiaoice", the item url is handed to the landing page in a bundle under its
                // current-URL key.
                Intent intent = new Intent(activity, XILandingPageMainPage.class);
                Bundle bundle = new Bundle();
                bundle.putString("xilandingpage_mainpage_currentURL", list.getList().get(index).getUrl());
                intent.putExtras(bundle);
                activity.startActivity(intent);

            }else {
                // For any other in_type, the map carries url, cw_id and title but no in_type key.
                mapValue.put("url",list.getList().get(index).getUrl());
                mapValue.put("cw_id",list.getList().get(index).getId());
                mapValue.put("title",list.getList().get(index).getTitle());
                IntentToActivity.doIntentToActivity(mapValue,activity,list.getList().get(index).getUrl());
            }

        }
    };

    /**
     * Flips between the collapsed and expanded states and swaps the arrow icon to match.
     */
    private View.OnClickListener showOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(showTag==0){

                // Each row's visibility is set separately, so the order of the keySet iteration
                // does not matter.
                for (int id: mapView.keySet()) {

                    mapView.get(id).setVisibility(View.VISIBLE);
                }

                showTag=1;
                holder.ccwb_home_model_function_more_img.setImageResource(R.mipmap.ccwb_index_arrow_up_icon);
                playAnimDown();

            }else{

                for (int id: mapView.keySet()) {

                    // Collapsing keeps row 0 visible and hides every other row.
                    if(id==0){
                        mapView.get(id).setVisibility(View.VISIBLE);
                    }else {
                        mapView.get(id).setVisibility(View.GONE);
                    }

                }

                showTag=0;
                holder.ccwb_home_model_function_more_img.setImageResource(R.mipmap.ccwb_index_arrow_down_icon);
                playAnimUp();

            }
        }
    };



    //向上收起
    private void playAnimUp() {
    }

    //向下展示
    private void playAnimDown() {
    }

    /**
     * Opens the login screen with no extras; used when an "ask" cell is tapped with no stored user
     * id.
     */
    private void goLogin(){
        Intent intent = new Intent(activity,
                LoginActivity.class);
        activity.startActivity(intent);
    }

    /**
     * 配置小冰机器人信息
     */
    private void setXiaoIceConfig() {
        // Passes the stored device id to the conversation SDK's configuration.
        XIConversationConfig.setXIConversationConfig(SystemUtils.getSharedPreferences(activity,"deviceid"));
        //页面头部标题修改
        XIConversationHeadNavigationConfig xicnconfig = new XIConversationHeadNavigationConfig();
        xicnconfig.setNavigationHeadTitle("小冰");
        XIConversationChatPage.setXIConversationHeadNavigationConfig(xicnconfig);
        XIConversationChatPageConfig resourceConfig = new XIConversationChatPageConfig();
        String user_head = SystemUtils.getSharedPreferences(activity,"ccwb_v5_userpic");
        // A null or empty stored avatar falls back to the default user drawable; any other value
        // is used as the avatar path.
        if(user_head == null)
            resourceConfig.setChatPageRightHeadIconId(R.mipmap.ccwb_common_default_user);
        else if(user_head.equals(""))
            resourceConfig.setChatPageRightHeadIconId(R.mipmap.ccwb_common_default_user);
        else
            resourceConfig.setChatPageRightHeadIconPath(user_head);

        XIConversationChatPage.setXIConversationChatPageConfig(resourceConfig);
        XIConversationChatPage.setXIChatMessageDefaultLongClickListener(new XIChatMessageDefaultLongClickListener() {
            @Override
            public void onMessageCopy(View v, XIChatMessageInfo messageInfo) {


            }

            @Override
            public void onMessageShare(View v, XIChatMessageInfo messageInfo) {

            }

            @Override
            public void onMessageDelete(View v, XIChatMessageInfo messageInfo) {

            }
        });
    }

}
