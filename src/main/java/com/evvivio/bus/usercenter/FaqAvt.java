/*
 * Shows the bundled FAQ page in a WebView with JavaScript on, below a top bar with a back button
 * and title.
 */
package com.evvivio.bus.usercenter;

import android.os.Bundle;
import android.webkit.WebView;

import com.evvivio.bus.BaseActivity;
import com.evvivio.bus.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

public class FaqAvt extends BaseActivity {

    @ViewInject(R.id.webview)
    WebView webview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.faq);
        ViewUtils.inject(this);
        showTopLeftBtn(0, 0);
        showTopTitle(R.string.faq);
        webview.getSettings().setJavaScriptEnabled(true);
        webview.loadUrl("file:///android_asset/faq.html");
    }
}
