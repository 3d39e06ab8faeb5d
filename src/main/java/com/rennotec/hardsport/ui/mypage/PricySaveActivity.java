/*
 * Shows the privacy policy in a WebView, picking the Chinese, Korean or English page from the
 * device language. Offline at start, it shows LoadErrorView instead, and the reload callback loads
 * the page only once a network is available. A progress dialog shown when loading starts is closed
 * by onPageFinished or by onDestroy.
 */
package com.rennotec.hardsport.ui.mypage;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.rennotec.hardsport.R;
import com.rennotec.hardsport.common.BaseActivity;
import com.rennotec.hardsport.ui.widget.view.CustomProgressDialog;
import com.rennotec.hardsport.ui.widget.view.LoadErrorView;
import com.rennotec.hardsport.utils.NetUtils;
import com.rennotec.hardsport.utils.StatusBarUtil;
import com.rennotec.hardsport.utils.Utils;

public class PricySaveActivity extends BaseActivity {


    @BindView(R.id.webview)
    WebView webview;
    @BindView(R.id.loadErrorView)
    LoadErrorView loadErrorView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_save);
        StatusBarUtil.setStatusBarMode(this, true, R.color.white);
        // From KitKat the status bar is made translucent so the content can draw under it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        ButterKnife.bind(this);
        if (!NetUtils.isConnected(getApplicationContext())) {
            loadErrorView.setVisibility(View.VISIBLE);
        } else {
            loadPrivacyPage();
        }
        // The reload handler is registered in both branches; it matters only after the error view
        // has been shown.
        loadErrorView.setOnReLoadView(this::onReloadClick);
    }

    private void onReloadClick(View view) {

        // Still offline, a reload tap does nothing and the error view stays visible.
        if (NetUtils.isConnected(getApplicationContext())) {
            loadErrorView.setVisibility(View.GONE);
            loadPrivacyPage();
        }
    }

    private void loadPrivacyPage() {
        webview.getSettings().setJavaScriptEnabled(true);

        webview.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {

            }
        });


        webview.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) { // Handle the error

                // Shows the WebView's error description as a toast; the progress dialog stays
                // until onPageFinished fires.
                Utils.showToast(getApplicationContext(), "Oh no! " + description);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                CustomProgressDialog.dissmiss();
            }
        });

        // Only the language code of the configuration locale is compared, so any region variant of
        // zh or ko gets that page.
        String language = this.getResources().getConfiguration().locale.getLanguage();
        if ("zh".equalsIgnoreCase(language)) {
            webview.loadUrl("http://docs.example:8090/app/about/privacy_cn.html");
        } else if ("ko".equalsIgnoreCase(language)) {
            webview.loadUrl("http://docs.example:8090/app/about/privacy_ko.html");
        } else {
            webview.loadUrl("http://docs.example:8090/app/about/privacy_en.html");

        }

        // Shown after loadUrl has started; onPageFinished hides it.
        CustomProgressDialog.show(this, true);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the dialog in case the page never finished loading, then releases the WebView.
        CustomProgressDialog.dissmiss();
        webview.destroy();
    }
}
