/*
 * Drives OdmDfuUpgradeActivity under Robolectric against a StubServer that serves a temporary
 * folder and a FakeBand at a fixed address. setUp routes RxJava's io work to trampoline and
 * computation work to the main thread, so the download and the band exchange run only when the
 * main looper is idled. Each test writes or omits the firmware file, scripts band replies, opens
 * the activity through open with a uri extra, and checks the screen, toasts, dialogs and the hex
 * frames written to odm2Write. tearDown destroys the activity, stops the server and resets the Rx
 * hooks.
 */
package com.rennotec.hardsport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.rennotec.hardsport.ProductList.HardSdk;
import com.rennotec.hardsport.ProductList.ModelConfig;
import com.rennotec.hardsport.band.FakeBand;
import com.rennotec.hardsport.stub.StubServer;
import com.rennotec.hardsport.ui.configpage.main.view.OdmDfuUpgradeActivity;
import com.rennotec.hardsport.utils.AppArgs;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The firmware upgrade screen: it downloads the firmware from the stub server and sends it to the
 * band stand-in in the BC01-BC05 exchange, the band acknowledging each step.
 */
@RunWith(RobolectricTestRunner.class)
public class DfuUpgradeTest {

    /**
     * The same address goes to FakeBand and to connect, so the SDK's connection reaches the band
     * these tests script.
     */
    private static final String ADDRESS = "AA:BB:CC:DD:EE:01";

    /**
     * Each test's firmware x.bin is written here; the server serves this folder under
     * /fw/firmware/, so a test that writes no file gets a failed download.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private StubServer server;
    private FakeBand band;
    /**
     * tearDown destroys this unconditionally, so every test must call open first.
     */
    private ActivityController<OdmDfuUpgradeActivity> controller;

    @Before
    public void setUp() throws Exception {
        // The download runs at once on the calling thread; the base sync's timers on the looper.
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        RxJavaPlugins.setComputationSchedulerHandler(s -> AndroidSchedulers.mainThread());
        // open builds the firmware address from server.url(), so no test depends on a fixed port.
        server = StubServer.start(0).serveFolder("/fw/firmware/", folder.getRoot());
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        band = new FakeBand("R31", ADDRESS);
        // Connected; the base sync that starts on 20 gets no replies and waits.
        HardSdk.getInstance().connect("ODM", "R31", ADDRESS);
        // Runs the queued connection work now, so the activity later opens on a band that is
        // already connected.
        idle();
    }

    @After
    public void tearDown() {
        controller.destroy();
        server.close();
        // Without the reset the scheduler handlers would stay installed for later tests in the
        // same JVM.
        RxJavaPlugins.reset();
    }

    @Test
    public void upgradesTheFirmwareTo100PercentAndCloses() throws Exception {
        // 2560 bytes is 0x0A00, which the BC02 check below expects as the size bytes 00 0A 00 00,
        // lowest byte first.
        byte[] firmware = new byte[2560];
        for (int i = 0; i < firmware.length; i++) {
            // i * 7 % 100 gives varying values 0-99, so a misplaced, dropped or repeated packet
            // changes the hex compare.
            firmware[i] = (byte) (i * 7 % 100);
        }
        Files.write(new File(folder.getRoot(), "x.bin").toPath(), firmware);
        // Acknowledges steps 01-04 with result 00; BC05 gets no reply, and the run still finishes
        // as asserted below.
        for (String step : new String[]{"01", "02", "03", "04"}) {
            band.onWrite("BC" + step, ModelConfig.getInstance().odm2Notify, ack(step, "00"));
        }

        OdmDfuUpgradeActivity activity = open();

        // open has already idled the looper, and with the trampoline scheduler the download and
        // the whole exchange are done by now.
        assertEquals("100%", ((TextView) activity.findViewById(R.id.txtProgress)).getText().toString());
        assertEquals(activity.getString(R.string.where_dfu_progress_completed), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
        assertTrue(AppArgs.getInstance(activity).getBoolean("allowSendFactory", false));
        // A successful run also leaves no readversion.bin in the external files folder.
        assertFalse(new File(activity.getExternalFilesDir("").getPath() + "/readversion.bin").exists());

        // What the band got: init, the size in BC02, the firmware in three BC03 packets, check, end.
        List<String> frames = band.written(ModelConfig.getInstance().odm2Write);
        assertEquals("BC010000FFFF", frames.get(0));
        assertTrue(frames.get(1).startsWith("BC020900") && frames.get(1).contains("01000A0000"));
        StringBuilder sent = new StringBuilder();
        int packets = 0;
        // Everything between BC02 and the closing BC04 and BC05 is firmware: a frame starting BC03
        // opens a packet with 8 header bytes (16 hex digits) before its data, and any other frame
        // is a continuation chunk appended whole.
        for (String frame : frames.subList(2, frames.size() - 2)) {
            if (frame.startsWith("BC03")) {
                packets++;
                sent.append(frame.substring(16));
            } else {
                sent.append(frame);
            }
        }
        assertEquals(3, packets);
        // Comparing the joined data with the whole file checks that no byte was lost, repeated or
        // reordered across packets.
        assertEquals(hex(firmware), sent.toString());
        assertEquals(List.of("BC040000FFFF", "BC050000FFFF"), frames.subList(frames.size() - 2, frames.size()));
    }

    @Test
    public void failedDownloadShowsNotUpgradedAndUpdateAgainRetries() throws Exception {
        // No x.bin exists yet, so the download fails before anything is written to the band.
        OdmDfuUpgradeActivity activity = open();

        assertEquals(View.VISIBLE, activity.findViewById(R.id.llNotUpgrade).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.rlUpgrade).getVisibility());
        assertEquals(activity.getString(R.string.no_net), ShadowToast.getTextOfLatestToast());
        assertTrue(band.written(ModelConfig.getInstance().odm2Write).isEmpty());

        // The file now exists, so the retry's download succeeds.
        Files.write(new File(folder.getRoot(), "x.bin").toPath(), new byte[100]);
        activity.findViewById(R.id.txtUpdateAgain).performClick();
        idle();

        assertEquals(View.GONE, activity.findViewById(R.id.llNotUpgrade).getVisibility());
        // Only BC01 goes out because this test scripts no reply, so the exchange waits for its
        // acknowledgment.
        assertEquals(List.of("BC010000FFFF"), band.written(ModelConfig.getInstance().odm2Write));
    }

    @Test
    public void aDownloadThatThrowsShowsNotUpgraded() {
        // Not an HTTP address: the download fails with an exception rather than a result.
        OdmDfuUpgradeActivity activity = open(new File(folder.getRoot(), "x.bin").toURI().toString());

        assertEquals(View.VISIBLE, activity.findViewById(R.id.llNotUpgrade).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.rlUpgrade).getVisibility());
        // Unlike the failed-download case, no toast is checked here; only the panel swap and the
        // silent band are.
        assertTrue(band.written(ModelConfig.getInstance().odm2Write).isEmpty());
    }

    @Test
    public void lowBatteryAnswerShowsItsDialogAndItsButtonCloses() throws Exception {
        // The firmware exists so the download succeeds and the exchange reaches BC01.
        Files.write(new File(folder.getRoot(), "x.bin").toPath(), new byte[100]);
        // The band refuses the start with body 06: WriteCommand reports 511 (0x1ff).
        band.onWrite("BC01", ModelConfig.getInstance().odm2Notify, ack("01", "06"));

        OdmDfuUpgradeActivity activity = open();

        // The dialog appears after the refusing BC01 reply; Robolectric records the latest one
        // shown.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.dfu_low_batter), shadowOf(dialog).getMessage().toString());
        // Nothing after BC01 is written once the band refuses.
        assertEquals(List.of("BC010000FFFF"), band.written(ModelConfig.getInstance().odm2Write));

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the positive button's click handler, which finishes the activity.
        idle();
        assertTrue(activity.isFinishing());
    }

    /** A band reply to step {@code step}: hex 2-4 the step, hex 12-14 the result. */
    private static String ack(String step, String result) {
        // e.g. ack("01", "06") gives BC010100000006, with 01 at hex digits 2-4 and 06 at 12-14.
        return "BC" + step + "01000000" + result;
    }

    private OdmDfuUpgradeActivity open() {
        // The path matches the folder the server serves, so the firmware is downloaded from x.bin.
        return open(server.url() + "/fw/firmware/x.bin");
    }

    private OdmDfuUpgradeActivity open(String uri) {
        // The activity reads its download address from the uri extra.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OdmDfuUpgradeActivity.class)
                .putExtra("uri", uri);
        // setup() takes the activity through create, start, resume and visible; the idle after it
        // lets the posted download and band replies run.
        controller = Robolectric.buildActivity(OdmDfuUpgradeActivity.class, intent).setup();
        idle();
        return controller.get();
    }

    private static void idle() {
        // Runs every task queued for now on the main looper; this is where the download, the
        // scripted replies and the UI updates happen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // Upper case, matching the hex case of the frames the SDK writes.
            sb.append(String.format("%02X", b));
        }
        return sb.toString();
    }
}
