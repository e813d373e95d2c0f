/*
 * Shows an article page in a WebView with sharing and a collect (favourite) toggle. init reads a
 * serialized article record from the intent, keeps its URL, title, image, subtitle and id, loads
 * the page and asks the server whether this user already collected it. That answer sets is_like
 * and the collect icon. Tapping the icon posts a collect request, and is_like and the icon flip
 * only when the server answers code "200". Page navigation passes through MyWebViewClient, which
 * hands links containing "zixunshi" to another activity and falls back to a download page,
 * checking storage permission first on Android M and later.
 */
package com.zalritor.xiaogu.common.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.zalritor.xiaogu.R;
import com.zalritor.xiaogu.common.base.BaseActivity;
import com.zalritor.xiaogu.common.bean.ZixunListInfo;
import com.zalritor.xiaogu.common.http.HttpUtils;
import com.zalritor.xiaogu.common.http.RequestParams;
import com.zalritor.xiaogu.common.httpcallback.BaseHttpCallBack;
import com.zalritor.xiaogu.common.utils.GsonUtils;
import com.zalritor.xiaogu.common.utils.SPreference;
import com.zalritor.xiaogu.common.utils.ShareUtils;
import com.zalritor.xiaogu.common.utils.ToastUtil;
import com.zalritor.xiaogu.common.utils.TokenUtils;
import com.zalritor.xiaogu.common.utils.ViewInject;

import java.util.List;

import org.json.JSONException;

/**
 * 资讯文章详情页，支持收藏与分享
 *
 */
public class WebViewActivity extends BaseActivity implements View.OnClickListener {
    @ViewInject(R.id.findwebview)
    private WebView mWebView;// 网页主体内容
    @ViewInject(R.id.bt_return)
    private ImageView bt_return;// 返回
    /**
     * Never given a click listener here; onClick only makes it visible after the first step back
     * in the page history.
     */
    @ViewInject(R.id.bt_close)
    private Button bt_close;// 两个按钮场景不同
    /**
     * Local mirror of the server's collect state: set by getLikeStatus, flipped by changeStatus on
     * success, and used to pick which icon to show next.
     */
    private boolean is_like;

    /**
     * Request code that onRequestPermissionsResult matches for the storage permission request.
     */
    public static final int EXTERNAL_STORAGE_REQ_CODE = 10;
    String[] country;
    String[] hurl;
    // 文章数据，用于分享
    private String url;
    /**
     * Copy of the page URL taken in init, sent as "articleUrl" with each collect request.
     */
    private String articleUrl;
    private String title;
    private String picture;
    private String des;
    private String uid;
    @ViewInject(R.id.iv_share)
    private ImageView iv_share;
    @ViewInject(R.id.iv_like)
    private ImageView iv_like;
    @ViewInject(R.id.tv_title)
    private TextView tv_title;
    @ViewInject(R.id.iv_triangle)
    private ImageView iv_triangle;
    @ViewInject(R.id.layout_title)
    private LinearLayout layout_title;
    private PopupWindow popupWindow;
    private String shear;
    private String article_id;

    @Override
    public int getLayoutId() {
        return R.layout.activity_webview;
    }

    @SuppressLint({"JavascriptInterface", "SetJavaScriptEnabled"})
    @Override
    public void init() {

        // 返回下一层
        bt_return.setOnClickListener(this);

        // The caller must pass the article under the "info" extra; every field below is read from
        // it.
        ZixunListInfo.BaseInfo baseInfo = (ZixunListInfo.BaseInfo) getIntent().getSerializableExtra("info");
        // 分享按钮显示隐藏
        iv_share.setVisibility(View.VISIBLE);
        iv_share.setOnClickListener(this);
        iv_like.setOnClickListener(this);

        //数据
        url = baseInfo.getArticleUrl();
        articleUrl = url;
        title = baseInfo.getTitle();
        picture = baseInfo.getArticleImgUrl();
        des = baseInfo.getSubtitle();
        article_id = baseInfo.getArticleId();
        // Read once here and used by changeStatus, while getLikeStatus reads the user id again for
        // its own request.
        uid = SPreference.getId(WebViewActivity.this);

        // 设置标题
        tv_title.setText(title);
        // 设置点击监听
        iv_share.setOnClickListener(this);


        // 初始化WebSettings
        mWebView = (WebView) findViewById(R.id.findwebview);
        mWebView.getSettings().setDefaultTextEncodingName("utf-8"); //设置文本编码
        // 启用javascript
        mWebView.getSettings().setJavaScriptEnabled(true);
        // Alpha 0 makes the WebView background fully transparent, so the layout behind shows until
        // the page paints.
        mWebView.setBackgroundColor(Color.argb(0, 0, 0, 0));// 设置背景色
        mWebView.getSettings()
                .setJavaScriptCanOpenWindowsAutomatically(true);// 设置可以支持window.open()
        mWebView.setWebChromeClient(new WebChromeClient());// 设置setWebChromeClient对象(WebChromeClient辅助WebView处理Javascript的对话框、网站图标、网站标题等)
        mWebView.setWebViewClient(new MyWebViewClient());// 自定义WebviewClient对象(　WebViewClient帮助WebView处理各种通知、请求事件)
        // 系统WebView有一些默认的功能、行为或UI样式。如果使用嵌入式HTML，特别经常嵌入加载需要JS脚本的页面，建议使用WebChromeClient。

        // 加载url链接
        mWebView.loadUrl(url);

        // Runs alongside the page load; until it answers, is_like stays false and the icon stays
        // as the layout sets it.
        getLikeStatus(article_id);
    }

    /**
     * Treats only code "200" as collected; any other code, a parse error or an HTTP failure all
     * set is_like false and show the uncollected icon.
     */
    private void getLikeStatus(String articleId) {
        String url = "https://api.host.example/index.php/article/is_collect";
        String api_token = TokenUtils.getToken("articleis_collect");
        String userId = SPreference.getId(WebViewActivity.this);
        RequestParams params = new RequestParams();
        params.put("api_token", api_token);
        params.put("userId", userId);
        params.put("articleId", articleId);
        HttpUtils.post(url, params, new BaseHttpCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    String code = GsonUtils.getStr(result, "code");
                    if ("200".equals(code)) {
                        is_like = true;
                        iv_like.setImageResource(R.mipmap.icon_collected);

                    } else {
                        is_like = false;
                        iv_like.setImageResource(R.mipmap.icon_collect);

                    }
                } catch (JSONException e) {
                    is_like = false;
                    iv_like.setImageResource(R.mipmap.icon_collect);

                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                is_like = false;
                iv_like.setImageResource(R.mipmap.icon_collect);

            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    /**
     * Finishes the activity; it takes a View so it can serve as a click handler.
     */
    public void close(View v) {
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Steps back through the WebView history before leaving, so the activity finishes only
            // when there is no earlier page.
            case R.id.bt_return:    // 这个按钮场景不同：
                if (mWebView.canGoBack()) {//返回上一页面
                    mWebView.goBack();
                    if (bt_close.getVisibility() == View.GONE) {
                        bt_close.setVisibility(View.VISIBLE);
                    }
                } else {//退出
                    finish();
                }
                break;
            case R.id.iv_share:
                // Sharing needs all four values; if the record lacked any of them, a toast is
                // shown instead.
                if (picture != null && url != null && title != null && des != null) {
                    ShareUtils.showShare(this, title, des, picture, url);
                } else {
                    ToastUtil.showToast("抱歉,此文章暂不可分享...");
                }
                break;
            case R.id.iv_like:
                changeStatus();
                break;
            default:
                break;
        }
    }

    /**
     * The request carries no target state, only the article, user and URL. On a "200" answer the
     * local state flips; e.g. with is_like false the icon becomes collected and is_like becomes
     * true. Any other code or a parse error leaves both unchanged.
     */
    private void changeStatus() {
        String url = "https://api.host.example/index.php/article/collect";
        String api_token = TokenUtils.getToken("articlecollect");

        RequestParams params = new RequestParams();
        params.put("api_token", api_token);
        // The progress dialog is shown while the request is pending and is dismissed on both
        // success and failure.
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
        }

        params.put("articleId", article_id);
        params.put("userId", uid);
        params.put("articleUrl", articleUrl);

        HttpUtils.post(url, params, new BaseHttpCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                try {
                    String code = GsonUtils.getStr(result, "code");
                    if ("200".equals(code)) {
                        if (is_like) {
                            iv_like.setImageResource(R.mipmap.icon_collect);
                        } else {
                            iv_like.setImageResource(R.mipmap.icon_collected);
                        }
                        is_like = !is_like;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(int errorCode, String msg) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
    }

    /**
     * Decides per link whether the WebView loads it itself.
     */
    class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // True tells the WebView not to load the URL. It stays true for "zixunshi" links and
            // for "tel:" links, so tel links are swallowed without any action.
            boolean result = true;
            if (url.contains("zixunshi")) {
                // The outer try absorbs any other Throwable from this branch, so a failure here
                // only means nothing opens.
                try {
                    try {
                        // Queries this app's own launcher activities. If that list is empty,
                        // next() throws, the outer catch absorbs it, and nothing is opened.
                        PackageInfo pi = getPackageManager().getPackageInfo(getPackageName(), 0);
                        Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
                        resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                        resolveIntent.setPackage(pi.packageName);

                        PackageManager pManager = getPackageManager();
                        List<ResolveInfo> apps = pManager.queryIntentActivities(
                                resolveIntent, 0);

                        ResolveInfo ri = apps.iterator().next();
                        if (ri != null) {
                            // The id is the text after the last slash, e.g. a link ending in
                            // "/zixunshi/123" yields uid "123".
                            int lastIndexOf = url.lastIndexOf("/");
                            // Implicit intent by custom action; when no activity handles it,
                            // ActivityNotFoundException leads to the download page below.
                            Intent intent = new Intent("com.yiqidianbo.app.teacherinfo");
                            intent.putExtra("uid", url.substring(lastIndexOf + 1));
                            startActivity(intent);
                        }
                    } catch (PackageManager.NameNotFoundException | ActivityNotFoundException e) {
                        // 没有安装能打开咨询师页面的应用: 打开下载页
                        e.printStackTrace();
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.host.example/download/"));
                        // From Android M on, runtime permission applies, so the storage permission
                        // is checked before leaving for the download page.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            startWithStoragePermission(intent);
                        } else {
                            startActivity(intent);
                        }
                    }
                } catch (Throwable t) {
                }

            } else if (!url.startsWith("tel:")) {
                // For every other link the default WebViewClient returns false, letting the
                // WebView load the page itself.
                result = super.shouldOverrideUrlLoading(view, url);
            }
            return result;
        }
    }

    /**
     * When the permission is missing, it only asks for it and returns; the intent is not started
     * in that call.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void startWithStoragePermission(Intent intent) {
        int storagePermission = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (storagePermission != PackageManager.PERMISSION_GRANTED) {
            requestPermission();
            return;
        }
        startActivity(intent);
    }

    public void requestPermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // If the system says a rationale should be shown, only a toast appears and no
            // permission dialog is requested in this call.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                Toast.makeText(this, "请给我对文件读写的权限", Toast.LENGTH_SHORT).show();
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, EXTERNAL_STORAGE_REQ_CODE);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case EXTERNAL_STORAGE_REQ_CODE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                }
                return;
            }
        }
    }

    private void openApp(String packageName) {
        try {
            PackageInfo pi = getPackageManager().getPackageInfo(packageName, 0);
            Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
            resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            resolveIntent.setPackage(pi.packageName);

            PackageManager pManager = getPackageManager();
            List<ResolveInfo> apps = pManager.queryIntentActivities(resolveIntent, 0);

            ResolveInfo ri = apps.iterator().next();
            if (ri != null) {
                String className = ri.activityInfo.name;

                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                ComponentName cn = new ComponentName(packageName, className);

                intent.setComponent(cn);
                startActivity(intent);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }


}
