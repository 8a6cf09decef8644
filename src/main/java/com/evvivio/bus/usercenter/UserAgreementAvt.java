/*
 * Shows the user agreement by loading a bundled HTML page from the app's assets into a WebView
 * with JavaScript enabled, under the top bar that BaseActivity sets up.
 */
package com.evvivio.bus.usercenter;

import android.os.Bundle;
import android.webkit.WebView;

import com.evvivio.bus.BaseActivity;
import com.evvivio.bus.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

public class UserAgreementAvt extends BaseActivity
{
	@ViewInject(R.id.webview)
	WebView webview;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
        setContentView(R.layout.useragreement);
        ViewUtils.inject(this);
        showTopLeftBtn(0, 0);
        showTopTitle(R.string.useragreement);
        webview.getSettings().setJavaScriptEnabled(true);
        webview.loadUrl("file:///android_asset/user_agreement.html");
    }

    
}
