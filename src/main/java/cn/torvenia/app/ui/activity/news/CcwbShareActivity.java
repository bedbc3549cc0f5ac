/*
 * Shows a share panel whose content is built one of three ways, chosen by the "cw_type" intent
 * extra. For "news" it posts cw_id and cw_type to a share endpoint and parses the reply as a
 * ShareEntity. For "url" it parses the passed cw_json as a ShareEntity. Any other type maps
 * cw_json as a ShareBizEntity into a new ShareEntity and appends a random share_id to the link.
 * Each path then creates shareTools and attaches the one shared click listener to the six share
 * buttons, so the buttons only get that listener once the entity is ready; shareTools is released
 * in onDestroy.
 */
package cn.torvenia.app.ui.activity.news;

import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.torvenia.app.common.constant.SystemUtils;
import cn.torvenia.app.common.entity.ShareBizEntity;
import cn.torvenia.app.common.entity.ShareEntity;
import cn.torvenia.app.common.util.JSONHelper;
import cn.torvenia.app.common.util.StringTool;
import cn.torvenia.app.common.util.XutilsManage;
import cn.torvenia.app.ui.R;
import cn.torvenia.app.ui.base.CustomBaseActivity;
import cn.torvenia.app.ui.base.ShareTools;

import com.elvishew.xlog.XLog;
import com.jude.swipbackhelper.SwipeBackHelper;
import com.umeng.socialize.UMShareAPI;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 分享
 */
public class CcwbShareActivity extends CustomBaseActivity {
    /**
     * 变量定义
     */
    private String cw_id = "";
    /**
     * Chooses the build path in initView; it must be present in the launching intent, because
     * equals is called on it directly.
     */
    private String cw_type = "";
    /**
     * Read only by the "url" and biz paths; the "news" path gets its data from the server instead.
     */
    private String cw_json = "";
    private ProgressDialog progressDialog;
    /**
     * Set by whichever path initView takes; read later by bindShare and copyShare, so it must be
     * assigned before either runs.
     */
    private ShareEntity shareEntity;
    /**
     * These package names are checked before handing a share to shareTools, so a missing app gets
     * a toast instead of a failed share.
     */
    private final String PACKAGE_NAME_WX = "com.tencent.mm";
    private final String PACKAGE_NAME_QQ = "com.tencent.mobileqq";
    private final String PACKAGE_NAME_SINA = "com.sina.weibo";

    /**
     * 获取分享工具   用于分享
     */
    private ShareTools shareTools;

    /**
     * Every view field below stays null until x.view().inject runs in initView.
     */
    @ViewInject(R.id.ccwb_common_dialog_layout_bg)//dialog背景区域
    private FrameLayout ccwb_common_dialog_layout_bg;
    @ViewInject(R.id.ccwb_share_layout_weibo)
    private LinearLayout ccwb_share_layout_weibo;
    @ViewInject(R.id.ccwb_share_layout_qq)
    private LinearLayout ccwb_share_layout_qq;
    @ViewInject(R.id.ccwb_share_layout_qqzone)
    private LinearLayout ccwb_share_layout_qqzone;
    @ViewInject(R.id.ccwb_share_layout_wxfriend)
    private LinearLayout ccwb_share_layout_wxfriend;
    @ViewInject(R.id.ccwb_share_layout_wx)
    private LinearLayout ccwb_share_layout_wx;
    @ViewInject(R.id.ccwb_share_layout_copy)
    private LinearLayout ccwb_share_layout_copy;


    /**
     * 分享图标的点击事件
     */
    private View.OnClickListener shareClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                // Per the case comments, the wxfriend layout goes to the Moments method and the wx
                // layout goes to the friend-chat method.
                switch (v.getId()){
                    case R.id.ccwb_share_layout_wxfriend:
                    // 朋友圈
                    ShareWx();
                    break;

                    case R.id.ccwb_share_layout_wx:
                    // 微信好友
                    ShareWxFriend();
                    break;

                    case R.id.ccwb_share_layout_weibo:
                    // 微博
                    ShareWeiBo();
                    break;

                    case R.id.ccwb_share_layout_qq:
                    // qq
                    ShareQQ();
                    break;

                    case R.id.ccwb_share_layout_qqzone:
                    // qq 空间
                    ShareQQZone();
                    break;

                    case R.id.ccwb_share_layout_copy:
                    // 复制链接
                    copyShare();
                    break;

                    case R.id.ccwb_common_dialog_layout_bg:
                break;
                }
            } catch (Exception e) {
                // An exception thrown by any share call is caught here and shown as a toast; the
                // panel stays open.
                e.printStackTrace();
                Toast.makeText(CcwbShareActivity.this,"分享出现错误，请稍候再试",Toast.LENGTH_LONG).show();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ccwb_show_share);
        // Passing 0,0 turns off the open transition, so the panel appears at once over the
        // previous screen.
        this.overridePendingTransition(0,0);
        //禁止滑动
        SwipeBackHelper.getCurrentPage(this).setSwipeBackEnable(false);
        // Must run after setContentView, because injection looks up the views in the layout that
        // was just set.
        initView();
    }

    /**
     * 初始化界面
     */
    private void initView() {
        // xUtils注入
        x.view().inject(this);
        //初始化数据
        cw_id = getIntent().getStringExtra("id");
        cw_type = getIntent().getStringExtra("cw_type");
        cw_json = getIntent().getStringExtra("cw_json");
        //设置加载进度条
        setProgressDialog();
        //网络加载分享
        if (cw_type.equals("news")){
            // Only this path is asynchronous; the buttons get their listener later, in bindShare,
            // after the server replies.
            getShareInfo();
        }else if (cw_type.equals("url")) {
            getShareUrlInfo();
        }else {
            bindBizShare();
        }
    }

    /**
     * 从传入的json解析分享信息
     */
    private void getShareUrlInfo() {

        // cw_json must already hold a complete ShareEntity; unlike bindShare, id and type are not
        // overwritten here.
        shareEntity = JSONHelper.getObject(cw_json, ShareEntity.class);
        shareTools = new ShareTools(CcwbShareActivity.this,shareEntity);
        /**
         * 添加监听事件
         */
        ccwb_share_layout_wxfriend.setOnClickListener(shareClickListener);
        ccwb_share_layout_wx.setOnClickListener(shareClickListener);
        ccwb_share_layout_weibo.setOnClickListener(shareClickListener);
        ccwb_share_layout_qq.setOnClickListener(shareClickListener);
        ccwb_share_layout_qqzone.setOnClickListener(shareClickListener);
        ccwb_share_layout_copy.setOnClickListener(shareClickListener);
    }


    /**
     * 绑定biz分享
     */
    private void bindBizShare() {

        // The biz JSON carries only id, picture, link, title and summary; a ShareEntity is
        // assembled from these below.
        ShareBizEntity shareBizEntity = JSONHelper.getObject(cw_json, ShareBizEntity.class);
        //绑定数据 完后一个分享的返回
        shareEntity = new ShareEntity();
        ShareEntity.DataBean dataBean = new ShareEntity.DataBean();
        dataBean.setApp_share_type("biz");//必传biz类型的id
        dataBean.setId(shareBizEntity.getId());//业务id
        dataBean.setShare_pic_path(shareBizEntity.getShare_pic_path());
        // 设置吧share_id
        String share_id = StringTool.getRandom(16);
        // A 16-character random token, lowercased, that tags this particular share in the link it
        // produces.
        dataBean.setShare_id(share_id.toLowerCase());
        // 设置分享链接   需要带上？
        String share_url = shareBizEntity.getShare_url();

        if (share_url != null && share_url.contains("?")){
            share_url = shareBizEntity.getShare_url()+"&share_id="+dataBean.getShare_id();
        }else {
            share_url = shareBizEntity.getShare_url()+"?share_id="+dataBean.getShare_id();
        }

        dataBean.setShare_url(share_url);
        dataBean.setTitle(shareBizEntity.getTitle());

        // An empty summary falls back to the title; a title "Show" with summary "" is shared with
        // summary "Show".
        if (shareBizEntity.getSummary().length()==0){
            dataBean.setSummary(shareBizEntity.getTitle());
        }else {
            dataBean.setSummary(shareBizEntity.getSummary());
        }
        shareEntity.setData(dataBean);
        shareTools = new ShareTools(this,shareEntity);

        /**
         * 添加监听事件
         */
        ccwb_share_layout_wxfriend.setOnClickListener(shareClickListener);
        ccwb_share_layout_wx.setOnClickListener(shareClickListener);
        ccwb_share_layout_weibo.setOnClickListener(shareClickListener);
        ccwb_share_layout_qq.setOnClickListener(shareClickListener);
        ccwb_share_layout_qqzone.setOnClickListener(shareClickListener);
        ccwb_share_layout_copy.setOnClickListener(shareClickListener);
    }

    /**
     * 绑定数据和分享工具
     */
    private void bindShare() {
        //绑定cw_Id,和分享的类型
        shareEntity.getData().setId(cw_id);
        // Replaces the server's id and type with the intent's cw_id and cw_type before ShareTools
        // sees the entity.
        shareEntity.getData().setApp_share_type(cw_type);

        shareTools = new ShareTools(CcwbShareActivity.this,shareEntity);

        /**
         * 添加监听事件
         */
        ccwb_share_layout_wxfriend.setOnClickListener(shareClickListener);
        ccwb_share_layout_wx.setOnClickListener(shareClickListener);
        ccwb_share_layout_weibo.setOnClickListener(shareClickListener);
        ccwb_share_layout_qq.setOnClickListener(shareClickListener);
        ccwb_share_layout_qqzone.setOnClickListener(shareClickListener);
        ccwb_share_layout_copy.setOnClickListener(shareClickListener);
    }


    /**
     * 微信朋友圈
     */
    private void ShareWx() {
        // Moments and friend sharing both rely on this same WeChat install check.
        boolean b = SystemUtils.isAvilible(this,PACKAGE_NAME_WX);
        if (b){
            shareTools.ShareWx();
        }else {
            Toast.makeText(this,"分享异常，请安装最新版本微信",Toast.LENGTH_SHORT).show();
        }

    }
    /**
     * 微信好友
     */
    private void ShareWxFriend() {
        boolean b = SystemUtils.isAvilible(this,PACKAGE_NAME_WX);

        if (b){
            shareTools.ShareWxFriend();
        }else {
            Toast.makeText(this,"分享异常，请安装最新版本微信",Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 分享微博
     */
    private void ShareWeiBo() {
        boolean b = SystemUtils.isAvilible(this,PACKAGE_NAME_SINA);

        if (b){
            shareTools.ShareWeiBo();
        }else {
            Toast.makeText(this,"分享异常，请安装最新版本微博",Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 分享qq
     */
    private void ShareQQ() {
        boolean b = SystemUtils.isAvilible(this,PACKAGE_NAME_QQ);

        if (b){
            shareTools.ShareQQ();
        }else {
            Toast.makeText(this,"分享异常，请安装最新版本QQ",Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * 分享qqZone
     */
    private void ShareQQZone() {
        // QQ Zone uses the QQ package check, since both shares go through the QQ app.
        boolean b = SystemUtils.isAvilible(this,PACKAGE_NAME_QQ);

        if (b){
            shareTools.ShareQQZone();
        }else {
            Toast.makeText(this,"分享异常，请安装最新版本QQ",Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * copy分享链接
     */
    private void copyShare() {
        ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);

        // Copies only the link; in the biz path this is the URL that already carries the appended
        // share_id.
        ClipData clipData = ClipData.newPlainText("text", shareEntity.getData().getShare_url());
        cm.setPrimaryClip(clipData);

        Toast.makeText(CcwbShareActivity.this,"复制成功，可以发给朋友们了。",Toast.LENGTH_LONG).show();
    }

    /**
     * 分享结果的回调
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Passes the result on to the share SDK so that it can finish the share flow that
        // ShareTools started.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 设置加载进度条
     */
    private void setProgressDialog() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("系统提示");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage("正在获取信息，请稍候");
        // The dialog cannot be dismissed while the request is pending; only onError or onFinished
        // closes it.
        progressDialog.setCancelable(false);
    }

    /**
     * 通过链接获取信息
     */
    private void getShareInfo() {
        // The request is built through XutilsManage; cw_id and cw_type are added as form body
        // fields below.
        RequestParams param = XutilsManage.configRequestParams("http://api.example/api/AppApi/newsShare.html",null,this);

        //添加参数 网址id
        param.addBodyParameter("cw_id",cw_id);
        param.addBodyParameter("cw_type",cw_type);

        XLog.e(param);
        // Shown just before the post is sent; onFinished cancels it whatever the outcome.
        progressDialog.show();
        x.http().post(param, new Callback.CommonCallback<String>() {
            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                XLog.e(ex.toString());
                // With no entity there is nothing to share, so the activity closes after telling
                // the user.
                progressDialog.cancel();

                Toast.makeText(CcwbShareActivity.this, "无法链接到服务器，请稍后再试", Toast.LENGTH_SHORT).show();
                CcwbShareActivity.this.finish();
            }
            @Override
            public void onFinished() {
                progressDialog.cancel();
            }
            @Override
            public void onSuccess(String result) {
                XLog.e(result);
                try {
                    shareEntity = JSONHelper.getObject(result, ShareEntity.class);
                    // Compares the success field as the string "true"; on any other value the
                    // server's msg is shown and the panel closes.
                    if (shareEntity.getSuccess().equals("true")) {
                        //采用通用事件监听
                        bindShare();
                    } else {
                        Toast.makeText(CcwbShareActivity.this, shareEntity.getMsg(), Toast.LENGTH_SHORT).show();
                        CcwbShareActivity.this.finish();
                    }
                } catch (Exception e) {
                    // Covers unparsable JSON or a missing success field, which makes the equals
                    // call throw; both close the panel.
                    e.printStackTrace();
                    XLog.e("error", e.toString());
                    Toast.makeText(CcwbShareActivity.this, "分享异常，请稍候再试", Toast.LENGTH_SHORT).show();
                    CcwbShareActivity.this.finish();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // shareTools is null if the panel closes before any path has built it, for example after a
        // failed news request.
        if (shareTools!=null){
            shareTools.onDestroy();
        }
        super.onDestroy();
    }
}
