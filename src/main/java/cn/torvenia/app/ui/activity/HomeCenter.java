/*
 * Builds the home screen's middle part: a scrolling strip of column titles above a ViewPager
 * holding one page per column. Columns are read from the local database in title_index order. Each
 * one produces a title view tagged with its strip position and a page view chosen by its type
 * string. Both are appended in the same order, so tab i and page i match. Tapping a tab or swiping
 * a page runs setCheckView to keep the highlight in step and scrolls the strip. The side buttons
 * toggle the host activity's drawers. Column-edit results (request code 1) rebuild everything, and
 * login results (203) reload the user id; both arrive through HomeActivity's forwarding of
 * activity results.
 */
package cn.torvenia.app.ui.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.torvenia.app.common.constant.SystemConfig;
import cn.torvenia.app.common.dao.ColumnCustomDao;
import cn.torvenia.app.common.entity.TitleEntity;
import cn.torvenia.app.ui.R;
import cn.torvenia.app.ui.activity.user.LoginActivity;
import cn.torvenia.app.ui.adapter.ViewPagerAdapter;
import cn.torvenia.app.ui.base.CustomApplication;
import cn.torvenia.app.ui.view.DeepListView;
import cn.torvenia.app.ui.view.DefaultListView;
import cn.torvenia.app.ui.view.LiveListView;
import cn.torvenia.app.ui.view.NewListView;
import cn.torvenia.app.ui.view.PicListView;
import cn.torvenia.app.ui.view.TopicListView;

import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

@SuppressLint("ValidFragment")
public class HomeCenter extends Fragment {
    // 头部布局
    private RelativeLayout headView;
    private FrameLayout flColumnView;
    private FrameLayout flCenterView;
    // 抽屉布局
    private DrawerLayout ccwb_home_drawerLayout;
    // 左边布局
    private FrameLayout ccwb_home_left_layout;
    // 右边布局
    private FrameLayout ccwb_home_right_layout;
    // 左边按钮
    private Button btnLeft;
    // 右边按钮
    private Button btnRight;
    // 爆料
    private Button btnBroke;
    // 栏目编辑
    private Button btnColumn;
    // 标题横向滚动控件
    private HorizontalScrollView hsvTitle;
    // 标题布局
    private LinearLayout layoutTitle;
    // 分页控件
    private ViewPager viewPager;
    // 栏目编辑后用于请求数据的集合
    private List<ColumnCustomDao> list;
    // 分页view集合
    private List<View> views;
    // ViewPager适配器
    private ViewPagerAdapter adapter;
    // title的tag值
    int Tag = 0;
    // 中间视图-ViewPager滑动到第N页
    private int offset = 0;
    // 中间视图-ViewPager当前页
    private int currIndex = 0;

    // map集合-主动态获取的view集合
    private TreeMap<Integer, View> mapTitle;
    // map集合-PageView的实例集合
    private TreeMap<String, Object> mapEntity;
    /**
     * Root view, inflated once in onCreate and returned by every onCreateView call, so the same
     * view tree is reused rather than inflated again.
     */
    private View group;
    /**
     * An empty or null value is treated as not logged in, which sends the broke button to login
     * first.
     */
    public String UID = "";
    private ProgressDialog progressDialog;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UID = SystemConfig.getSharedPreferences(getActivity(),"user_id");

        // Inflated with no parent before onCreateView; initView then finds the drawer views
        // through getActivity(), which relies on the host having already called setContentView.
        group = getActivity().getLayoutInflater().inflate(R.layout.light_home_center, null);
        initView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        UID = SystemConfig.getSharedPreferences(getActivity(),"user_id");

        // The user id is read again here as well as in onCreate.
        return group;
    }

    private void initView() {
        // Fresh collections on every call: when onActivityResult calls initView again, the old
        // page lists are dropped and rebuilt.
        views = new ArrayList<View>();
        mapEntity = new TreeMap<String, Object>();
        mapTitle = new TreeMap<Integer, View>();
        list = new ArrayList<ColumnCustomDao>();

        headView = (RelativeLayout) group.findViewById(R.id.home_center_head);
        flColumnView = (FrameLayout) group.findViewById(R.id.home_center_fl_column);
        flCenterView = (FrameLayout) group.findViewById(R.id.home_center_fl);
        ccwb_home_drawerLayout = (DrawerLayout) getActivity().findViewById(R.id.ccwb_home_drawerLayout);
        ccwb_home_left_layout = (FrameLayout) getActivity().findViewById(R.id.ccwb_home_left_layout);
        ccwb_home_right_layout = (FrameLayout) getActivity().findViewById(R.id.ccwb_home_right_layout);
        btnLeft = (Button) group.findViewById(R.id.home_center_btn_left);
        btnRight = (Button) group.findViewById(R.id.home_center_btn_rigth);
        btnBroke = (Button) group.findViewById(R.id.home_center_broke);
        btnColumn = (Button) group.findViewById(R.id.home_center_btn_column);
        hsvTitle = (HorizontalScrollView) group.findViewById(R.id.home_center_hsv_title);
        layoutTitle = (LinearLayout) group.findViewById(R.id.home_center_title);
        viewPager = (ViewPager) group.findViewById(R.id.home_center_page);

        // Needed on the rebuild path so old tabs are not left in front of the new ones.
        layoutTitle.removeAllViews();

        // Hidden even though a listener is attached below.
        btnBroke.setVisibility(View.GONE);

        btnLeft.setOnClickListener(leftOnClickListener);
        btnRight.setOnClickListener(rightonOnClickListener);
        btnBroke.setOnClickListener(brokeOnClickListener);
        btnColumn.setOnClickListener(columnOnClickListener);

        // A failure while loading columns is only logged, which can leave the strip and pager
        // empty.
        try {
            initColumn();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 爆料点击事件
     */
    private View.OnClickListener brokeOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A login is started for result 203 on the host activity; its result comes back
            // through HomeActivity and updates UID, so the next tap opens the broke screen.
            if(UID == null || UID.equals("")){
                Intent i = new Intent(getActivity(), LoginActivity.class);
                getActivity().startActivityForResult(i,203);
            }else{
                Intent i = new Intent(getActivity(), BrokeNewsActivity.class);
                getActivity().startActivity(i);
            }
        }
    };

    /**
     * 栏目编辑点击事件
     */
    private View.OnClickListener columnOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent i = new Intent(getActivity(), ColumnEditActivity.class);
            // Request code 1 makes onActivityResult rebuild the columns whatever the result code
            // is.
            getActivity().startActivityForResult(i,1);
        }
    };

    /**
     * 左边列表抽屉
     */
    private View.OnClickListener leftOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Toggles the left drawer: it closes when open and opens otherwise. The right button
            // does the same below.
            if (ccwb_home_drawerLayout.isDrawerOpen(ccwb_home_left_layout)) {
                ccwb_home_drawerLayout.closeDrawer(ccwb_home_left_layout);
            } else {
                ccwb_home_drawerLayout.openDrawer(ccwb_home_left_layout);
            }
        }
    };

    /**
     * 右边列表抽屉
     */
    private View.OnClickListener rightonOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (ccwb_home_drawerLayout.isDrawerOpen(ccwb_home_right_layout)) {
                ccwb_home_drawerLayout.closeDrawer(ccwb_home_right_layout);
            } else {
                ccwb_home_drawerLayout.openDrawer(ccwb_home_right_layout);
            }
        }
    };

    /**
     * 标题Tab切换
     */
    private View.OnClickListener titleOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag is the strip position set in createTitleView, so it is also the pager index.
            int index = Integer.parseInt(v.getTag().toString());
            setCheckView(index);
            viewPager.setCurrentItem(index);
        }
    };

    /**
     * 页面切换事件
     */
    private ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            // Swipes and tab taps both end up here, because setCurrentItem triggers a page
            // selection.
            currIndex = position;

            setCheckView(position);
            View v = layoutTitle.getChildAt(position);

            TextView view = (TextView) v.findViewById(R.id.home_title_tv_type);

            int x;
            // The target scroll is that tab's share of the strip width, minus 30dp. Example: a
            // 1000 px strip with 5 tabs at position 2 gives 1000·(2/5)=400; at a density of 2 it
            // becomes 400−60=340. Float math avoids the integer 2/5=0, and position 0 goes
            // straight to the left edge.
            if (position != 0) {
                float findex = position;
                float fx = layoutTitle.getWidth() * (findex / layoutTitle.getChildCount());
                x = (int) (fx) - SystemConfig.dip2px(getActivity(), 30);
            } else {
                x = 0;
            }
            // The y value comes from the tab's own scroll offset, so in practice only x changes.
            hsvTitle.scrollTo(x, v.getScrollY());

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    /**
     * 设置顶部title的样式
     */
    private void setCheckView(int tag) {
        // Tags equal child positions because initColumn passes its loop index; the matching tab
        // gets title_bg and every other tab becomes transparent.
        View v;
        for (int i = 0; i < layoutTitle.getChildCount(); i++) {
            v = layoutTitle.getChildAt(i);
            if (Integer.parseInt(v.getTag().toString()) == tag) {
                ((TextView) v.findViewById(R.id.home_title_tv_title)).setBackgroundResource(R.drawable.title_bg);
            } else {
                ((TextView) v.findViewById(R.id.home_title_tv_title)).setBackgroundResource(R.color.transparent);
            }
        }
    }

    /**
     * 通过数据库,加载栏目列表
     */
    private void initColumn() {
        try {
            // On DbException the list stays as the empty list from initView; a null result from
            // the database is replaced below.
            list = CustomApplication.db.findAll(Selector
                    .from(ColumnCustomDao.class).orderBy("title_index"));
        } catch (DbException e) {
            e.printStackTrace();
        }

        // 表还不存在(首次启动时栏目尚未保存)时数据库返回 null
        if (list == null) list = new ArrayList<ColumnCustomDao>();
        for (int i = 0; i < list.size(); i++) {
            ColumnCustomDao dao = list.get(i);
            // Only the first tab starts highlighted, which matches addTab selecting page 0.
            if (i == 0) {
                layoutTitle.addView(createTitleView(i, dao, R.drawable.title_bg));
            } else {
                layoutTitle.addView(createTitleView(i, dao, R.color.transparent));
            }

        }
        // Runs after the loop, because the adapter is built over the finished views list.
        addTab();
    }

    /**
     * 创建新闻头的title(针对初始化时)
     */
    private View createTitleView(int index, ColumnCustomDao entity, int bg) {
        // Each tab gets weight 1 and 10dp margins on both sides.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT, 1.0f);
        lp.gravity = Gravity.CENTER;
        lp.setMargins(SystemConfig.dip2px(getActivity(), 10), 0, SystemConfig.dip2px(getActivity(), 10), 0);

        View v;
        if (SystemConfig.isNight) {
            v = getActivity().getLayoutInflater().inflate(R.layout.light_home_title_layout, null);
        } else {
            v = getActivity().getLayoutInflater().inflate(R.layout.light_home_title_layout, null);
        }
        TextView tvTitle = (TextView) v.findViewById(R.id.home_title_tv_title);
        TextView tvType = (TextView) v.findViewById(R.id.home_title_tv_type);
        // The type is kept as the tag of tvType and the title id as its text; tvTitle is tagged
        // with the title id as well.
        tvType.setTag(entity.getType());
        tvType.setText(entity.getTitleID());

        tvTitle.setText(entity.getTitle());
        tvTitle.setTag(entity.getTitleID());
        tvTitle.setBackgroundResource(bg);

        v.setLayoutParams(lp);
        // The position index, not the column's stored index, is what tab clicks and setCheckView
        // read.
        v.setTag(index);
        v.setOnClickListener(titleOnClickListener);

        // Adds the page at the end of views, in step with this tab; the entity's stored index goes
        // only to the page constructor.
        addView(entity.getIndex(), entity.getTitleID(), entity.getType());

        return v;
    }

    /**
     * 创建新闻头的title(针对栏目编辑后)
     */
    private View createTitleView(int index, final TitleEntity entity, int bg) {
        // Same layout and tagging as the database overload, with fields taken from a TitleEntity
        // instead.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT, 1.0f);
        lp.gravity = Gravity.CENTER;
        lp.setMargins(SystemConfig.dip2px(getActivity(), 10), 0, SystemConfig.dip2px(getActivity(), 10), 0);

        View v;
        if (SystemConfig.isNight) {
            v = getActivity().getLayoutInflater().inflate(R.layout.light_home_title_layout, null);
        } else {
            v = getActivity().getLayoutInflater().inflate(R.layout.light_home_title_layout, null);
        }
        TextView tvTitle = (TextView) v.findViewById(R.id.home_title_tv_title);
        TextView tvType = (TextView) v.findViewById(R.id.home_title_tv_type);
        tvType.setTag(entity.getTitleType());
        tvType.setText(entity.getTitleid());

        tvTitle.setText(entity.getTitleName());
        tvTitle.setTag(entity.getTitleid());
        tvTitle.setBackgroundResource(bg);

        v.setLayoutParams(lp);
        v.setTag(index);
        v.setOnClickListener(titleOnClickListener);

        addView(entity.getTilteIndex(), entity.getTitleid(), entity.getTitleType());
        return v;
    }

    /**
     * 添加ViewPager的页面
     */
    private void addTab() {
        // A new adapter is created on every build, so a rebuild replaces the pager's contents.
        adapter = new ViewPagerAdapter(views);
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(0);
        viewPager.setOnPageChangeListener(onPageChangeListener);

        adapter.notifyDataSetChanged();
    }

    /**
     * 添加栏目页面
     *
     * @param index:页面位置
     * @param id:栏目id
     * @param type:栏目类型
     */
    public void addView(int index, String id, String type) {
        // Maps the type string to a page class: "1" news, "2" pictures, "3" default, "4" topic,
        // "5" live, "6" deep; any other value falls back to the default list. mapEntity is keyed
        // by column id, so a duplicate id replaces the earlier entry while views keeps both pages.
        // A null type throws NullPointerException.
        if(type.equals("1")){
            NewListView v1 = new NewListView(getActivity(), id, index, type);
            views.add(v1.createView());
            mapEntity.put(id, v1);
        }else if(type.equals("2")){
            PicListView v2 = new PicListView(getActivity(), id, index, type);
            views.add(v2.createView());
            mapEntity.put(id, v2);
        }else if(type.equals("3")){
            DefaultListView vd = new DefaultListView(getActivity(), id, index, type);
            views.add(vd.createView());
            mapEntity.put(id, vd);
        }else if(type.equals("4")){
            TopicListView vd = new TopicListView(getActivity(), id, index, type);
            views.add(vd.createView());
            mapEntity.put(id, vd);
        }else if(type.equals("5")){
            LiveListView vd = new LiveListView(getActivity(), id, index, type);
            views.add(vd.createView());
            mapEntity.put(id, vd);
        }else if(type.equals("6")){
            DeepListView vd = new DeepListView(getActivity(), id, index, type);
            views.add(vd.createView());
            mapEntity.put(id, vd);
        }else {
            DefaultListView vd = new DefaultListView(getActivity(), id, index, type);
            views.add(vd.createView());
            mapEntity.put(id, vd);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 1 (column edit) rebuilds the tabs and pages; code 203 (login) only rereads the
        // stored user id.
        if (requestCode == 1) {
            initView();
        }
        else if(requestCode == 203){
            UID = SystemConfig.getSharedPreferences(getActivity(),"user_id");
        }
    }
}
