/*
 * Downloads a firmware file from the URI passed in the launching intent, then asks HardSdk to push
 * it to the device and shows the progress the SDK reports. onCreate registers the callback, reads
 * the extras and calls startDownload, which runs downloadFirmware on an io thread; a successful
 * download sets filePath and calls startUpgrade. Progress, completion and failures arrive through
 * simpleIHardSdkCallback, which updates the bar, writes settings to AppArgs and closes the screen.
 * The upgrading flag blocks leaving while the device is connected, and upgradeFinished keeps
 * completion from being handled twice. onDestroy unregisters the callback and disposes pending
 * work.
 */
package com.rennotec.hardsport.ui.configpage.main.view;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.rennotec.hardsport.ProductList.HardSdk;
import com.rennotec.hardsport.ProductList.utils.SyncUtil;
import com.rennotec.hardsport.ProductNeed.Jinterface.SimpleIHardSdkCallback;
import com.rennotec.hardsport.R;
import com.rennotec.hardsport.app.MyApplication;
import com.rennotec.hardsport.ui.widget.view.AppToolBar;
import com.rennotec.hardsport.utils.AppArgs;
import com.rennotec.hardsport.utils.BitmapUtil;
import com.rennotec.hardsport.utils.FileUtil;
import com.rennotec.hardsport.utils.HttpDownloader;
import com.rennotec.hardsport.utils.LogUtil;
import com.rennotec.hardsport.utils.Utils;
import com.rennotec.hardsport.utils.WriteStreamAppend;

import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;


public class OdmDfuUpgradeActivity extends AppCompatActivity {

    private static final String TAG = OdmDfuUpgradeActivity.class.getSimpleName();

    @BindView(R.id.toolbar)
    AppToolBar toolbar;
    @BindView(R.id.rlUpgrade)
    LinearLayout rlUpgrade;

    @BindView(R.id.progressBar)
    UpgradeProgressBar progressBar;
    @BindView(R.id.txtProgress)
    TextView txtProgress;
    Unbinder unbinder;
    @BindView(R.id.ivUpgradeDot)
    ImageView ivUpgrade_dot;

    @BindView(R.id.ivRotation)
    ImageView ivRotation;

    private String firmwareUri;
    /**
     * Taken from the "isfromhonwai" extra; when true, a completed upgrade also sets the HongWai
     * setting for the current device name.
     */
    boolean isFromHonWai;
    /**
     * True from onCreate until onDestroy; startUpgrade checks it so a download that ends after the
     * screen is gone does not start the device upgrade.
     */
    boolean isAlive;
    /**
     * Reset to false by startUpgrade and set at 100%, so repeated 100% reports finish only once
     * and a 0x13 report after completion is ignored.
     */
    boolean upgradeFinished;

    /**
     * Stays null until a download returns 0; reUpgrade uses it to choose between downloading again
     * and only retrying the device step.
     */
    private String filePath;

    @BindView(R.id.llNotUpgrade)
    LinearLayout llNotUpgrade;
    @BindView(R.id.txtUpdateAgain)
    TextView txtUpdateAgain;

    /**
     * Holds the download subscription so onDestroy can dispose it.
     */
    CompositeDisposable disposables = new CompositeDisposable();

    /**
     * Static and true between onCreate and onDestroy, so other code can tell whether this screen
     * is open.
     */
    public static boolean isRunning = false;

    /**
     * Registered in onCreate and removed in onDestroy, so SDK reports reach this screen only while
     * it exists.
     */
    SimpleIHardSdkCallback simpleIHardSdkCallback = new SimpleIHardSdkCallback() {
        @Override
        public void onCallbackResult(int flag, boolean success, Object object) {
            // Flags 0x200 and 0x1ff differ only in the dialog message; both show a dialog that
            // cannot be cancelled and whose one button clears SyncUtil and closes the screen.
            if (flag == 0x200) {
                WriteStreamAppend.append(TAG, " \u5347\u7ea7 flag: " + flag);

                AlertDialog.Builder builder = new AlertDialog.Builder(OdmDfuUpgradeActivity.this);
                builder.setCancelable(false);
                builder.setTitle(getString(R.string.where_dfu_failed));
                builder.setMessage(getString(R.string.umode));
                builder.setPositiveButton(getString(R.string.sure), (dialog, which) -> onUpgradeModeConfirm(dialog, which));
                builder.create().show();
            } else if (flag == 0x1ff) {
                WriteStreamAppend.append(TAG, " \u5347\u7ea7 flag: " + flag);

                AlertDialog.Builder builder = new AlertDialog.Builder(OdmDfuUpgradeActivity.this);
                builder.setCancelable(false);
                builder.setTitle(getString(R.string.where_dfu_failed));
                builder.setMessage(getString(R.string.dfu_low_batter));
                builder.setPositiveButton(getString(R.string.sure), (dialog, which) -> onLowBatteryConfirm(dialog, which));
                builder.create().show();
            } else if (flag == 0x6e) {
                // The payload is cast to int, so for example 42 sets the bar to 42 of its max of
                // 100 and the label to "42%"; it also sets upgrading so back navigation stays
                // blocked.
                int progress = (int) object;
                progressBar.setProgress(progress);
                upgrading = true;
                txtProgress.setText(progress + "%");
                // Checking and then setting upgradeFinished makes this block run once, even if 100
                // is reported more than once.
                if (progress == 100 && !upgradeFinished) {

                    if (isFromHonWai) {
                        AppArgs.getInstance(getApplicationContext()).setHongWaiSetting(AppArgs.getInstance(getApplicationContext()).getDeviceName(), true);
                    }

                    AppArgs.getInstance(getApplicationContext()).setAllowSendFactory(true);

                    upgradeFinished = true;
                    upgrading = false;
                    // The downloaded file is deleted only after the device reports 100%; filePath
                    // still holds the path.
                    FileUtil.deleteFile(filePath);

                    AppArgs.getInstance(getApplicationContext()).setNeedTransfPic(true);
                    Utils.showToast(getApplicationContext(), getString(R.string.where_dfu_progress_completed));
                    finish();
                }
            } else if (flag == 0x13 && !upgradeFinished) {
                Utils.showToast(getApplicationContext(), getString(R.string.where_dfu_failed));
                finish();
            }
        }

        private void onUpgradeModeConfirm(DialogInterface dialog, int which) {
            SyncUtil.getInstance(getApplicationContext()).clear();
            finish();
        }

        private void onLowBatteryConfirm(DialogInterface dialog, int which) {
            SyncUtil.getInstance(getApplicationContext()).clear();
            finish();
        }
    };
    /**
     * True from startDownload until a download fails or the upgrade completes; progress reports
     * also set it.
     */
    boolean upgrading = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_upgrade);

        // Keeps the display on during a long transfer; onDestroy clears the flag.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        isAlive = true;
        unbinder = ButterKnife.bind(this);

        // Registered before startDownload, so the SDK can report to this screen as soon as
        // startUpgrade runs.
        HardSdk.getInstance().setHardSdkCallback(simpleIHardSdkCallback);

        firmwareUri = getIntent().getStringExtra("uri");
        isFromHonWai = getIntent().getBooleanExtra("isfromhonwai", false);

        progressBar.setMax(100);

        // Chooses the device image by device type: R911, R30, R32, R33 and R31 match by prefix in
        // that order, Z1 and R66 need an exact match, and any other type keeps the layout's
        // default image.
        if (AppArgs.getInstance(getApplicationContext()).getRealDeviceType().startsWith("R911")) {
            ivRotation.setBackgroundResource(R.mipmap.image911_icon);
        } else if (AppArgs.getInstance(getApplicationContext()).getRealDeviceType().startsWith("R30")) {
            ivRotation.setBackgroundResource(R.mipmap.imager30_icon);
        } else if (AppArgs.getInstance(getApplicationContext()).getRealDeviceType().startsWith("R32")) {
            ivRotation.setBackgroundResource(R.mipmap.r32_image);
        } else if (AppArgs.getInstance(getApplicationContext()).getRealDeviceType().startsWith("R33")) {
            ivRotation.setBackgroundResource(R.mipmap.r33_imagewatch);
        } else if (AppArgs.getInstance(getApplicationContext()).getRealDeviceType().startsWith("R31")) {
            ivRotation.setBackgroundResource(R.mipmap.r31_image);
        }else if(AppArgs.getInstance(getApplicationContext()).getRealDeviceType().equals("Z1")) {
            ivRotation.setBackgroundResource(R.mipmap.z1_image);
        }else if(AppArgs.getInstance(getApplicationContext()).getRealDeviceType().equals("R66")){
            ivRotation.setBackgroundResource(R.mipmap.r66_image);
        }

        // The same two states are set again in startUpgrade, so a retry through reUpgrade sets
        // them as well.
        AppArgs.getInstance(getApplicationContext()).setSyncState(6);
        AppArgs.getInstance(getApplicationContext()).setSyncPictureState(-1);

        BitmapUtil.loadBitmap(getApplicationContext(), R.mipmap.upgrade_dot, ivUpgrade_dot);
        toolbar.setTitleColor(Color.WHITE);
        toolbar.setOnLeftIconClickEvent(view -> onTitleLeftClick(view));
        isRunning = true;

        WriteStreamAppend.append(TAG, "\u5f00\u59cb\u56fa\u4ef6\u5347\u7ea7...");
        LogUtil.d(TAG, "onCreate: filePath:" + filePath);
        startDownload();
    }

    /**
     * Leaving is refused only while upgrading and the device is connected; once the device drops,
     * the user can close the screen.
     */
    private void onTitleLeftClick(View view) {
        if (upgrading&& MyApplication.deviceConnected) {
            Utils.showToast(getApplicationContext(), getString(R.string.dfuUpgrading));
            return;
        }
        finish();
    }

    /**
     * Observable.just(0) only moves downloadFirmware onto the io scheduler, and the value is
     * ignored; an exception clears upgrading and shows the retry panel on the UI thread.
     */
    void startDownload() {
        upgrading = true;
        disposables.add(Observable.just(0).subscribeOn(Schedulers.io())
                .subscribe(integer -> downloadFirmware(integer), throwable -> {
                    upgrading = false;
                    runOnUiThread(() -> showDownloadFailed());
                }));
    }

    /**
     * Runs on the io thread; a result of 0 is treated as success, and any other value is handled
     * as a failed download.
     */
    private void downloadFirmware(Integer integer) throws Exception {
        LogUtil.d(TAG, " \u5f00\u59cb\u8fdb\u5165\u4e0b\u8f7d\u3002\u3002");
        int result = HttpDownloader.downloadFile(firmwareUri,
                getExternalFilesDir("").getPath() + "/", "readversion.bin");
        LogUtil.d(TAG, " \u4e0b\u8f7d\u7ed3\u675f\uff1a" + result);

        if (result == 0) {
            WriteStreamAppend.append(TAG, " \u4e0b\u8f7d\u7ed3\u675f \u5f00\u59cb\u5347\u7ea7...");
            filePath = getExternalFilesDir("").getPath() + "/readversion.bin";
            if (TextUtils.isEmpty(filePath)) {
                llNotUpgrade.setVisibility(View.VISIBLE);
                rlUpgrade.setVisibility(View.GONE);
                Utils.showToast(getApplicationContext(), getString(R.string.no_net));
                return;
            }

            // startUpgrade is called directly from the io thread.
            startUpgrade();
        } else {
            upgrading = false;
            WriteStreamAppend.append(" \u56fa\u4ef6\u4e0b\u8f7d\u5931\u8d25... ");
            runOnUiThread(() -> showDownloadFailed());
        }
    }

    /**
     * Replaces the progress panel with the retry panel; the retry button there leads to reUpgrade.
     */
    private void showDownloadFailed() {
        rlUpgrade.setVisibility(View.GONE);
        llNotUpgrade.setVisibility(View.VISIBLE);
        Utils.showToast(getApplicationContext(), getString(R.string.no_net));
    }

    /**
     * The early return stops a download that finishes after onDestroy; clearing upgradeFinished
     * lets a retried upgrade complete again.
     */
    void startUpgrade() {
        if (!isAlive) return;

        AppArgs.getInstance(getApplicationContext()).setSyncState(6);
        AppArgs.getInstance(getApplicationContext()).setSyncPictureState(-1);
        upgradeFinished = false;
        HardSdk.getInstance().startUpdateBLE();
    }

    /**
     * Resets the display to 0% and downloads again only when no file path was recorded; otherwise
     * it resends the file that was already downloaded.
     */
    @OnClick(R.id.txtUpdateAgain)
    public void reUpgrade() {
        rlUpgrade.setVisibility(View.VISIBLE);
        llNotUpgrade.setVisibility(View.GONE);
        txtProgress.setText("0%");
        progressBar.setProgress(0);
        if (TextUtils.isEmpty(filePath)) {
            startDownload();
        } else {
            startUpgrade();
        }
    }

    /**
     * isAlive is cleared and the subscription disposed so late download results do nothing;
     * removing the callback stops SDK reports from reaching a destroyed screen.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        isAlive = false;
        disposables.dispose();
        isRunning = false;
        HardSdk.getInstance().removeHardSdkCallback(simpleIHardSdkCallback);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * The back key is consumed while upgrading and connected, with a long toast; every other key,
     * and back at other times, goes to the default handling.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (upgrading &&MyApplication.deviceConnected) {
                Toast.makeText(getApplicationContext(), getString(R.string.dfuUpgrading), Toast.LENGTH_LONG).show();
                return true;
            }
        }

        return super.onKeyUp(keyCode, event);
    }

    /**
     * Every lookup resets the Configuration to its defaults, such as font scale 1.0, so this
     * screen's resources ignore those user settings.
     */
    @Override
    public Resources getResources() {
        Resources res = super.getResources();
        Configuration config = new Configuration();
        config.setToDefaults();
        res.updateConfiguration(config, res.getDisplayMetrics());
        return res;
    }


}
