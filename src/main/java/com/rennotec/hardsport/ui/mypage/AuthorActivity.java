/*
 * Loads a web page chosen by the phone's manufacturer and the UI language into a WebView, with a
 * progress dialog while it loads. onCreate binds the views and then either loads the page or, when
 * offline, shows only the error view. The error view's reload callback goes through reloadPage,
 * which retries only once the network is back. loadPage sets up the WebView clients, starts the
 * load and then shows the dialog, which onPageFinished dismisses. onDestroy dismisses the dialog
 * and destroys the WebView.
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

public class AuthorActivity extends BaseActivity {
    /**
     * Bound by ButterKnife.bind in onCreate, so it is null until that call.
     */
    @BindView(R.id.webview)
    WebView webview;

    /**
     * Shown when there is no network at start; reloadPage hides it again once a retry can go
     * ahead.
     */
    @BindView(R.id.loadErrorView)
    LoadErrorView loadErrorView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_author);
        StatusBarUtil.setStatusBarMode(this, true, R.color.white);
        // FLAG_TRANSLUCENT_STATUS exists only from API 19, so older devices keep an opaque status
        // bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // 透明状态栏
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        // Must run after setContentView and before any bound field is touched, or webview and
        // loadErrorView are still null.
        ButterKnife.bind(this);
        // When offline at start, no URL is loaded and no progress dialog is shown; the user sees
        // only the error view.
        if (!NetUtils.isConnected(getApplicationContext())){
            loadErrorView.setVisibility(View.VISIBLE);
        }else {
            loadPage();
        }
        // Registered in both branches, so the retry callback is in place even if the first load
        // already started.
        loadErrorView.setOnReLoadView((view)->{reloadPage(view);});
    }

    /**
     * Does nothing while still offline, so the error view stays up; the view argument is not used.
     */
    private void reloadPage(View view) {
        if (NetUtils.isConnected(getApplicationContext())) {
            loadErrorView.setVisibility(View.GONE);
            loadPage();
        }
    }

    private void loadPage() {
        // Settings and clients are applied before loadUrl so they cover this load; each call to
        // loadPage installs fresh client instances.
        webview.getSettings().setJavaScriptEnabled(true);
        webview.setWebChromeClient(new WebChromeClient() {


            // Progress updates are ignored; the dialog shown at the end of loadPage is the only
            // load indicator.
            @Override
            public void onProgressChanged(WebView view, int newProgress) {


            }

        });
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Only a toast is shown; the error view is not made visible here, so it appears
                // only through the connectivity check.
                Utils.showToast(getApplicationContext(), "Oh no! " + description);


            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Closes the dialog that loadPage opened after starting the load.
                CustomProgressDialog.dissmiss();
            }
        });

        // Compared case-insensitively below, so "OPPO" and "oppo" pick the same page.
        String manufacturer = Build.MANUFACTURER;
        // Only the language code is checked, so any Chinese locale, such as zh_CN or zh_TW, gets
        // the Chinese page.
        if ("zh".equalsIgnoreCase(getResources().getConfiguration().locale.getLanguage())){
            if("Huawei".equalsIgnoreCase(manufacturer)){//华为
                webview.loadUrl("http://content.example:8090/fitwinner/intro/Huawei_Chinese.html");
            }else if("Xiaomi".equalsIgnoreCase(manufacturer)){//小米
                webview.loadUrl("http://content.example:8090/fitwinner/intro/Millet_Chinese.html");
            }else if("OPPO".equalsIgnoreCase(manufacturer)){
                webview.loadUrl("http://content.example:8090/fitwinner/intro/OPPO_Chinese.html");
            }else if("vivo".equalsIgnoreCase(manufacturer)){
                webview.loadUrl("http://content.example:8090/fitwinner/intro/vivo_Chinese.html");
            }else if("Letv".equalsIgnoreCase(manufacturer)){
                webview.loadUrl("http://content.example:8090/fitwinner/intro/LeTV_Chinese.html");
            }else if("lenovo".equalsIgnoreCase(manufacturer)){
                webview.loadUrl("http://content.example:8090/fitwinner/intro/lenovo_Chinese.html");
            }else{
                // Any manufacturer not matched above falls through to this page.
                webview.loadUrl("http://content.example:8090/fitwinner/intro/Samsung_Chinese.html");
            }
        }else {
            // Every non-Chinese language gets the English variant of the same manufacturer page.
            if("Huawei".equalsIgnoreCase(manufacturer)){//华为
                webview.loadUrl("http://content.example:8090/fitwinner/intro/Huawei_English.html");
            }else if("Xiaomi".equalsIgnoreCase(manufacturer)){//小米
                webview.loadUrl("http://content.example:8090/fitwinner/intro/Millet_English.html");
            }else if("OPPO".equalsIgnoreCase(manufacturer)){
                webview.loadUrl("http://content.example:8090/fitwinner/intro/OPPO_English.html");
            }else if("vivo".equalsIgnoreCase(manufacturer)){
                webview.loadUrl("http://content.example:8090/fitwinner/intro/vivo_English.html");
            }else if("Letv".equalsIgnoreCase(manufacturer)){
                webview.loadUrl("http://content.example:8090/fitwinner/intro/LeTV_English.html");
            }else if("lenovo".equalsIgnoreCase(manufacturer)){
                webview.loadUrl("http://content.example:8090/fitwinner/intro/lenovo_English.html");
            }else{
                webview.loadUrl("http://content.example:8090/fitwinner/intro/Samsung_English.html");
            }
        }
        // loadUrl returns at once and the page loads asynchronously, so the dialog is up before
        // onPageFinished can dismiss it.
        CustomProgressDialog.show(this,true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissed here too, so the dialog does not outlive the activity when the user leaves
        // mid-load; the WebView cannot be used after destroy.
        CustomProgressDialog.dissmiss();
        webview.destroy();
    }


}
