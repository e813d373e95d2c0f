/*
 * Shows an about page in a WebView with a back icon that finishes the activity. The page address
 * is picked from MyApplication's isTeacher flag, giving a teacher version or a student version.
 * JavaScript and window.open are enabled and the background is transparent before the page is
 * loaded.
 */
package com.zalritor.xiaogu.common.activities;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalritor.xiaogu.R;
import com.zalritor.xiaogu.common.MyApplication;
import com.zalritor.xiaogu.common.base.BaseActivity;
import com.zalritor.xiaogu.common.utils.ViewInject;

/**
 * 关于页面，按老师或学生身份加载
 *
 */
public class WebViewShowInfoActivity extends BaseActivity {
    @ViewInject(R.id.findwebview)
    @SuppressLint({"JavascriptInterface", "SetJavaScriptEnabled"})
    private WebView mWebView;// 网页主体内容

    @ViewInject(R.id.iv_mycourse_back)
    private ImageView iv_mycourse_back;

    @ViewInject(R.id.tv_title)
    private TextView tv_title;

    private String url;// 网页URL

    @Override
    public int getLayoutId() {
        return R.layout.activity_webview_showinfo;
    }

    @Override
    public void init() {
        // 设置后退按钮点击事件
        iv_mycourse_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 关闭当前页面
                finish();
            }
        });
        //根据老师和学生加载地址
        if (MyApplication.getInstance().isTeacher()){
            // The role is checked once per init, so a role change later does not reload this page.
            url = "http://web.host.example/aboutT.html";
        }else {
            url = "http://web.host.example/aboutS.html";
        }

		/*
		 * 因为要使用Javascript所以需要这几个处理
		 */
        // 初始化WebSettings
        mWebView = (WebView) findViewById(R.id.findwebview);
        mWebView.getSettings().setDefaultTextEncodingName("utf-8"); //设置文本编码
        // 启用javascript
        mWebView.getSettings().setJavaScriptEnabled(true);

        // Alpha 0 makes the WebView background fully transparent until the page draws.
        mWebView.setBackgroundColor(Color.argb(0, 0, 0, 0));// 设置背景色
        mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);// 设置可以支持window.open()
        mWebView.setWebChromeClient(new WebChromeClient());// 设置setWebChromeClient对象(WebChromeClient辅助WebView处理Javascript的对话框、网站图标、网站标题等)

        // 加载url链接
        mWebView.loadUrl(url);

    }
}
