/*
 * Shows one web page, chosen by UI language, in a WebView under a titled top bar, with a progress
 * dialog while loading. onCreate sets the title and then loads the page, or shows the error view
 * when there is no network. The error view's callback goes to reloadPage, which retries only when
 * connected. loadPage starts the load before showing the dialog, and onPageFinished dismisses it;
 * onDestroy clears both the dialog and the WebView.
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
import com.rennotec.hardsport.ui.widget.view.TopTitleLableView;
import com.rennotec.hardsport.utils.NetUtils;
import com.rennotec.hardsport.utils.StatusBarUtil;
import com.rennotec.hardsport.utils.Utils;

public class HelpActivity extends BaseActivity {
    @BindView(R.id.webview)
    WebView webview;
    @BindView(R.id.loadErrorView)
    LoadErrorView loadErrorView;
    @BindView(R.id.topTitle)
    TopTitleLableView topTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Same layout as AuthorActivity, so the bound ids, topTitle included, come from it.
        setContentView(R.layout.activity_author);
        StatusBarUtil.setStatusBarMode(this, true, R.color.white);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // 透明状态栏
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        ButterKnife.bind(this);
        // Title comes from a string resource, so it follows the app's language.
        topTitle.setLabelTitleValue(getString(R.string.helpsetting));
        if (!NetUtils.isConnected(getApplicationContext())){
            loadErrorView.setVisibility(View.VISIBLE);
        }else {
            loadPage();
        }

        // Registered whether or not the first load ran, so a retry is always possible from the
        // error view.
        loadErrorView.setOnReLoadView((view)->{reloadPage(view);});

    }

    /**
     * A retry while still offline changes nothing on screen; the view parameter is ignored.
     */
    private void reloadPage(View view) {
        if (NetUtils.isConnected(getApplicationContext())) {
            loadErrorView.setVisibility(View.GONE);
            loadPage();
        }
    }

    private void loadPage() {
        // Settings and new client instances are set up before loadUrl so they apply to this load.
        webview.getSettings().setJavaScriptEnabled(true);
        webview.setWebChromeClient(new WebChromeClient() {


            @Override
            public void onProgressChanged(WebView view, int newProgress) {


            }

        });
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Failed loads only raise a toast; the error view is not shown for them.
                Utils.showToast(getApplicationContext(), "Oh no! " + description);


            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Ends the dialog shown after loadUrl.
                CustomProgressDialog.dissmiss();
            }
        });

        // Only the language code decides: "zh" of any region gives the Chinese page and any other
        // language the English one.
        if ("zh".equalsIgnoreCase(getResources().getConfiguration().locale.getLanguage())){
            webview.loadUrl("http://content.example:8090/fitwinner/help-center/CN_help_center.html");
        }else {
            webview.loadUrl("http://content.example:8090/fitwinner/help-center/EN_help_center.html");
        }
        // loadUrl is asynchronous, so the dialog is already up when onPageFinished closes it.
        CustomProgressDialog.show(this,true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing here covers an exit mid-load; destroy frees the WebView, which cannot be used
        // afterwards.
        CustomProgressDialog.dissmiss();
        webview.destroy();
    }
}
