/*
 * Displays an image, passed in the "imageUrl" extra, inside a zoomable WebView with a back icon
 * that finishes the activity. The initial zoom is chosen from the display width, so wider screens
 * start more zoomed in. When the extra is empty or absent, a fixed about page loads instead.
 */
package com.zalritor.xiaogu.common.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;

import com.zalritor.xiaogu.R;
import com.zalritor.xiaogu.common.base.BaseActivity;
import com.zalritor.xiaogu.common.utils.ViewInject;

/**
 * 这个Activity用来查看大图，配合WebView使用,所以取名为WebViewShowImageActivity
 *
 */
public class WebViewShowImageActivity extends BaseActivity {
    @ViewInject(R.id.webview)
    @SuppressLint({"JavascriptInterface", "SetJavaScriptEnabled"})
    private WebView mWebView;// 网页主体内容


    @ViewInject(R.id.iv_webview_back)
    private ImageView iv_webview_back;

    private String url;// 图片URL


    @Override
    public int getLayoutId() {
        return R.layout.activity_webview_showimage;
    }

    @Override
    public void init() {
        // 获取URL
        url = getIntent().getStringExtra("imageUrl");

        // 设置返回按钮点击事件
        iv_webview_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 关闭当前页面
                finish();
            }
        });

        // 初始化WebSettings
        mWebView.getSettings().setDefaultTextEncodingName("utf-8"); 	//设置文本编码
        // 启用javascript
        mWebView.getSettings().setJavaScriptEnabled(true);

        // NARROW_COLUMNS asks the WebView to fit columns to the screen width where it can.
        mWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);//设置页面自适应

        mWebView.setBackgroundColor(Color.argb(0, 0, 0, 0));// 设置背景色
        mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);// 设置可以支持window.open()
        // Pinch zoom is allowed so the user can enlarge the image past the initial scale.
        mWebView.getSettings().setSupportZoom(true);//设置支持缩放
        mWebView.setWebChromeClient(new WebChromeClient());// 设置setWebChromeClient对象(WebChromeClient辅助WebView处理Javascript的对话框、网站图标、网站标题等)

        // TextUtils.isEmpty covers both a missing extra (null) and an empty string.
        if (!TextUtils.isEmpty(url)) {
            // 加载url链接
            /*
			 * 只进行图片显示适配功能
			 */
            WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            // Width is in pixels. The thresholds below pick a percentage scale, e.g. 720 gives
            // 170%, 480 gives 130%, and exactly 300 falls through to 100% since each test is
            // strictly greater.
            int width = wm.getDefaultDisplay().getWidth();
            if (width > 650) {
                mWebView.setInitialScale(170);
            } else if (width > 520) {
                mWebView.setInitialScale(150);
            } else if (width > 450) {
                mWebView.setInitialScale(130);
            } else if (width > 300) {
                mWebView.setInitialScale(120);
            } else {
                mWebView.setInitialScale(100);
            }
            mWebView.loadUrl(url);//这个图片URL可以网络图片也可以是本地图片路径
        } else {
            // Without an image URL, a fixed about page is shown so the screen is never blank.
            mWebView.loadUrl("http://web.host.example/about.html");
        }

    }
}
