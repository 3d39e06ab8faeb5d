/*
 * Launches the app the way the home screen would, checks the first screen and renders it to a PNG
 * file. The package manager's launch intent must name SearchDeviceActivity, and that same intent
 * starts the activity. NATIVE graphics mode lets draw() produce real pixels rather than an empty
 * bitmap.
 */
package com.rennotec.hardsport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.rennotec.hardsport.band.FakeBand;
import com.rennotec.hardsport.ui.configpage.searchdevice.SearchDeviceActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as a user opens it: the launcher, with the band stand-in advertising. Writes a
 * screenshot of the screen to target/launcher.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartAppTest {

    @Test
    public void launcherShowsTheSearchScreenWithTheBand() throws Exception {
        // Bluetooth is enabled and the band advertises before the screen exists, so the first scan
        // after setup can find it.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        new FakeBand("R31", "AA:BB:CC:DD:EE:01").advertise();

        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        assertEquals(SearchDeviceActivity.class.getName(), launch.getComponent().getClassName());
        SearchDeviceActivity activity = Robolectric.buildActivity(SearchDeviceActivity.class, launch).setup().get();
        // Runs what setup posted to the main looper without moving the clock, so the search has
        // not ended and the status still reads searching.
        shadowOf(Looper.getMainLooper()).idle();

        TextView status = activity.findViewById(R.id.searchStatus);
        ListView list = activity.findViewById(R.id.deviceList);
        assertEquals(activity.getString(R.string.search_searching), status.getText().toString());
        assertEquals(1, list.getAdapter().getCount());
        // The row's toString contains the band's address, which is how the test tells that this
        // row is the advertised band.
        assertTrue(list.getAdapter().getItem(0).toString().contains("AA:BB:CC:DD:EE:01"));

        View root = activity.getWindow().getDecorView();
        // The decor view was laid out by setup, so its width and height size the bitmap. The path
        // is relative to the working directory, and the final check only shows that something was
        // written.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/launcher.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        assertTrue(png.length() > 0);
    }
}
