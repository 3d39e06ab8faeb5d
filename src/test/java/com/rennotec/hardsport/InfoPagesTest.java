/*
 * Opens each information screen under Robolectric and checks the address its WebView was asked to
 * load, read back as the shadow's last loaded URL, along with the title text. open() runs the
 * whole lifecycle at once, so anything a screen reads while starting must be set before open():
 * the manufacturer, the locale qualifier, the AppArgs device type or the network state. The
 * offline test swaps the active network in the ConnectivityManager shadow. The guide test answers
 * the dialog that JieshiShouhuanActivity shows for some device types.
 */
package com.rennotec.hardsport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.rennotec.hardsport.ui.mypage.AuthorActivity;
import com.rennotec.hardsport.ui.mypage.HaodianActivity;
import com.rennotec.hardsport.ui.mypage.HelpActivity;
import com.rennotec.hardsport.ui.mypage.JieshiShouhuanActivity;
import com.rennotec.hardsport.ui.mypage.PricySaveActivity;
import com.rennotec.hardsport.utils.AppArgs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;

/**
 * The information pages: each screen asks its WebView for the page of the phone's language
 * (under Robolectric the WebView loads nothing, so the address asked for is the result).
 */
@RunWith(RobolectricTestRunner.class)
public class InfoPagesTest {

    /**
     * Base of the content pages; the privacy page comes from another host, so its addresses are
     * written out in full.
     */
    private static final String CONTENT = "http://content.example:8090/fitwinner/";

    @Test
    @Config(qualifiers = "zh")
    public void eachScreenShowsItsTitleAndLoadsItsChinesePage() {
        // The author page is expected under a manufacturer-specific name, so the manufacturer is
        // set before the screen opens.
        ShadowBuild.setManufacturer("Xiaomi");
        assertEquals(CONTENT + "intro/Millet_Chinese.html", url(open(AuthorActivity.class)));
        assertEquals("http://docs.example:8090/app/about/privacy_cn.html", url(open(PricySaveActivity.class)));

        Activity haodian = open(HaodianActivity.class);
        assertEquals(CONTENT + "powerprotection/power_cn.html", url(haodian));
        assertEquals(haodian.getString(R.string.haodianBaohu), title(haodian));

        Activity help = open(HelpActivity.class);
        assertEquals(CONTENT + "help-center/CN_help_center.html", url(help));
        assertEquals(help.getString(R.string.helpsetting), title(help));

        // The instruction page's folder and file name both carry the device type, as the R30A case
        // shows; each change of type needs a fresh open() to take effect.
        AppArgs.getInstance(RuntimeEnvironment.getApplication()).setRealDeviceType("R31");
        Activity jieshi = open(JieshiShouhuanActivity.class);
        assertEquals(CONTENT + "instruction/R31/R31_cn.html", url(jieshi));
        assertEquals(jieshi.getString(R.string.jieshi), title(jieshi));
        AppArgs.getInstance(RuntimeEnvironment.getApplication()).setRealDeviceType("R30A");
        assertEquals(CONTENT + "instruction/R30A/R30A_cn.html", url(open(JieshiShouhuanActivity.class)));
    }

    @Test
    public void offlineShowsTheErrorViewAndReloadLoadsThePageOnceOnline() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the same network can be restored once the offline part is done.
        NetworkInfo online = cm.getActiveNetworkInfo();
        // A null active network is how the screen sees being offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        Activity activity = open(PricySaveActivity.class);
        View errorView = activity.findViewById(R.id.loadErrorView);
        View reload = activity.findViewById(R.id.btnReload);
        assertEquals(View.VISIBLE, errorView.getVisibility());
        // Null means loadUrl was never called.
        assertNull(url(activity));

        // Reloading while still offline keeps the error view and still loads nothing.
        reload.performClick();
        assertEquals(View.VISIBLE, errorView.getVisibility());
        assertNull(url(activity));

        shadowOf(cm).setActiveNetworkInfo(online);
        reload.performClick();
        assertEquals(View.GONE, errorView.getVisibility());
        // Without the zh qualifier the default locale applies, so the English page is chosen.
        assertEquals("http://docs.example:8090/app/about/privacy_en.html", url(activity));

        // The progress dialog stays until the page finishes.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        WebView webView = webView(activity);
        // Robolectric's WebView never finishes a page by itself, so the client's onPageFinished is
        // called directly.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, url(activity));
        assertFalse(progress.isShowing());
    }

    @Test
    public void guideDialogOkLoadsTheIntroductionOnceAndCancelClosesTheScreen() {
        AppArgs args = AppArgs.getInstance(RuntimeEnvironment.getApplication());
        args.setRealDeviceType("R5MAX");
        Activity first = open(JieshiShouhuanActivity.class);
        // For R5MAX the guide dialog comes first, and nothing loads until it is answered.
        assertNull(url(first));
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
        assertEquals(CONTENT + "playband/R5MAX/R5MAX_en.html", url(first));

        // Remembered: the next visit loads the page without asking.
        assertEquals(CONTENT + "playband/R5MAX/R5MAX_en.html", url(open(JieshiShouhuanActivity.class)));

        // Under this device type the dialog is shown again; cancelling it finishes the screen
        // without loading a page.
        args.setRealDeviceType("Z1");
        Activity cancelled = open(JieshiShouhuanActivity.class);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnCancel).performClick();
        assertTrue(cancelled.isFinishing());
        assertNull(url(cancelled));
    }

    private static Activity open(Class<? extends Activity> screen) {
        // setup() drives create, start, resume and making the window visible, so whatever the
        // screen loads on start has happened when this returns.
        return Robolectric.buildActivity(screen).setup().get();
    }

    private static WebView webView(Activity activity) {
        return activity.findViewById(R.id.webview);
    }

    private static String url(Activity activity) {
        // Null when the WebView was never asked to load anything.
        return shadowOf(webView(activity)).getLastLoadedUrl();
    }

    private static String title(Activity activity) {
        return ((TextView) activity.findViewById(R.id.titleText)).getText().toString();
    }
}
