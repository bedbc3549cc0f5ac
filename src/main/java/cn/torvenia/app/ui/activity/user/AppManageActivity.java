/*
 * Shows the user's own subscription entries (every local SubDao row whose type is not "sys") in a
 * list whose rows can be dragged to reorder them, and saves the new order. bindView loads the rows
 * from the local database and wires the adapter and drag helper. The first drag sets isChange and
 * reveals the title-bar button. A tap on that button either just closes the screen or posts the
 * new order to the server through changeList. Only when the server accepts it does changeDao write
 * the same sort indexes locally, after which the screen broadcasts the change and finishes.
 */
package cn.torvenia.app.ui.activity.user;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.torvenia.app.common.dao.SubDao;
import cn.torvenia.app.common.entity.AppManageEntity;
import cn.torvenia.app.common.util.JSONHelper;
import cn.torvenia.app.common.util.XutilsManage;
import cn.torvenia.app.ui.R;
import cn.torvenia.app.ui.adapter.app.AppManageRecyclerAdapter;
import cn.torvenia.app.ui.base.CustomBaseActivity;
import cn.torvenia.app.ui.custom.recyclerhelp.OnStartDragListener;
import cn.torvenia.app.ui.custom.recyclerhelp.SimpleItemTouchHelperCallback;

import com.elvishew.xlog.XLog;

import de.mateware.snacky.Snacky;

import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * Also acts as the adapter's drag starter: the adapter receives this activity as its
 * OnStartDragListener, so every drag passes through onStartDrag and marks the order as changed.
 */
public class AppManageActivity extends CustomBaseActivity implements OnStartDragListener {
    //==============================控件定义===========================================
    @ViewInject(R.id.common_layout_load)
    private FrameLayout common_layout_load;
    @ViewInject(R.id.common_layout_failure)
    private FrameLayout common_layout_failure;
    @ViewInject(R.id.ccwb_common_title_bar_tv_title)
    private TextView ccwb_common_title_bar_tv_title;
    @ViewInject(R.id.ccwb_common_title_bar_layout_right)
    private LinearLayout ccwb_common_title_bar_layout_right;
    @ViewInject(R.id.ccwb_common_title_bar_tv_right)
    private TextView ccwb_common_title_bar_tv_right;
    @ViewInject(R.id.ccwb_common_list)
    private RecyclerView ccwb_common_list;
    //===========================基础变量定义====================================
    private List<SubDao> subDaoList;
    private AppManageRecyclerAdapter adapter;
    /**
     * Stays false until the first drag, so the title-bar button closes the screen without any
     * network call when nothing was moved.
     */
    private boolean isChange = false;
    private ProgressDialog progressDialog;
    /**
     * Built in bindView; onStartDrag relies on it, so no drag can start before bindView has run.
     */
    private ItemTouchHelper itemTouchHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ccwb_appmanage_list);
        initView();
    }

    private void initView() {
        // Must run before any of the injected views is touched, otherwise the @ViewInject fields
        // are still null.
        x.view().inject(this);
        ccwb_common_title_bar_tv_title.setText("订阅管理");
        setProgressDialog();
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setRecycleChildrenOnDetach(true);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        // Keeps at most 3 spare row views of view type 0 in the recycler pool.
        ccwb_common_list.getRecycledViewPool().setMaxRecycledViews(0, 3);
        ccwb_common_list.setLayoutManager(linearLayoutManager);
        // The loading layout shows only while bindView runs; bindView is synchronous and hides it
        // again on success or on failure.
        setLoading(true);
        setFailure(false);
        ccwb_common_title_bar_layout_right.setOnClickListener(changeClickListener);
        bindView();
    }

    /**
     * 绑定列表项
     */
    private void bindView() {
        try {
            // Picks up every row except those typed "sys", ordered by sortIndex; this same list
            // object is handed to the adapter and later read back by changeList and changeDao.
            subDaoList = XutilsManage.getDbManager().selector(SubDao.class)
                    .where("type", "<>", "sys")
                    .orderBy("sortIndex", false)
                    .findAll();
            // The activity is passed several times: as the context and as the drag listener, among
            // others.
            adapter = new AppManageRecyclerAdapter(this, this, subDaoList,this);
            ItemTouchHelper.Callback callback = new SimpleItemTouchHelperCallback(adapter);
            itemTouchHelper = new ItemTouchHelper(callback);
            // The touch callback wraps the adapter, so moves made by the helper are reported to
            // the adapter.
            itemTouchHelper.attachToRecyclerView(ccwb_common_list);
            ccwb_common_list.setAdapter(adapter);
            setLoading(false);
            setFailure(false);
        } catch (Exception ex) {
            setLoading(false);
            setFailure(true);
            ex.printStackTrace();
        }
    }

    /**
     * 进度条
     *
     */
    private void setProgressDialog() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("系统提示");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);// 样式
        progressDialog.setMessage("正在保存变更数据，请稍候");
        progressDialog.setCancelable(true);
    }

    private View.OnClickListener changeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Without a drag there is nothing to save, so the button only closes the screen.
            if (isChange) {
                changeList();
           } else {
                finish();
            }
        }
    };
    /**
     * Sends the current order of subDaoList to the server as a JSON array string in the body field
     * "cw_appList"; local rows stay untouched until the server reports success.
     */
    private void changeList() {
        progressDialog.show();
        try{
            String json = "";
            json+="[";
            // The system rows are fetched only to be counted, because user rows are numbered after
            // them.
            List<SubDao> slist = XutilsManage.getDbManager().selector(SubDao.class)
                    .where("type", "=", "sys")
                    .orderBy("sortIndex", false)
                    .findAll();
            for(int i=0;i<subDaoList.size();i++){
                // User rows start after the system rows: with 2 "sys" rows and 3 user rows, the
                // indexes sent are 2, 3 and 4.
                int sort_index=slist.size()+i;
                json+="{";
                json+="\"id\":\""+subDaoList.get(i).getSubId()+"\",";
                json+="\"sort_index\":\""+sort_index+"\"";
                // Only the last object omits the trailing comma. For two rows the result is
                // [{"id":"a","sort_index":"2"},{"id":"b","sort_index":"3"}], with the index
                // written as a quoted string; an empty list gives "[]".
                if(i!=subDaoList.size()-1){
                    json+="},";
                }else{
                    json+="}";
                }
            }
            json+="]";
            XLog.e(json);
            String url = "http://apps.portal.example/api/AppApi/updateAppSortIndex.html";
            RequestParams params = XutilsManage.configRequestParams(url, null, this);
            params.addBodyParameter("cw_appList", json);
            XLog.e(url);
            x.http().post(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    XLog.e(result);
                    try {
                        AppManageEntity addSubEntity = JSONHelper.getObject(result, AppManageEntity.class);
                        // The reply's success field is compared as the text "true", not as a
                        // boolean.
                        if (addSubEntity.getSuccess().equals("true")) {
                            // Local sort indexes are written only after the server has accepted
                            // the order, so the local table and the server agree.
                            changeDao();
                            Intent intent = new Intent();
                            // Tells other listeners that the app order changed; the app id extra
                            // is sent empty.
                            intent.setAction("cn.torvenia.app.ui.opapp");
                            intent.putExtra("action", "change");
                            intent.putExtra("ccwb_v5_cw_app_id","");
                            sendBroadcast(intent);
                            finish();
                        } else {
                            Snacky.builder().setActivty(AppManageActivity.this).setText(addSubEntity.getMsg()).error().show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        XLog.e(e.toString());
                        Snacky.builder().setActivty(AppManageActivity.this).setText("保存失败，请稍后再试").error().show();
                    }
                    // Reached on both the accepted and the rejected path, so the spinner is always
                    // dismissed once a reply has been parsed or has failed to parse.
                    progressDialog.cancel();
                }
                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    XLog.e(ex.toString());
                    Snacky.builder().setActivty(AppManageActivity.this).setText("无法链接到服务器，请稍后再试").error().show();
                    progressDialog.cancel();
                }
                @Override
                public void onCancelled(Callback.CancelledException cex) {

                }
                @Override
                public void onFinished() {

                }
            });
        }catch (Exception ex){
            ex.printStackTrace();
        }

    }

    /**
     * Writes to the database the same indexes that changeList sent, count of "sys" rows plus
     * position, and saves each row with saveOrUpdate.
     */
    private void changeDao(){
        try{
            List<SubDao> slist = XutilsManage.getDbManager().selector(SubDao.class)
                    .where("type", "=", "sys")
                    .findAll();
            for (int i=0;i<subDaoList.size();i++){
                SubDao subDao=subDaoList.get(i);
                // Must use the same formula as changeList, or the local order would differ from
                // the order stored on the server.
                subDao.setSortIndex(slist.size()+i);
                XutilsManage.getDbManager().saveOrUpdate(subDao);
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Shows the loading layout while loading and hides it completely with GONE otherwise.
     */
    public void setLoading(boolean isload) {
        if (isload) {
            common_layout_load.setVisibility(View.VISIBLE);
        } else {
            common_layout_load.setVisibility(View.GONE);
        }
    }

    public void setFailure(boolean isFailure) {
        if (isFailure) {
            common_layout_failure.setVisibility(View.VISIBLE);
        } else {
            common_layout_failure.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (isChange) {
                    showDialog();

                }
                finish();
                break;
        }
        // Returning false leaves every key, back included, unconsumed by this method.
        return false;
    }

    /**
     * Only clears isChange.
     */
    private void showDialog() {
        isChange = false;
    }

    private void saveChange() {
        subDaoList = adapter.getList();

    }
    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
        itemTouchHelper.startDrag(viewHolder);
        // The first drag marks the list as changed and reveals the title-bar button that saves the
        // order.
        isChange = true;
        ccwb_common_title_bar_layout_right.setVisibility(View.VISIBLE);
        XLog.e("onStartDrag");
    }
}
