/*
 * Runs a chat-style message screen: it pages a message list from the server into a RecyclerView
 * and lets the user send text, a picked image, a held-to-record audio clip or a recorded video.
 * Media producers (the picker, the recorder, and other screens) do not upload directly. They
 * broadcast a file intent that FileReceiver turns into an upload through CwFileUploadUtil. The
 * upload callback then calls sendMsg, which posts the message and, on success, clears the input,
 * reloads page one and pushes a custom JMessage to a fixed target user. Incoming custom JMessages
 * are converted back into a "content" broadcast that triggers the same reload. The shared state is
 * brokeEntity's list and pageindex. The receiver and the IM client are set up in onCreate and torn
 * down in onDestroy.
 */
package cn.torvenia.app.ui.activity.broke.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.torvenia.app.common.constant.SystemUtils;
import cn.torvenia.app.common.entity.BaseEntity;
import cn.torvenia.app.common.entity.BrokeEntity;
import cn.torvenia.app.common.entity.UploadFileEntity;
import cn.torvenia.app.common.util.CcwbPermissionUtils;
import cn.torvenia.app.common.util.CwFileUploadCallBack;
import cn.torvenia.app.common.util.CwFileUploadUtil;
import cn.torvenia.app.common.util.ImageUtil;
import cn.torvenia.app.common.util.JSONHelper;
import cn.torvenia.app.common.util.LogUtil;
import cn.torvenia.app.common.util.XutilsManage;
import cn.torvenia.app.ui.Manifest;
import cn.torvenia.app.ui.R;
import cn.torvenia.app.ui.activity.broke.ShowImageAcitvity;
import cn.torvenia.app.ui.activity.broke.ShowVideoAcitvity;
import cn.torvenia.app.ui.activity.function.VideoRecordActivity;
import cn.torvenia.app.ui.adapter.broke.BrokeIMRecyclerCallBack;
import cn.torvenia.app.ui.adapter.broke.BrokeRecyclerAdapter;
import cn.torvenia.app.ui.custom.keyboard.KeyboardChangeListener;
import cn.torvenia.app.ui.custom.sound.MP3Recorder;
import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.content.CustomContent;
import cn.jpush.im.android.api.event.MessageEvent;
import cn.jpush.im.android.api.model.UserInfo;
import cn.jpush.im.api.BasicCallback;

import com.elvishew.xlog.XLog;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.lcodecore.tkrefreshlayout.header.progresslayout.ProgressLayout;
import com.liuguangqiang.ipicker.IPicker;

import de.mateware.snacky.Snacky;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * The whole layout is inflated once in onCreate and kept in view, so every widget field below
 * belongs to that single tree; onCreateView only hands it back.
 */
public class BrokeFragment extends Fragment {
    private CcwbPermissionUtils ccwbPermissionUtils;
    private RecyclerView ccwb_common_list;
    private EditText ccwb_ask_broke_foot_content_edit;
    private ImageView ccwb_ask_broke_foot_audio_img;
    private ImageView ccwb_ask_broke_send_audio_img;
    private TextView ccwb_ask_broke_foot_audio_tv;
    private ImageView ccwb_ask_broke_foot_plus_img;
    private TextView ccwb_ask_broke_foot_send_tv;
    private LinearLayout ccwb_ask_broke_foot_layout;
    private LinearLayout ccwb_ask_broke_foot_function_layout;
    private LinearLayout ccwb_ask_broke_foot_function_1_layout;
    private LinearLayout ccwb_ask_broke_foot_function_2_layout;
    private LinearLayout ccwb_ask_broke_foot_function_3_layout;
    private FrameLayout ccwb_ask_broke_content_layout;
    private View ccwb_ask_broke_cover_layout;
    private KeyboardChangeListener keyboardChangeListener = null;
    private TwinklingRefreshLayout ccwb_common_refresh;
    private View view;
    /**
     * Swaps the plus button for the send button while the input holds text, so the footer shows
     * exactly one of the two.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            // Only length is tested: typing "a" shows send, deleting it shows plus again, and a
            // single space already counts as sendable text.
            if (charSequence.toString().length() == 0) {
                ccwb_ask_broke_foot_send_tv.setVisibility(View.GONE);
                ccwb_ask_broke_foot_plus_img.setVisibility(View.VISIBLE);
            } else {
                ccwb_ask_broke_foot_send_tv.setVisibility(View.VISIBLE);
                ccwb_ask_broke_foot_plus_img.setVisibility(View.GONE);
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {
        }
    };
    /**
     * Sends the typed text; with an empty field it only shows an error snackbar and nothing is
     * posted.
     */
    private View.OnClickListener submitClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (ccwb_ask_broke_foot_content_edit.getText().toString().length() == 0) {
                Snacky.builder().setActivty(getActivity())
                        .setText("请输入要发送的消息")
                        .error()
                        .show();
            } else {
                // Type "1" marks a text message in sendMsg and sendCustomJMessage; the empty json
                // argument makes sendMsg skip parsing any upload result.
                sendMsg("1", ccwb_ask_broke_foot_content_edit.getText().toString(), "");
            }
        }
    };
    /**
     * Whether the keyboard opens or closes, the list is scrolled to its last item; the cover view
     * is shown only while the keyboard is up, so tapping outside the input reaches
     * coverClickListener.
     */
    private KeyboardChangeListener.KeyBoardListener keyBoardListener = new KeyboardChangeListener.KeyBoardListener() {
        @Override
        public void onKeyboardChange(boolean isShow, int keyboardHeight) {
            try {
                if (isShow) {
                    // Before the first page has loaded brokeEntity is still null; the exception
                    // that follows is swallowed by the catch, so the cover visibility is not
                    // updated in that case.
                    if (brokeEntity.getData() != null) {
                        ccwb_common_list.scrollToPosition(brokeEntity.getData().size() - 1);
                    }
                    ccwb_ask_broke_cover_layout.setVisibility(View.VISIBLE);
                } else {
                    if (brokeEntity.getData() != null) {
                        ccwb_common_list.scrollToPosition(brokeEntity.getData().size() - 1);
                    }
                    ccwb_ask_broke_cover_layout.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Toggles the function panel. Both branches hide the keyboard, drop focus and return the
     * footer to text mode; they differ in the bottom margin given to the content and cover
     * layouts.
     */
    private View.OnClickListener showFunctionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            if (ccwb_ask_broke_foot_function_layout.getVisibility() == View.VISIBLE) {
                layoutParams.gravity = Gravity.TOP;
                // 50dp is the same bottom margin every "panel closed" path uses, leaving room for
                // the footer bar only.
                layoutParams.setMargins(0, 0, 0, SystemUtils.dip2px(getActivity(), 50.0f));
                InputMethodManager imm = ((InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE));
                //隐藏软键盘
                imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                ccwb_ask_broke_foot_function_layout.setVisibility(View.GONE);
                ccwb_ask_broke_cover_layout.setVisibility(View.GONE);
                ccwb_ask_broke_foot_content_edit.clearFocus();
                ccwb_ask_broke_foot_audio_img.setImageResource(R.mipmap.ccwb_common_audio_icon);
                ccwb_ask_broke_foot_audio_tv.setVisibility(View.GONE);
                ccwb_ask_broke_foot_content_edit.setVisibility(View.VISIBLE);
            } else {
                layoutParams.gravity = Gravity.TOP;
                // The larger 171dp margin keeps the list and cover above the footer plus the
                // opened function panel.
                layoutParams.setMargins(0, 0, 0, SystemUtils.dip2px(getActivity(), 171.0f));
                ccwb_ask_broke_foot_function_layout.setVisibility(View.VISIBLE);
                ccwb_ask_broke_cover_layout.setVisibility(View.VISIBLE);
                ccwb_ask_broke_foot_content_edit.clearFocus();
                InputMethodManager imm = ((InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE));
                //隐藏软键盘
                imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                ccwb_ask_broke_foot_audio_img.setImageResource(R.mipmap.ccwb_common_audio_icon);
                ccwb_ask_broke_foot_audio_tv.setVisibility(View.GONE);
                ccwb_ask_broke_foot_content_edit.setVisibility(View.VISIBLE);
            }
            // One LayoutParams object is given to both views, so cover and content always share
            // the same position and margin.
            ccwb_ask_broke_cover_layout.setLayoutParams(layoutParams);
            ccwb_ask_broke_content_layout.setLayoutParams(layoutParams);
        }
    };
    /**
     * Returns the footer to its closed state, matching the closing branch of
     * showFunctionClickListener: keyboard hidden, panel and cover gone, text input visible.
     */
    private View.OnClickListener coverClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            layoutParams.gravity = Gravity.TOP;
            layoutParams.setMargins(0, 0, 0, SystemUtils.dip2px(getActivity(), 50.0f));
            InputMethodManager imm = ((InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE));
            //隐藏软键盘
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            ccwb_ask_broke_foot_function_layout.setVisibility(View.GONE);
            ccwb_ask_broke_cover_layout.setVisibility(View.GONE);
            ccwb_ask_broke_foot_content_edit.clearFocus();
            ccwb_ask_broke_foot_audio_img.setImageResource(R.mipmap.ccwb_common_audio_icon);
            ccwb_ask_broke_foot_audio_tv.setVisibility(View.GONE);
            ccwb_ask_broke_foot_content_edit.setVisibility(View.VISIBLE);
            ccwb_ask_broke_cover_layout.setLayoutParams(layoutParams);
            ccwb_ask_broke_content_layout.setLayoutParams(layoutParams);
        }
    };
    /**
     * When the input gains focus, the panel closes and voice mode is left, but the keyboard is not
     * hidden because the user is about to type; losing focus changes nothing.
     */
    private View.OnFocusChangeListener onFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                layoutParams.gravity = Gravity.TOP;
                layoutParams.setMargins(0, 0, 0, SystemUtils.dip2px(getActivity(), 50.0f));
                ccwb_ask_broke_foot_function_layout.setVisibility(View.GONE);
                ccwb_ask_broke_cover_layout.setVisibility(View.GONE);
                ccwb_ask_broke_foot_audio_img.setImageResource(R.mipmap.ccwb_common_audio_icon);
                ccwb_ask_broke_foot_audio_tv.setVisibility(View.GONE);
                ccwb_ask_broke_foot_content_edit.setVisibility(View.VISIBLE);
                ccwb_ask_broke_cover_layout.setLayoutParams(layoutParams);
                ccwb_ask_broke_content_layout.setLayoutParams(layoutParams);
            }
        }
    };
    /**
     * The input's visibility is the mode flag. A visible EditText means text mode, so the click
     * switches to the hold-to-talk label and the keyboard icon.
     */
    private View.OnClickListener showAudioClickListener = new View.OnClickListener() { //切换语音与文字输入
        @Override
        public void onClick(View v) {
            if (ccwb_ask_broke_foot_content_edit.getVisibility() == View.VISIBLE) {
                ccwb_ask_broke_foot_audio_img.setImageResource(R.mipmap.ccwb_common_keybord_icon);
                ccwb_ask_broke_foot_audio_tv.setVisibility(View.VISIBLE);
                ccwb_ask_broke_foot_content_edit.setVisibility(View.GONE);
            } else {
                ccwb_ask_broke_foot_audio_img.setImageResource(R.mipmap.ccwb_common_audio_icon);
                ccwb_ask_broke_foot_audio_tv.setVisibility(View.GONE);
                ccwb_ask_broke_foot_content_edit.setVisibility(View.VISIBLE);
            }
            // Whatever the direction of the switch, the panel is collapsed and the keyboard
            // hidden, reusing the 50dp closed layout.
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            layoutParams.gravity = Gravity.TOP;
            layoutParams.setMargins(0, 0, 0, SystemUtils.dip2px(getActivity(), 50.0f));
            InputMethodManager imm = ((InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE));
            //隐藏软键盘
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            ccwb_ask_broke_foot_function_layout.setVisibility(View.GONE);
            ccwb_ask_broke_cover_layout.setVisibility(View.GONE);
            ccwb_ask_broke_foot_content_edit.clearFocus();
            ccwb_ask_broke_cover_layout.setLayoutParams(layoutParams);
            ccwb_ask_broke_content_layout.setLayoutParams(layoutParams);
        }
    };
    /**
     * The first two panel entries both open the single-image picker; the third starts the video
     * recording screen without a request code, and this fragment's onActivityResult does nothing
     * beyond calling super.
     */
    private View.OnClickListener functionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ccwb_ask_broke_foot_function_1_layout:
                    openAppImage();
                    break;
                case R.id.ccwb_ask_broke_foot_function_2_layout:
                    openAppImage();
                    break;
                case R.id.ccwb_ask_broke_foot_function_3_layout:
                    Intent intent1 = new Intent(getActivity(), VideoRecordActivity.class);
                    getActivity().startActivity(intent1);
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Holds the message list on screen. It is replaced wholesale by updateListData and grown at
     * the front by addListData, and it is indexed by the item click callback.
     */
    private BrokeEntity brokeEntity;
    private BrokeRecyclerAdapter brokeRecyclerAdapter;
    /**
     * Created and registered in fileAddIF, unregistered in onDestroy.
     */
    private FileReceiver fileReceiver;
    /**
     * Recreated on every press of the hold-to-talk label; the last instance stays here so the
     * matching release can stop it.
     */
    private MP3Recorder mp3recorder;

    /**
     * File name only, built from the current time to the second; the audio directory prefix is
     * added wherever the path is used.
     */
    private String audio_path = "";
    /**
     * Hold-to-talk on the audio label: pressing starts recording, releasing or cancelling stops it
     * and hands the file on through the file broadcast.
     */
    private View.OnTouchListener onTouch = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            /**
             * 	触屏事件MotionEvent有一个方法getAction()，返回一个整型(Integer)数:

             0(MotionEvent.ACTION_DOWN手指落在屏幕上时回调)
             1(MotionEvent.ACTION_UP手指离开屏幕时回调)
             2(MotionEvent.ACTION_MOVE手指在屏幕上移动的过程中回调)
             */
            if (checkPermission()) {
                // The permission check runs for every touch event; while it fails, onTouch returns
                // false, and a false answer to ACTION_DOWN means the rest of that gesture is not
                // delivered here.
                XLog.e("手势响应:" + motionEvent.getAction());
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    ccwb_ask_broke_send_audio_img.setVisibility(View.VISIBLE);
                    XLog.e("录音开始");
                    // Two recordings started within the same second get the same file name.
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
                    audio_path = sdf.format(new Date()) + ".mp3";
                    mp3recorder = new MP3Recorder("/mnt/sdcard/ccwb/audio/" + audio_path, 8000);
                    mp3recorder.start();
                } else if (motionEvent.getAction() == MotionEvent.ACTION_UP || motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
                    ccwb_ask_broke_send_audio_img.setVisibility(View.GONE);
                    XLog.e("录音结束");
                    if (mp3recorder != null) {
                        mp3recorder.stop();
                        // A recording shorter than one second by the recorder's count only
                        // produces a toast and is not broadcast; returning false ends handling of
                        // this gesture.
                        if (mp3recorder.second < 1) {
                            Toast.makeText(getActivity(), "时间太短，请重新录制", Toast.LENGTH_LONG).show();
                            return false;
                        }
                        // The clip goes through the same broadcast as the other media so
                        // FileReceiver does the upload; the seconds are sent as a String because
                        // the receiver reads them with getStringExtra.
                        Intent intent = new Intent();
                        intent.setAction("cn.torvenia.app.ui.file");
                        intent.putExtra("file_type", "sound");
                        intent.putExtra("file_second", mp3recorder.second + "");
                        intent.putExtra("file_path", "/mnt/sdcard/ccwb/audio/" + audio_path);
                        getActivity().sendBroadcast(intent);
                    }
                }
                // Returning true on ACTION_DOWN keeps the later MOVE and UP events of the gesture
                // coming to this listener.
                return true;
            } else {
                return false;
            }

        }
    };

    /**
     * Pulling down at the top requests the next older page rather than reloading; bottom load-more
     * is switched off in initView.
     */
    private RefreshListenerAdapter refreshListenerAdapter = new RefreshListenerAdapter() {
        @Override
        public void onRefresh(TwinklingRefreshLayout refreshLayout) {
            dataOnLoadMore();
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Inflation and all wiring happen here instead of in onCreateView, so getActivity() must
     * already be attached; the receiver is registered before initView schedules the first load.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflated with a null parent, so layout params declared on the XML root are not applied
        // until the view is added to the container.
        view = getActivity().getLayoutInflater().inflate(R.layout.ccwb_ask_broke_layout, null);
        fileAddIF();
        initView();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return view;
    }


    /**
     * Starts the IM login chain first, then binds widgets, configures the list and the
     * pull-to-refresh header, schedules the first page load and finally attaches all listeners.
     */
    private void initView() {
        initJMessage();
        ccwb_common_refresh = (TwinklingRefreshLayout) view.findViewById(R.id.ccwb_common_refresh);
        ccwb_common_list = (RecyclerView) view.findViewById(R.id.ccwb_common_list);
        ccwb_ask_broke_foot_content_edit = (EditText) view.findViewById(R.id.ccwb_ask_broke_foot_content_edit);
        ccwb_ask_broke_foot_audio_img = (ImageView) view.findViewById(R.id.ccwb_ask_broke_foot_audio_img);
        ccwb_ask_broke_foot_plus_img = (ImageView) view.findViewById(R.id.ccwb_ask_broke_foot_plus_img);
        ccwb_ask_broke_send_audio_img = (ImageView) view.findViewById(R.id.ccwb_ask_broke_send_audio_img);
        ccwb_ask_broke_foot_audio_tv = (TextView) view.findViewById(R.id.ccwb_ask_broke_foot_audio_tv);
        ccwb_ask_broke_foot_send_tv = (TextView) view.findViewById(R.id.ccwb_ask_broke_foot_send_tv);
        ccwb_ask_broke_content_layout = (FrameLayout) view.findViewById(R.id.ccwb_ask_broke_content_layout);
        ccwb_ask_broke_cover_layout = view.findViewById(R.id.ccwb_ask_broke_cover_layout);
        ccwb_ask_broke_foot_layout = (LinearLayout) view.findViewById(R.id.ccwb_ask_broke_foot_layout);
        ccwb_ask_broke_foot_function_layout = (LinearLayout) view.findViewById(R.id.ccwb_ask_broke_foot_function_layout);
        ccwb_ask_broke_foot_function_1_layout = (LinearLayout) view.findViewById(R.id.ccwb_ask_broke_foot_function_1_layout);
        ccwb_ask_broke_foot_function_2_layout = (LinearLayout) view.findViewById(R.id.ccwb_ask_broke_foot_function_2_layout);
        ccwb_ask_broke_foot_function_3_layout = (LinearLayout) view.findViewById(R.id.ccwb_ask_broke_foot_function_3_layout);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        // Lets the layout manager recycle its child views when the RecyclerView is detached.
        linearLayoutManager.setRecycleChildrenOnDetach(true);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        ccwb_common_list.setLayoutManager(linearLayoutManager);
        ccwb_common_list.setItemAnimator(new DefaultItemAnimator());
        ProgressLayout headView = new ProgressLayout(getActivity());
        ccwb_common_refresh.setHeaderView(headView);
        ccwb_common_refresh.setOnRefreshListener(refreshListenerAdapter);
        // Only the pull-down header is used: no load-more, no over-scroll bounce and no floating
        // refresh.
        ccwb_common_refresh.setEnableLoadmore(false);
        ccwb_common_refresh.setEnableOverScroll(false);
        ccwb_common_refresh.setFloatRefresh(false);
        // The first page is requested through the delayed handler about 100ms later, not
        // synchronously.
        setOnRefresh();
        ccwb_ask_broke_foot_audio_img.setOnClickListener(showAudioClickListener);
        ccwb_ask_broke_foot_plus_img.setOnClickListener(showFunctionClickListener);
        ccwb_ask_broke_cover_layout.setOnClickListener(coverClickListener);
        ccwb_ask_broke_foot_content_edit.setOnFocusChangeListener(onFocusChangeListener);
        ccwb_ask_broke_foot_content_edit.addTextChangedListener(textWatcher);
        ccwb_ask_broke_foot_function_1_layout.setOnClickListener(functionClickListener);
        ccwb_ask_broke_foot_function_2_layout.setOnClickListener(functionClickListener);
        ccwb_ask_broke_foot_function_3_layout.setOnClickListener(functionClickListener);
        ccwb_ask_broke_foot_send_tv.setOnClickListener(submitClickListener);
        ccwb_ask_broke_foot_audio_tv.setOnTouchListener(onTouch);
        keyboardChangeListener = new KeyboardChangeListener(getActivity());
        keyboardChangeListener.setKeyBoardListener(keyBoardListener);
    }

    /**
     * Runs only for a non-empty list; an empty first page leaves any earlier adapter in place.
     */
    private void bindListView() {
        if (brokeEntity.getData().size() > 0) {
            // Reverses in place, so the first item the server returned ends up at the bottom. For
            // example, [C, B, A] becomes [A, B, C] and the view is scrolled to C.
            Collections.reverse(brokeEntity.getData());  //数组反转
            hasLoadMoreView = true;
            // A fresh adapter is built on every full reload. This is the only place it is
            // assigned, so it stays null until a non-empty first page arrives.
            brokeRecyclerAdapter = new BrokeRecyclerAdapter(getActivity(), getActivity(), brokeEntity.getData(), brokeIMRecyclerCallBack);
            //设置Adapter
            ccwb_common_list.setAdapter(brokeRecyclerAdapter);
            brokeRecyclerAdapter.notifyDataSetChanged();
            ccwb_common_list.scrollToPosition(brokeEntity.getData().size() - 1);
        }
    }

    /**
     * Builds a list item marked with send type "head" and no other data.
     */
    private BrokeEntity.DataBean createHeadView() {
        BrokeEntity.DataBean brokelistBean = new BrokeEntity.DataBean();
        brokelistBean.setSend_type("head");
        return brokelistBean;
    }

    /**
     * A new CcwbPermissionUtils is made on each call. If audio recording is not granted, the
     * permission prompt is shown and false is returned, so the user has to press again after
     * granting.
     */
    private boolean checkPermission() {
        boolean is_has_permission = false;
        ccwbPermissionUtils = new CcwbPermissionUtils(getActivity());
        if (!ccwbPermissionUtils.checkPermission(ccwbPermissionUtils.CODE_RECORD_AUDIO)) {
            ccwbPermissionUtils.showPermissionView(new String[]{"android.permission.RECORD_AUDIO"}
                    , new Integer[]{ccwbPermissionUtils.CODE_RECORD_AUDIO});
        } else {
            is_has_permission = true;
        }
        return is_has_permission;
    }

    /**
     * Configures the picker for one image without cropping, then opens it. The selection listener
     * is registered afterwards and fires later, when the user picks.
     */
    private void openAppImage() {
        IPicker.setLimit(1);
        IPicker.setCropEnable(false);
        IPicker.open(getActivity());
        IPicker.setOnSelectedListener(new IPicker.OnSelectedListener() {
            @Override
            public void onSelected(List<String> paths) {
                // The picked image is re-encoded at reduced size, bounded by 480 by 800, into a
                // timestamped JPEG in the resources directory.
                String strImgPath = "/mnt/sdcard/ccwb/resources/";
                SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
                String fileName = sdf.format(new Date()) + ".jpg";
                int width = 480, height = 800;
                Bitmap photo = ImageUtil.getSmallBitmap(paths.get(0), width, height);
                if (photo != null) {
                    ImageUtil.savaImage(getActivity(), photo, strImgPath + fileName);
                    // The bitmap is recycled right after saving because only the written file is
                    // used from here on.
                    photo.recycle();
                }
                Intent intent = new Intent();
                intent.setAction("cn.torvenia.app.ui.file");
                intent.putExtra("file_type", "image");
                // If decoding failed, the original picked path is broadcast instead of the reduced
                // copy; only the first path is read, matching the limit of one.
                intent.putExtra("file_path", photo != null ? strImgPath + fileName : paths.get(0));
                getActivity().sendBroadcast(intent);
            }
        });
    }

    /**
     * Built when the fragment is constructed, so it is bound to that thread's looper; message what
     * 1 runs a page-one reload.
     */
    private Handler handlerRefresh = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    updateListData();
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * Posts a runnable that after 100ms sends message 1, so updateListData runs on the handler's
     * thread. It is called at startup, after a successful send and when a "content" broadcast
     * arrives.
     */
    public void setOnRefresh() {
        handlerRefresh.postDelayed(new Runnable() {
            public void run() {
                Message msg = new Message();
                msg.what = 1;
                handlerRefresh.sendMessage(msg);
            }
        }, 100);
    }

    /**
     * Same pattern as handlerRefresh, but message 1 loads the next older page.
     */
    private Handler handlerLoadMore = new Handler() {
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 1:
                    addListData();
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * Called from the pull-to-refresh listener; addListData runs about 100ms later.
     */
    public void dataOnLoadMore() {
        handlerLoadMore.postDelayed(new Runnable() {
            public void run() {
                Message msg = new Message();
                msg.what = 1;
                handlerLoadMore.sendMessage(msg);
            }
        }, 100);
    }

    /**
     * Number of the oldest page loaded so far. It is reset to 1 on reload and raised before each
     * older-page request, then lowered again on an empty page, parse failure or network error. For
     * example, with pages 1 and 2 loaded it is 2; a pull requests 3, and an empty answer puts it
     * back to 2, so the next pull asks for 3 again.
     */
    private int pageindex = 1;
    private boolean hasLoadMoreView = true;
    private boolean isLoadMore = false;

    /**
     * Reloads from page one and replaces brokeEntity with the parsed response before rebinding.
     * The refresh spinner is not stopped here, since only addListData is wired to the pull
     * gesture.
     */
    private void updateListData() {
        pageindex = 1;
        String url = "http://app.example/api/AppBroke/getbrokelist.html";
        RequestParams params = XutilsManage.configRequestParams(url, null, getActivity());
        params.addBodyParameter("cw_page", "" + pageindex);
        XLog.e(params);
        x.http().post(params, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                XLog.json(result);
                try {
                    brokeEntity = JSONHelper.getObject(result, BrokeEntity.class);
                    // A response without data still replaces brokeEntity; the list on screen is
                    // just not rebound.
                    if (brokeEntity.getData() != null) {
                        bindListView();
                    }
                } catch (Exception ex1) {
                    ex1.printStackTrace();
                    XLog.e(ex1.toString());
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                XLog.e(ex.getMessage());
                // On failure the page stays at 1, so older-page loading restarts from page 2.
                pageindex = 1;
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * The most recently fetched older page; reset to null before every request so a failed parse
     * cannot leave an earlier page behind.
     */
    private BrokeEntity addBrokeEntity = null;

    /**
     * Fetches the next older page, merges items whose id is not on screen yet into the front of
     * brokeEntity's list, and keeps the view near the first previously shown item.
     */
    private void addListData() {
        pageindex += 1;
        String url = "http://app.example/api/AppBroke/getbrokelist.html";
        RequestParams params = XutilsManage.configRequestParams(url, null, getActivity());
        params.addBodyParameter("cw_page", "" + pageindex);
        XLog.e(params);
        addBrokeEntity = null;
        x.http().post(params, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                XLog.json(result);
                addBrokeEntity = JSONHelper.getObject(result, BrokeEntity.class);
                // index is the old last position, size minus one. If brokeEntity is null, the
                // exception is ignored and index stays 0.
                int index =0;
                try {
                    index = brokeEntity.getData().size()-1;
                    XLog.e("index:"+index);
                } catch (Exception ex1) {
                }
                try {

                    if (addBrokeEntity.getData().size() > 0) {
                        // De-duplication by id with a nested scan: each new item is compared
                        // against every current item, and only items with zero matches are
                        // inserted.
                        for (int i = 0; i < addBrokeEntity.getData().size(); i++) {
                            int mm = 0;
                            for (int j = 0; j < brokeEntity.getData().size(); j++) {
                                if (addBrokeEntity.getData().get(i).getId().equals(brokeEntity.getData().get(j).getId())) {
                                    mm += 1;
                                    XLog.e("出现次数"+mm);
                                }
                            }
                            if (mm == 0) {
                                // addFirst needs the data list to be a deque-like type. Inserting
                                // in page order reverses the page at the top, matching
                                // bindListView: page [F, E, D] gives [D, E, F, ...old items].
                                brokeEntity.getData().addFirst(addBrokeEntity.getData().get(i));
                            }
                        }
                        brokeRecyclerAdapter.notifyDataSetChanged();
                        //锁定
                        if(index !=0){
                            // Example: 10 old items make index 9; after 5 insertions the size is
                            // 15 and the list scrolls to 15 − 9 = 6, next to the first old item,
                            // now at 5. With exactly one old item, index is 0 and no scroll
                            // happens.
                            int now_index = brokeEntity.getData().size()-index;
                            ccwb_common_list.scrollToPosition(now_index);
                        }

                    } else {
                        // An empty page means nothing older exists: the user is told so and the
                        // page counter is rolled back so the same page is asked for next time.
                        Snacky.builder().setActivty(getActivity())
                                .setText("没有更多数据了....")
                                .info()
                                .show();
                        pageindex -= 1;
                        brokeRecyclerAdapter.notifyDataSetChanged();
                    }

                } catch (Exception e) {
                    XLog.e(e.toString());
                    Snacky.builder().setActivty(getActivity())
                            .setText("没有更多数据了....")
                            .info()
                            .show();
                    pageindex -= 1;
                    if (brokeRecyclerAdapter != null) {
                        brokeRecyclerAdapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // The page was never received, so the counter is rolled back before the connection
                // error is shown.
                pageindex -= 1;
                XLog.e(ex.getMessage());
                Snacky.builder().setActivty(getActivity())
                        .setText("无法链接到服务器，请稍后再试")
                        .error()
                        .show();

            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // onFinished follows success, error and cancel alike, so the pull spinner always
                // stops here.
                ccwb_common_refresh.finishRefreshing();
            }
        });
    }


    /**
     * Bridges finished uploads into sendMsg with an empty text body and the upload response as
     * json; the type comes from CwFileUploadUtil. Upload errors are ignored.
     */
    private CwFileUploadCallBack cwFileUploadCallBack = new CwFileUploadCallBack() {
        @Override
        public void uploadSuccess(String file_path, String json, String type) {
            sendMsg(type, "", json);
        }

        @Override
        public void uploadError(String msg, String json, String type) {

        }
    };

    /**
     * Runs only after the server accepted a message. For text (type "1") the keyboard is left open
     * so the user can keep typing; clearing the field also fires textWatcher, which brings the
     * plus button back.
     */
    private void sendSuccessBind(String type, String content, String json) {
        if (!type.equals("1")) {
            InputMethodManager imm = ((InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE));
            //隐藏软键盘
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
        ccwb_ask_broke_foot_content_edit.setText("");
        // The list is reloaded from page one so the new message appears, and then the IM
        // notification is pushed to the target user.
        setOnRefresh();
        sendCustomJMessage(type, content, json);
    }

    /**
     * Posts a new message of the given type. For uploads, json is the upload response and supplies
     * file id, URL, duration and picture path; for text, json is empty and only content is sent.
     */
    private void sendMsg(String type, String content, String json) {
        UploadFileEntity uploadFileEntity = null;
        if (json.length() != 0) {
            uploadFileEntity = JSONHelper.getObject(json, UploadFileEntity.class);
        }
        // The sender name comes from shared preferences, not from the IM login.
        String user_name = SystemUtils.getSharedPreferences(getActivity(), "ccwb_v5_username");
        String url = "http://app.example/api/AppBroke/addBroke.html";
        RequestParams params = XutilsManage.configRequestParams(url, null, getActivity());
        params.addBodyParameter("cw_type", type);
        params.addBodyParameter("cw_content", content);
        params.addBodyParameter("cw_user_name", user_name);
        if (uploadFileEntity != null) {
            // The image branch reports pic_path_w as the file URL and url as the picture path;
            // every other upload type sends url as the file URL and pic_path as the picture path.
            if (type == CwFileUploadUtil.FILE_TYPE_IMAGE) {
                params.addBodyParameter("cw_file_url", uploadFileEntity.getData().getPic_path_w());
                params.addBodyParameter("cw_file_id", uploadFileEntity.getData().getId());
                params.addBodyParameter("cw_timelength", uploadFileEntity.getData().getTime());
                params.addBodyParameter("cw_video_picpath", uploadFileEntity.getData().getUrl());
            } else {
                params.addBodyParameter("cw_file_url", uploadFileEntity.getData().getUrl());
                params.addBodyParameter("cw_file_id", uploadFileEntity.getData().getId());
                params.addBodyParameter("cw_timelength", uploadFileEntity.getData().getTime());
                params.addBodyParameter("cw_video_picpath", uploadFileEntity.getData().getPic_path());
            }
        }
        XLog.e(params);
        x.http().post(params, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                XLog.json(result);
                try {
                    BaseEntity baseEntity = JSONHelper.getObject(result, BaseEntity.class);
                    // Only a success value of exactly "true" continues; any other answer, a parse
                    // error or a network error leaves the typed text in place and is only logged.
                    if (baseEntity.getSuccess().equals("true")) {
                        sendSuccessBind(type, content, json);
                    }
                } catch (Exception ex1) {
                    ex1.printStackTrace();
                    XLog.e(ex1.toString());
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                XLog.e(ex.getMessage());
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * Registered on the hosting activity with a permission requirement, so only senders holding
     * that permission are delivered. For the fragment's own broadcasts to arrive, the app itself
     * must hold it.
     */
    private void fileAddIF() {
        fileReceiver = new FileReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("cn.torvenia.app.ui.file");
        getActivity().registerReceiver(fileReceiver, filter, Manifest.permission.APP_BROADCAST, null);
    }


    /**
     * Uses index, not position, to look up the item. Type "1" (text) does nothing, "2" shows an
     * image, "3" plays a video, "4" plays audio, and any other type is ignored.
     */
    private BrokeIMRecyclerCallBack brokeIMRecyclerCallBack = new BrokeIMRecyclerCallBack() {
        @Override
        public void onItemClick(int position, int index) {
            if (!brokeEntity.getData().get(index).getType().equals("1")) {
                if (brokeEntity.getData().get(index).getType().equals("2")) {
                    showImage(index);
                } else if (brokeEntity.getData().get(index).getType().equals("3")) {
                    showVideo(index);
                } else if (brokeEntity.getData().get(index).getType().equals("4")) {
                    playAudio(index);
                }
            }
        }
    };

    /**
     * The image screen reads the item's file URL from the "img_path" extra.
     */
    private void showImage(int index) {
        Intent intent = new Intent(getActivity(), ShowImageAcitvity.class);
        intent.putExtra("img_path",brokeEntity.getData().get(index).getFile_url());
        getActivity().startActivity(intent);
    }

    /**
     * The video screen reads the same field from the "path" extra.
     */
    private void showVideo(int index) {
        Intent intent = new Intent(getActivity(), ShowVideoAcitvity.class);
        intent.putExtra("path",brokeEntity.getData().get(index).getFile_url());
        getActivity().startActivity(intent);
    }

    /**
     * At most one player exists; it is replaced on each audio click and released in onDestroy.
     */
    private MediaPlayer mediaPlayer;

    /**
     * Stops and releases any previous player before starting a new one, so clips never overlap.
     * prepare is the synchronous call, so playback starts only after the source is ready.
     */
    private void playAudio(int index) {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.reset();
            mediaPlayer.setDataSource(brokeEntity.getData().get(index).getFile_url());
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (Exception e) {
            // Any setup failure is printed and the player is stopped; it stays in the field until
            // the next play or onDestroy.
            e.printStackTrace();
            mediaPlayer.stop();
        }
    }


    /**
     * Single entry point for all outgoing media: file_type selects the CwFileUploadUtil method,
     * and "content" triggers a list reload instead of an upload.
     */
    private class FileReceiver extends BroadcastReceiver {//广播
        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtil.e("ServiceAction", intent.getAction());
            if (intent.getAction().equals("cn.torvenia.app.ui.file") == true) {
                String file_type = intent.getStringExtra("file_type");
                String file_path = intent.getStringExtra("file_path");
                String second = intent.getStringExtra("file_second");
                try {
                    // An empty path stops processing with an error snackbar. A null path makes
                    // length() throw; the catch only prints it, and processing continues.
                    if (file_path.length() == 0) {
                        Snacky.builder().setActivty(getActivity())
                                .setText("添加异常，请稍候再试")
                                .error()
                                .show();
                        return;
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                // A new upload helper is created per broadcast, each reporting to the shared
                // cwFileUploadCallBack.
                CwFileUploadUtil cwFileUploadUtil = new CwFileUploadUtil(getActivity(), cwFileUploadCallBack);
                if (file_type.equals("video")) { //直接发送视频信息

                    cwFileUploadUtil.doVideoFileUpload(file_path);
                } else if (file_type.equals("sound")) {
                    // The duration string from the recorder travels as a one-element array.
                    cwFileUploadUtil.doSoundFileUpload(file_path, new String[]{second});

                } else if (file_type.equals("image")) { //直接发送图片消息
                    cwFileUploadUtil.doImageFileUpload(file_path);
                }else if (file_type.equals("content")) {
                    XLog.e("已接收回调消息正在刷新消息列表");
                    setOnRefresh();
                } else {
                    // Any unrecognised type falls back to the generic upload.
                    cwFileUploadUtil.doFileUpload(file_path);
                }

            }
        }
    }

    /**
     * Tears down in order: the file receiver, the IM event receiver and the audio player, then
     * super, and last the IM logout.
     */
    @Override
    public void onDestroy() {
        getActivity().unregisterReceiver(fileReceiver);
        JMessageClient.unRegisterEventReceiver(this);
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        super.onDestroy();
        JMessageClient.logout();
    }


    /**
     * Filled only after a successful login. sendCustomJMessage reads its app key, so a send made
     * before login completes finds it null.
     */
    private UserInfo JM_USER_INFO = null;
    private String cw_username = "";
    /**
     * The same password is used for both registration and login.
     */
    private String cw_jm_pwd = "YOUR_JM_PASSWORD"; //默认密码
    private String cw_jm_user_key = "";

    /**
     * The IM account name is the user id stored in shared preferences. Debug mode is on, and after
     * init the register-then-login chain starts.
     */
    private void initJMessage() {
        cw_username = SystemUtils.getSharedPreferences(getActivity(), "ccwb_v5_userid");
        JMessageClient.setDebugMode(true);
        JMessageClient.init(getActivity());
        XLog.e("初始化成功........");
        registerJMessage();
    }

    /**
     * Registration is tried every time. The two listed result codes and the default branch all
     * lead to loginJMessage, so login follows whatever the outcome.
     */
    private void registerJMessage() {
        JMessageClient.register(cw_username, cw_jm_pwd, new BasicCallback() {
            @Override
            public void gotResult(int i, String s) {
                XLog.e(s);
                XLog.e("返回信息:" + i);
                switch (i) {
                    case 0:
                        loginJMessage();
                        break;
                    case 871303:
                        loginJMessage();
                        break;
                    case 898001:
                        loginJMessage();
                        break;
                    default:
                        loginJMessage();
                        break;
                }

            }
        });
    }

    /**
     * Only result 0 moves on to fetching the profile and registering for events; any other result
     * is just logged, leaving the fragment without incoming events.
     */
    private void loginJMessage() {
        JMessageClient.login(cw_username, cw_jm_pwd, new BasicCallback() {
            @Override
            public void gotResult(int i, String s) {
                XLog.e("登录信息:" + s);
                switch (i) {
                    case 0:
                        getJMUserInfo();
                        break;
                }
            }
        });
    }

    /**
     * Reads the logged-in profile and logs its fields, then subscribes this fragment to IM events.
     */
    private void getJMUserInfo() {
        JM_USER_INFO = JMessageClient.getMyInfo();
        XLog.e("登录信息getAppKey:" + JM_USER_INFO.getAppKey());
        XLog.e("登录信息getNickname:" + JM_USER_INFO.getNickname());
        XLog.e("登录信息getUserName:" + JM_USER_INFO.getUserName());
        XLog.e("登录信息getUserID:" + JM_USER_INFO.getUserID());
        bindJMessageRegister();
    }

    /**
     * The fixed user that every outgoing custom message is addressed to.
     */
    private String tatarget_username = "admin";
    private String target_nickname = "晚报君";
    private int JM_CONNECT = 1;

    /**
     * Builds a one-entry map under "content": text is sent as typed, and uploads are wrapped by
     * type, so an image at path p becomes "img[p]". Types outside "1" to "4" leave the map empty.
     */
    private void sendCustomJMessage(String type, String content, String json) {
        UploadFileEntity uploadFileEntity = null;
        if (json.length() != 0) {
            uploadFileEntity = JSONHelper.getObject(json, UploadFileEntity.class);
        }
        Map<String, String> param = new HashMap<>();
        if (type.equals("1")) {
            param.put("content",content);
        } else if (type.equals("2")) {
            param.put("content","img["+uploadFileEntity.getData().getPath()+"]");
        } else if (type.equals("3")) {
              param.put("content","video["+uploadFileEntity.getData().getPath()+"]");
        } else if (type.equals("4")) {
              param.put("content","audio["+uploadFileEntity.getData().getPath()+"]");
        }
        // Creates a single-chat custom message to the fixed target under this user's own app key
        // and sends it without a completion callback.
        cn.jpush.im.android.api.model.Message message = cn.jpush.im.android.api.JMessageClient.createSingleCustomMessage(tatarget_username, JM_USER_INFO.getAppKey(), param);
        JMessageClient.sendMessage(message);
    }

    /**
     * 注册极光监听事件
     */
    private void bindJMessageRegister() {
        // The IM client delivers events to this object's onEventMainThread method.
        JMessageClient.registerEventReceiver(this);
    }

    /**
     * Only custom-content messages are handled. Each one is turned into a "content" file
     * broadcast, so the list reload runs through FileReceiver; other content types are ignored.
     */
    public void onEventMainThread(MessageEvent event) {
        cn.jpush.im.android.api.model.Message msg = event.getMessage();
        switch (msg.getContentType()) {
            case custom:
                CustomContent customContent = (CustomContent) msg.getContent();
                XLog.e("接收的回调消息:" + customContent.toJson());
                Intent intent = new Intent();
                intent.setAction("cn.torvenia.app.ui.file");
                intent.putExtra("file_type", "content");
                intent.putExtra("file_path", "content");
                getActivity().sendBroadcast(intent);
                break;
        }
    }


}
