/*
 * Loads a WebView page picked by the stored device type and the UI language. Types accepted by
 * Utils.isHaveNetIntroduce get a page named after the type, while other types are matched by
 * prefix to a fixed page. For accepted types, a GuideViewDialog may come first: it appears while
 * the per-type flag in AppArgs is true, and OK loads the page while cancel closes the screen, both
 * clearing the flag so the guide shows once per type. loadPage shows a progress dialog that
 * onPageFinished dismisses, and onDestroy clears both.
 */
package com.rennotec.hardsport.ui.mypage;

import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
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
import com.rennotec.hardsport.ui.widget.view.GuideViewDialog;
import com.rennotec.hardsport.ui.widget.view.LoadErrorView;
import com.rennotec.hardsport.ui.widget.view.TopTitleLableView;
import com.rennotec.hardsport.utils.AppArgs;
import com.rennotec.hardsport.utils.NetUtils;
import com.rennotec.hardsport.utils.StatusBarUtil;
import com.rennotec.hardsport.utils.Utils;

public class JieshiShouhuanActivity extends BaseActivity {
    @BindView(R.id.webview)
    WebView webview;
    @BindView(R.id.loadErrorView)
    LoadErrorView loadErrorView;
    @BindView(R.id.topTitle)
    TopTitleLableView topTitle;
    /**
     * Assigned only when the guide is shown; otherwise it stays null.
     */
    GuideViewDialog guideDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses its own layout, which must hold the webview, loadErrorView and topTitle ids bound
        // below.
        setContentView(R.layout.activity_protect);
        StatusBarUtil.setStatusBarMode(this, true, R.color.white);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // 透明状态栏
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        ButterKnife.bind(this);
        topTitle.setLabelTitleValue(getString(R.string.jieshi));

        AppArgs appArgs = AppArgs.getInstance(getApplicationContext());
        // Read without the getDeviceName fallback used in loadPage, so the guide decision depends
        // on the real device type alone.
        String deviceType = AppArgs.getInstance(getApplicationContext()).getRealDeviceType();
        // The flag key is the type plus "_guide", e.g. "R31_guide", and defaults to true, so a
        // type's first visit shows the guide.
        if (Utils.isHaveNetIntroduce(deviceType)&& appArgs.getBoolean(deviceType+"_guide",true)) {
            guideDialog =new GuideViewDialog(this, new GuideViewDialog.OnItemClickValue() {
                @Override
                public void onOk() {
                    // Loads first and then clears the flag; both run on every OK, so the guide
                    // does not return for this type.
                    loadPage();
                    appArgs.setBoolean(deviceType+"_guide",false);
                }

                @Override
                public void onCancel() {
                    appArgs.setBoolean(deviceType+"_guide",false);
                    // Cancel also clears the flag and closes the screen without loading anything.
                    finish();
                }
            });
            guideDialog.show();
        }else {
            // Loads right away without checking connectivity first.
            loadPage();
        }
        // The retry callback is set in every branch, including while the guide is still open.
        loadErrorView.setOnReLoadView((view)->{reloadPage(view);});
    }

    /**
     * Retries only when connected; otherwise the error view stays as it is. The view argument is
     * unused.
     */
    private void reloadPage(View view) {
        if (NetUtils.isConnected(getApplicationContext())) {
            loadErrorView.setVisibility(View.GONE);
            loadPage();
        }
    }

    private void loadPage() {
        // Settings and new clients go in before loadUrl, so each load gets its own listeners.
        webview.getSettings().setJavaScriptEnabled(true);
        webview.setWebChromeClient(new WebChromeClient() {


            @Override
            public void onProgressChanged(WebView view, int newProgress) {


            }

        });
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Load errors only raise a toast; the error view is not shown from here.
                Utils.showToast(getApplicationContext(), "Oh no! " + description);


            }

            @Override
            public void onPageFinished(WebView view, String url) {
                CustomProgressDialog.dissmiss();
            }
        });
        // When the real type is empty, the device name is used instead, so the URL choice below
        // still has a value.
        String deviceType = AppArgs.getInstance(getApplicationContext()).getRealDeviceType();
        if (TextUtils.isEmpty(deviceType)){
            deviceType = AppArgs.getInstance(getApplicationContext()).getDeviceName();
        }
        // Language codes zh, de and fr get their own pages below; any other language gets English.
        String language = getResources().getConfiguration().locale.getLanguage();
        // For accepted types the page path is built from the type itself: type "X" in German gives
        // page "X_de.html" inside folder "X".
        if(Utils.isHaveNetIntroduce(deviceType)){
            if ("zh".equalsIgnoreCase(language)){
                webview.loadUrl("http://content.example:8090/fitwinner/playband/"+deviceType+"/"+deviceType+"_cn.html");
            }else if ("de".equalsIgnoreCase(language)){
                webview.loadUrl("http://content.example:8090/fitwinner/playband/"+deviceType+"/"+deviceType+"_de.html");
            }else if ("fr".equalsIgnoreCase(language)){
                webview.loadUrl("http://content.example:8090/fitwinner/playband/"+deviceType+"/"+deviceType+"_fr.html");
            }else {
                webview.loadUrl("http://content.example:8090/fitwinner/playband/"+deviceType+"/"+deviceType+"_en.html");
            }
        }else {
            // R30A also starts with "R30", so it is excluded here to reach its own branch further
            // down; e.g. "R30A2" skips this one.
            if(deviceType.startsWith("R30") && !deviceType.startsWith("R30A")){
                if ("zh".equalsIgnoreCase(language)){
                    webview.loadUrl("http://content.example:8090/fitwinner/instruction/R30/R30_cn.html");
                }else if ("de".equalsIgnoreCase(language)){
                    webview.loadUrl("http://content.example:8090/fitwinner/instruction/R30/R30_de.html");
                }else if ("fr".equalsIgnoreCase(language)){
                    webview.loadUrl("http://content.example:8090/fitwinner/instruction/R30/R30_fr.html");
                }else {
                    webview.loadUrl("http://content.example:8090/fitwinner/instruction/R30/R30_en.html");
                }
            }else if (deviceType.startsWith("R911")||deviceType.startsWith("RS9111")){
                if ("zh".equalsIgnoreCase(language)){
                    webview.loadUrl("http://content.example:8090/fitwinner/instruction/R911/R911_cn.html");
                }else if ("de".equalsIgnoreCase(language)){
                    webview.loadUrl("http://content.example:8090/fitwinner/instruction/R911/R911_de.html");
                }else if ("fr".equalsIgnoreCase(language)){
                    webview.loadUrl("http://content.example:8090/fitwinner/instruction/R911/R911_fr.html");
                }else {
                    webview.loadUrl("http://content.example:8090/fitwinner/instruction/R911/R911_en.html");
                }
            }else if (deviceType.startsWith("RS9111")){
                if ("zh".equalsIgnoreCase(language)){
                    webview.loadUrl("http://content.example:8090/fitwinner/instruction/RS9111/RS9111_cn.html");
                }else if ("de".equalsIgnoreCase(language)){
                    webview.loadUrl("http://content.example:8090/fitwinner/instruction/RS9111/RS9111_de.html");
                }else if ("fr".equalsIgnoreCase(language)){
                    webview.loadUrl("http://content.example:8090/fitwinner/instruction/RS9111/RS9111_fr.html");
                }else {
                    webview.loadUrl("http://content.example:8090/fitwinner/instruction/RS9111/RS9111_en.html");
                }
            }else if (deviceType.startsWith("R31")){
                if ("zh".equalsIgnoreCase(language)){
                    webview.loadUrl("http://content.example:8090/fitwinner/instruction/R31/R31_cn.html");
                }else if ("de".equalsIgnoreCase(language)){
                    webview.loadUrl("http://content.example:8090/fitwinner/instruction/R31/R31_de.html");
                }else if ("fr".equalsIgnoreCase(language)){
                    webview.loadUrl("http://content.example:8090/fitwinner/instruction/R31/R31_fr.html");
                }else {
                    webview.loadUrl("http://content.example:8090/fitwinner/instruction/R31/R31_en.html");
                }
            }else if (deviceType.startsWith("R32")){
                if ("zh".equalsIgnoreCase(language)){
                    webview.loadUrl("http://content.example:8090/fitwinner/instruction/R32/R32_cn.html");
                }else if ("de".equalsIgnoreCase(language)){
                    webview.loadUrl("http://content.example:8090/fitwinner/instruction/R32/R32_de.html");
                }else if ("fr".equalsIgnoreCase(language)){
                    webview.loadUrl("http://content.example:8090/fitwinner/instruction/R32/R32_fr.html");
                }else {
                    webview.loadUrl("http://content.example:8090/fitwinner/instruction/R32/R32_en.html");
                }
            }else if (deviceType.startsWith("R33")){
                if ("zh".equalsIgnoreCase(language)){
                    webview.loadUrl("http://content.example:8090/fitwinner/instruction/R33/R33_cn.html");
                }else if ("de".equalsIgnoreCase(language)){
                    webview.loadUrl("http://content.example:8090/fitwinner/instruction/R33/R33_de.html");
                }else if ("fr".equalsIgnoreCase(language)){
                    webview.loadUrl("http://content.example:8090/fitwinner/instruction/R33/R33_fr.html");
                }else {
                    webview.loadUrl("http://content.example:8090/fitwinner/instruction/R33/R33_en.html");
                }
            }else if (deviceType.startsWith("R30A")){
                if ("zh".equalsIgnoreCase(language)){
                    webview.loadUrl("http://content.example:8090/fitwinner/instruction/R30A/R30A_cn.html");
                }else if ("de".equalsIgnoreCase(language)){
                    webview.loadUrl("http://content.example:8090/fitwinner/instruction/R30A/R30A_de.html");
                }else if ("fr".equalsIgnoreCase(language)){
                    webview.loadUrl("http://content.example:8090/fitwinner/instruction/R30A/R30A_fr.html");
                }else {
                    webview.loadUrl("http://content.example:8090/fitwinner/instruction/R30A/R30A_en.html");
                }
            }else if(deviceType.startsWith("R5")){
                if ("zh".equalsIgnoreCase(language)){
                    webview.loadUrl("http://content.example:8090/fitwinner/playband/R5MAX/R5MAX_cn.html");
                }else if ("de".equalsIgnoreCase(language)){
                    webview.loadUrl("http://content.example:8090/fitwinner/playband/R5MAX/R5MAX_de.html");
                }else if ("fr".equalsIgnoreCase(language)){
                    webview.loadUrl("http://content.example:8090/fitwinner/playband/R5MAX/R5MAX_fr.html");
                }else {
                    webview.loadUrl("http://content.example:8090/fitwinner/playband/R5MAX/R5MAX_en.html");
                }
            }
        }
        // Shown for every path through the chain; a type matching no prefix loads no URL.
        CustomProgressDialog.show(this,true);
    }



    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the dialog for an exit mid-load before the WebView is destroyed; it cannot be
        // used after that.
        CustomProgressDialog.dissmiss();
        webview.destroy();
    }


}
