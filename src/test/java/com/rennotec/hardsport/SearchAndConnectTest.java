/*
 * Drives SearchDeviceActivity under Robolectric against a FakeBand that advertises through the
 * shadowed Bluetooth LE scanner. Each test checks the status line, the device list, the scanner's
 * registered callbacks and the flags HardSdk passes to a recording callback. setUp moves RxJava's
 * computation scheduler onto the main looper and runs IO work at once, so every timer advances
 * only when idle() moves Robolectric's clock. tearDown undoes this and detaches the recorder.
 * Every test must call open() before it ends, because tearDown drives the controller that open()
 * stores.
 */
package com.rennotec.hardsport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.rennotec.hardsport.ProductList.HardSdk;
import com.rennotec.hardsport.ProductNeed.Jinterface.SimpleIHardSdkCallback;
import com.rennotec.hardsport.app.MyApplication;
import com.rennotec.hardsport.band.FakeBand;
import com.rennotec.hardsport.ui.configpage.searchdevice.SearchDeviceActivity;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

/**
 * The launcher's job: search for a band for 30 s and connect the one tapped, with the band
 * stand-in on the other side of the radio link.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchAndConnectTest {

    private static final String ADDRESS = "AA:BB:CC:DD:EE:01";

    /**
     * Every flag HardSdk passes to onCallbackResult, in arrival order. The tests assert which
     * flags did or did not arrive and ignore ok and obj.
     */
    private final List<Integer> results = new ArrayList<>();
    private final SimpleIHardSdkCallback recorder = new SimpleIHardSdkCallback() {
        @Override
        public void onCallbackResult(int flag, boolean ok, Object obj) {
            results.add(flag);
        }
    };
    private ActivityController<SearchDeviceActivity> controller;

    @Before
    public void setUp() {
        // The 30 s search timer runs on Robolectric's clock.
        RxJavaPlugins.setComputationSchedulerHandler(s -> AndroidSchedulers.mainThread());
        // Trampoline runs IO work immediately on the calling thread, so scan and connect steps
        // finish inside the same idle call.
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        // The field is static, so an earlier connect could leave it true, and the assertions on it
        // need false at the start.
        MyApplication.deviceConnected = false;
        HardSdk.getInstance().setHardSdkCallback(recorder);
    }

    @After
    public void tearDown() {
        // Relies on controller having been set by open(). A test that never opened the screen
        // would throw here.
        controller.pause().stop().destroy();
        HardSdk.getInstance().removeHardSdkCallback(recorder);
        // Restores the default schedulers so the main-looper and trampoline handlers do not carry
        // over into other test classes.
        RxJavaPlugins.reset();
    }

    @Test
    public void bandSeenTwiceIsListedOnceCountedOnceAndTapConnectsIt() {
        // The band advertises once before the screen exists and once after. A second sighting of
        // the same address must add no row and keep the found count at 1.
        FakeBand band = bluetoothOn().advertise();
        SearchDeviceActivity activity = open();
        band.advertise();
        idle(30);

        ListView list = activity.findViewById(R.id.deviceList);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(activity.getString(R.string.search_found, 1), status(activity));

        // Tapping stops the scan at once, before any idling, which the empty callback list shows.
        // The connection itself completes on the idle(0) that follows.
        shadowOf(list).performItemClick(0);
        assertEquals(activity.getString(R.string.search_connecting), status(activity));
        assertTrue(scanner().getScanCallbacks().isEmpty());
        idle(0);
        assertEquals(activity.getString(R.string.search_connected), status(activity));
        assertTrue(MyApplication.deviceConnected);
        // The stored name is the one the band advertised.
        assertEquals("R31", MyApplication.deviceName);

        // The connect timeout was cancelled by the connection.
        idle(16);
        // Sixteen seconds passes the 15 s connect timeout that the third test sees fire, so flag
        // 21 would be here if the connection had not cancelled it.
        assertFalse(results.contains(21));
        assertEquals(activity.getString(R.string.search_connected), status(activity));

        // Leaving the screen and coming back keeps the band.
        controller.pause().resume();
        idle(0);
        // Flag 19 must not be reported across the pause and resume, and the connected flag stays
        // set.
        assertFalse(results.contains(19));
        assertTrue(MyApplication.deviceConnected);
        assertEquals(activity.getString(R.string.search_connected), status(activity));
    }

    @Test
    public void noBandSaysNoneFoundAfter30Seconds() {
        bluetoothOn();
        SearchDeviceActivity activity = open();
        // At 29 s the search is still running with a scan callback registered. The 30th second
        // ends it and unregisters the scanner.
        idle(29);
        assertEquals(activity.getString(R.string.search_searching), status(activity));
        assertFalse(scanner().getScanCallbacks().isEmpty());

        idle(1);
        assertEquals(activity.getString(R.string.search_none), status(activity));
        assertTrue(scanner().getScanCallbacks().isEmpty());
    }

    @Test
    public void connectionThatNeverAnswersFailsWith21After15Seconds() {
        // neverAnswerConnect leaves the connect request unanswered, so only the timeout can end
        // it. results must then hold exactly one flag, 21.
        bluetoothOn().neverAnswerConnect().advertise();
        SearchDeviceActivity activity = open();
        // Row 0 already exists because open() idled once after setup, which let the scan result
        // reach the adapter.
        shadowOf((ListView) activity.findViewById(R.id.deviceList)).performItemClick(0);
        // At 14 s the status still says connecting, and the failure appears exactly at the 15th
        // second.
        idle(14);
        assertEquals(activity.getString(R.string.search_connecting), status(activity));

        idle(1);
        assertEquals(activity.getString(R.string.search_failed), status(activity));
        assertEquals(List.of(21), results);
        assertFalse(MyApplication.deviceConnected);
    }

    @Test
    public void bluetoothTurnedOnStartsTheScanAndLeavingStopsIt() {
        // Bluetooth is still off when the screen opens, so nothing is scanned and the list stays
        // empty even though a band is advertising.
        new FakeBand("R31", ADDRESS).advertise();
        SearchDeviceActivity activity = open();
        ListView list = activity.findViewById(R.id.deviceList);
        assertEquals(0, list.getAdapter().getCount());

        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // Enabling the shadow adapter alone starts nothing. The screen reacts to the STATE_ON
        // broadcast.
        activity.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        idle(0);
        assertEquals(1, list.getAdapter().getCount());

        // Pausing unregisters the scan callback, so a second band advertising in the meantime is
        // not listed.
        controller.pause();
        assertTrue(scanner().getScanCallbacks().isEmpty());
        new FakeBand("R32", "AA:BB:CC:DD:EE:02").advertise();
        idle(0);
        assertEquals(1, list.getAdapter().getCount());

        // With no band connected, coming back searches again.
        controller.resume();
        idle(0);
        // A count of 2 shows that the band which advertised while the screen was paused is now
        // found as well.
        assertEquals(2, list.getAdapter().getCount());
    }

    private FakeBand bluetoothOn() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        return new FakeBand("R31", ADDRESS);
    }

    private SearchDeviceActivity open() {
        // setup() runs create, start and resume and makes the screen visible. idle(0) then runs
        // whatever those steps posted, without moving the clock.
        controller = Robolectric.buildActivity(SearchDeviceActivity.class).setup();
        idle(0);
        return controller.get();
    }

    private static ShadowBluetoothLeScanner scanner() {
        return shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner());
    }

    private static String status(SearchDeviceActivity activity) {
        return ((TextView) activity.findViewById(R.id.searchStatus)).getText().toString();
    }

    private static void idle(int seconds) {
        // Advances the main looper's clock by the given seconds and runs every task due within
        // that span in time order. With 0 it runs only what is already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }
}
