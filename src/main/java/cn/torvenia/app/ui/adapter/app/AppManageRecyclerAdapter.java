/*
 * Backs a reorderable list of the user's subscribed apps, each row showing a name and a 48dp icon,
 * with a delete button and a drag handle. The caller's list is edited in place: drag moves swap
 * entries, and a successful server delete removes the entry, deletes its local database row and
 * broadcasts the change. Tapping a row broadcasts an open request for that app and may close the
 * activity stack back to the home screen. Drags start through the supplied OnStartDragListener
 * when the handle is pressed.
 */
package cn.torvenia.app.ui.adapter.app;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.view.MotionEventCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.torvenia.app.common.constant.SystemUtils;
import cn.torvenia.app.common.dao.SubDao;
import cn.torvenia.app.common.entity.RecommendEntity;
import cn.torvenia.app.common.util.JSONHelper;
import cn.torvenia.app.common.util.XutilsManage;
import cn.torvenia.app.ui.R;
import cn.torvenia.app.ui.base.AppManager;
import cn.torvenia.app.ui.custom.recyclerhelp.ItemTouchHelperAdapter;
import cn.torvenia.app.ui.custom.recyclerhelp.ItemTouchHelperViewHolder;
import cn.torvenia.app.ui.custom.recyclerhelp.OnStartDragListener;

import com.elvishew.xlog.XLog;

import de.mateware.snacky.Snacky;

import java.util.Collections;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.image.ImageOptions;
import org.xutils.x;

public class AppManageRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements ItemTouchHelperAdapter {
    private static final int LIST_VIEW = 1;
    private static final int SYS_VIEW = 0;
    private Context context;
    private Activity activity;
    private LayoutInflater mInflater;
    /**
     * Same list object the caller passed in and getList returns, so swaps and removals made here
     * are visible to the caller without copying.
     */
    private List<SubDao> list;
    private ImageOptions imageOptions = null;
    private ImageOptions imageOptions2 = null;
    /**
     * Replaced on every delete; each request keeps its own reference to the dialog it opened.
     */
    private ProgressDialog progressDialog;

    private final OnStartDragListener mDragStartListener;

    public AppManageRecyclerAdapter(Activity activity, Context context, List<SubDao> list, OnStartDragListener dragListener) {
        mDragStartListener = dragListener;
        this.context = context;
        this.activity = activity;
        this.mInflater = LayoutInflater.from(this.context);
        this.list = list;
        // Row icons are decoded at 48dp square, converted to pixels for this screen, with the
        // default image shown both while loading and on failure.
        imageOptions = new ImageOptions.Builder()
                .setImageScaleType(ImageView.ScaleType.FIT_CENTER)
                .setFailureDrawableId(R.mipmap.ccwb_common_default_normal)
                .setLoadingDrawableId(R.mipmap.ccwb_common_default_normal)
                .setSize(SystemUtils.dip2px(this.context, 48), SystemUtils.dip2px(this.context, 48))
                .build();
        imageOptions2 = new ImageOptions.Builder()
                .setImageScaleType(ImageView.ScaleType.FIT_CENTER)
                .setFailureDrawableId(R.mipmap.ccwb_common_default_normal)
                .setLoadingDrawableId(R.mipmap.ccwb_common_default_normal)
                .setSize(SystemUtils.dip2px(this.context, 100), SystemUtils.dip2px(this.context, 100))
                .build();

    }

    public List<SubDao> getList() {
        return list;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ListViewHolder(mInflater.inflate(R.layout.ccwb_appmanage_list_items, parent, false));
    }

    /**
     * Every row reports SYS_VIEW, so onCreateViewHolder always inflates the single list item
     * layout.
     */
    @Override
    public int getItemViewType(int position) {
        return SYS_VIEW;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever creates ListViewHolder.
        final ListViewHolder hd = (ListViewHolder) holder;
        hd.ccwb_appmanage_list_tv_title.setText(list.get(position).getName());
        x.image().bind(hd.ccwb_appmanage_list_img_pic, list.get(position).getPicPath(), imageOptions);
        // The holder is stored as the tag so the shared listener reads the row's position at click
        // time; a position captured here would go stale after drags or deletions.
        hd.ccwb_appmanage_list_layout_del.setTag(hd);
        hd.ccwb_appmanage_list_layout_del.setOnClickListener(delClickListener);
        hd.ccwb_appmanage_list_layout_sort.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (MotionEventCompat.getActionMasked(event) == MotionEvent.ACTION_DOWN) {
                    mDragStartListener.onStartDrag(hd);
                }
                // Returning false leaves the touch unconsumed, so the drag helper and other
                // handlers still see the event.
                return false;
            }
        });
        hd.ccwb_appmanage_list_view.setTag(hd);
        hd.ccwb_appmanage_list_view.setOnClickListener(openAddClickListener);


    }

    private void setProgressDialog() {
        progressDialog = new ProgressDialog(context);
        progressDialog.setTitle("系统提示");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage("正在删除数据，请稍候");
        // Cancelable means the user can dismiss the spinner with back, but the request keeps
        // running and its callbacks still fire.
        progressDialog.setCancelable(true);
    }

    /**
     * Broadcasts an open action with the row's app id and fixed set to false, then, unless the
     * running activity is HomeActivity, closes the back stack down to the home screen.
     */
    private View.OnClickListener openAddClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int index = ((RecyclerView.ViewHolder) v.getTag()).getAdapterPosition();
            Intent intent = new Intent();
            intent.setAction("cn.torvenia.app.ui.opapp");
            intent.putExtra("action", "open");
            intent.putExtra("fixed", "false");
            intent.putExtra("ccwb_v5_cw_app_id", list.get(index).getSubId());
            context.sendBroadcast(intent);

            if (!SystemUtils.getRunningActivityName(activity).equals("HomeActivity")) {
                try {
                    XLog.e(AppManager.getActivityStack().size());
                    for (int i = 0; i < AppManager.getActivityStack().size(); i++) {
                        // An activity is finished only if its name matches neither the host
                        // activity's class name nor HomeActivity; the host itself is finished
                        // after the loop.
                        if (!SystemUtils.getRunningActivityName(AppManager.getActivityStack().get(i)).equals(activity.getClass().getName()) && !SystemUtils.getRunningActivityName(AppManager.getActivityStack().get(i)).equals("HomeActivity")) {
                            AppManager.finishActivity(AppManager.getActivityStack().get(i));
                        }
                    }
                    AppManager.finishActivity(activity);
                } catch (Exception e) {
                    e.printStackTrace();
                    activity.finish();
                }
            }

        }
    };


    private View.OnClickListener delClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int index = ((RecyclerView.ViewHolder) v.getTag()).getAdapterPosition();
            // Both the entry and its index are passed on; the callback later removes the entry by
            // object, not by this index.
            delSubDao(list.get(index), index);
        }
    };

    /**
     * Sends the app id together with the admin flag and city read from shared preferences; any
     * exception while building or starting the request is only printed and no dialog is left open
     * unless show was reached.
     */
    private void delSubDao(SubDao subDao, int index) {
        try {
            setProgressDialog();
            String url = "http://api.newsportal.example/api/AppApi/delUserApp.html";
            RequestParams params = XutilsManage.configRequestParams(url, null, activity);
            params.addBodyParameter("cw_app_id", subDao.getSubId());
            params.addBodyParameter("cw_is_admin", SystemUtils.getSharedPreferences(activity, "ccwb_v5_isadmin"));
            params.addBodyParameter("cw_city", SystemUtils.getSharedPreferences(activity, "city"));
            XLog.e(params.toString());
            // Copied into a final local so this request's callbacks close the dialog it opened,
            // even if another delete replaces the field meanwhile.
            final ProgressDialog dialog = progressDialog;
            dialog.show();
            x.http().post(params, new Callback.CommonCallback<String>() {
                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    XLog.e(ex.toString());
                    Snacky.builder()
                            .setActivty(activity)
                            .setText("无法链接到服务器，请稍后再试")
                            .error()
                            .show();
                }

                @Override
                public void onSuccess(String result) {
                    XLog.e(result);
                    try {
                        RecommendEntity recommendEntity = JSONHelper.getObject(result, RecommendEntity.class);
                        // Success is a string comparison with "true"; any other value, including
                        // "false", shows the server message as a warning and leaves list and
                        // database unchanged.
                        if (recommendEntity.getSuccess().equals("true")) {
                            Snacky.builder()
                                    .setActivty(activity)
                                    .setText(recommendEntity.getMsg())
                                    .success()
                                    .show();

                            // The local record is fetched by subId before the list entry is
                            // removed, so the broadcast and the database delete both use the
                            // stored row.
                            SubDao sd = XutilsManage.getDbManager().selector(SubDao.class).where("subId", "=", subDao.getSubId()).findFirst();
                            // Removal by object equality then a full rebind, so every remaining
                            // row picks up its new position and tags.
                            list.remove(subDao);
                            notifyDataSetChanged();
                            Intent intent = new Intent();
                            intent.setAction("cn.torvenia.app.ui.opapp");
                            intent.putExtra("action", "del");
                            intent.putExtra("ccwb_v5_cw_app_id", sd.getSubId());
                            activity.sendBroadcast(intent);
                            XutilsManage.getDbManager().delete(sd);
                        } else {
                            Snacky.builder()
                                    .setActivty(activity)
                                    .setText(recommendEntity.getMsg())
                                    .warning()
                                    .show();
                        }
                    } catch (Exception e) {
                        // A parse failure or a local database error lands here and is only logged;
                        // the user sees no message.
                        e.printStackTrace();
                        XLog.e(e.toString());
                    }
                }

                @Override
                public void onCancelled(CancelledException cex) {

                }

                @Override
                public void onFinished() {
                    // Runs after both success and error, so the spinner is closed whatever the
                    // outcome.
                    dialog.cancel();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public int getItemCount() {
        return list.size();
    }


    /**
     * Caches the row's views once per holder; onItemSelected and onItemClear paint the row light
     * gray while it is being dragged and transparent afterward.
     */
    public static class ListViewHolder extends RecyclerView.ViewHolder implements ItemTouchHelperViewHolder {
        LinearLayout ccwb_appmanage_list_view;
        ImageView ccwb_appmanage_list_img_pic;
        TextView ccwb_appmanage_list_tv_title;
        FrameLayout ccwb_appmanage_list_layout_del;
        FrameLayout ccwb_appmanage_list_layout_sort;

        public ListViewHolder(View view) {
            super(view);
            ccwb_appmanage_list_view = (LinearLayout) view.findViewById(R.id.ccwb_appmanage_list_view);
            ccwb_appmanage_list_img_pic = (ImageView) view.findViewById(R.id.ccwb_appmanage_list_img_pic);
            ccwb_appmanage_list_tv_title = (TextView) view.findViewById(R.id.ccwb_appmanage_list_tv_title);
            ccwb_appmanage_list_layout_del = (FrameLayout) view.findViewById(R.id.ccwb_appmanage_list_layout_del);
            ccwb_appmanage_list_layout_sort = (FrameLayout) view.findViewById(R.id.ccwb_appmanage_list_layout_sort);
        }

        @Override
        public void onItemSelected() {
            itemView.setBackgroundColor(Color.LTGRAY);
        }

        @Override
        public void onItemClear() {
            itemView.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    @Override
    public void onItemDismiss(int position) {
    }

    /**
     * Swaps the two entries and tells the view to animate the move without rebinding; for example,
     * list [A, B, C] with fromPosition 0 and toPosition 1 becomes [B, A, C]. Returning true
     * accepts the move. The new order exists only in the in-memory list; nothing is sent to the
     * server or database here.
     */
    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        Collections.swap(list, fromPosition, toPosition);
        notifyItemMoved(fromPosition, toPosition);
        XLog.e(fromPosition + "");
        XLog.e(toPosition + "");
        return true;
    }
}
