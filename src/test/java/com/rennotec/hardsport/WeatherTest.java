/*
 * Checks how forecasts travel from StubServer to the band. The first test connects HardSdk to a
 * FakeBand and runs an OdmSdk sync. It then watches the 1A frames written to commandWrite: the
 * forecast for the simulated location is fetched once the sync ends, and the days are sent one per
 * band reply. The second test calls WeatherUtils directly, makes the first forecast source fail or
 * return nothing, and expects the same days from the server named by qweather.host. The HTTP
 * exchange is not on Robolectric's clock, so idleUntil polls in real time and drains the main
 * looper on each turn.
 */
package com.rennotec.hardsport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.rennotec.hardsport.ProductList.HardSdk;
import com.rennotec.hardsport.ProductList.ModelConfig;
import com.rennotec.hardsport.ProductList.winer.OdmSdk;
import com.rennotec.hardsport.ProductNeed.Jinterface.SimpleIHardSdkCallback;
import com.rennotec.hardsport.band.FakeBand;
import com.rennotec.hardsport.entity.Weather;
import com.rennotec.hardsport.stub.StubServer;
import com.rennotec.hardsport.stub.StubServer.Day;
import com.rennotec.hardsport.utils.AppArgs;
import com.rennotec.hardsport.utils.WeatherUtils;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The forecast is fetched and sent to the band. */
@RunWith(RobolectricTestRunner.class)
public class WeatherTest {

    private final Context app = RuntimeEnvironment.getApplication();

    /** Seven days from 2024-05-01 with the given condition codes. */
    private static List<Day> days(int... codes) {
        // Day i gets low i − 3, high 20.6 + i, humidity 40 + i and a last argument of i. Day 0,
        // for example, has low −3, high 20.6 and humidity 40. codes needs at least seven entries.
        List<Day> days = new ArrayList<>();
        for (int i = 0; i < 7; i++) {
            days.add(new Day(LocalDate.of(2024, 5, 1 + i).toString(), i - 3, 20.6f + i, 40 + i, 3.9f, 1012,
                    codes[i], i));
        }
        return days;
    }

    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // Gives up after 10 s of real time. The final assertion then fails with "timed out" if
        // done is still false, and the 20 ms sleep gives other threads time between drains.
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /** The days WeatherUtils delivers for 22.54, 114.05. */
    private List<Weather> loadWeather() throws InterruptedException {
        // The latch is only read by idleUntil and never awaited. Blocking this thread would also
        // stall the main looper that idleUntil drains on it.
        CountDownLatch got = new CountDownLatch(1);
        AtomicReference<List<Weather>> result = new AtomicReference<>();
        new WeatherUtils(app, data -> {
            result.set(data);
            got.countDown();
        }).loadWeather("22.54", "114.05");
        idleUntil(() -> got.getCount() == 0);
        return result.get();
    }

    private static List<String> weatherFrames(FakeBand band) {
        List<String> frames = new ArrayList<>();
        // Only frames that start with 1A count. Any other frame the sync writes to commandWrite is
        // dropped.
        for (String f : band.written(ModelConfig.getInstance().commandWrite)) {
            if (f.startsWith("1A")) {
                frames.add(f);
            }
        }
        return frames;
    }

    /** The 1A frame of day i of days(): serial, midnight, type, low, high, humidity. */
    private static String frame(int i, int type) {
        // Local midnight of that day as epoch seconds, written little-endian as four bytes, lowest
        // byte first, two hex digits each.
        long t = LocalDate.of(2024, 5, 1 + i).atStartOfDay(ZoneId.systemDefault()).toEpochSecond();
        String le = String.format("%02X%02X%02X%02X", t & 0xFF, t >> 8 & 0xFF, t >> 16 & 0xFF, t >> 24 & 0xFF);
        // The frame is the serial and type as two decimal digits each, low as one two's-complement
        // byte, high and humidity as whole numbers, then ten zero digits. Day 0 with type 1 reads
        // 1A, 00, the time, 01, FD, 14, 28, zeros. The server's 20.6 therefore arrives as 20.
        return String.format("1A%02d%s%02d%02X%02X%02X0000000000", i, le, type, (i - 3) & 0xFF, 20 + i, 40 + i);
    }

    @Test
    public void whenTheSyncEndsFiveDaysOfThePhonesLocationGoToTheBandOnePerReply() throws Exception {
        try (StubServer s = StubServer.start(0)) {
            // These five condition codes are expected on the band as types 1 to 5 in order,
            // checked against types further down.
            s.forecastDays(days(800, 803, 501, 601, 741, 800, 800));
            // Pointing openWeatherServer at the stub sends the forecast request there, and the
            // simulated GPS fix supplies the latitude and longitude that request must carry.
            AppArgs.getInstance(app).setString("openWeatherServer", s.url());
            Location here = new Location(LocationManager.GPS_PROVIDER);
            here.setLatitude(22.54);
            here.setLongitude(114.05);
            shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(here);
            List<Integer> results = new ArrayList<>();
            SimpleIHardSdkCallback recorder = new SimpleIHardSdkCallback() {
                @Override
                public void onCallbackResult(int flag, boolean ok, Object obj) {
                    results.add(flag);
                }
            };
            HardSdk.getInstance().setHardSdkCallback(recorder);
            shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
            FakeBand band = new FakeBand("R31", "AA:BB:CC:DD:EE:06");
            // connect receives the band's name and address, and after one idle isDevConnected must
            // already be true.
            HardSdk.getInstance().connect("ODM", "R31", "AA:BB:CC:DD:EE:06");
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(HardSdk.getInstance().isDevConnected());

            // Mid-sync the config steps report 999; the temperatures are done (204), the
            // exercises are asked for and the band answers slowly.
            OdmSdk odm = (OdmSdk) OdmSdk.getInstance();
            odm.startSyncConfig();
            idleUntil(() -> results.contains(999));
            odm.onResult(null, true, 204);
            // A full second of real time with no frame sent shows that the weather does not go out
            // while the sync is still running.
            long slow = System.currentTimeMillis() + 1000;
            idleUntil(() -> System.currentTimeMillis() >= slow);
            assertTrue(weatherFrames(band).isEmpty());

            // No exercise: 199 ends the sync (330).
            band.notify(ModelConfig.getInstance().odm2Notify, "BC410100FFFF00");
            // The first frame goes out as soon as the sync ends, without any reply from the band.
            idleUntil(() -> weatherFrames(band).size() == 1);
            assertTrue(results.contains(330));
            assertTrue(s.requests().get(0).startsWith("/data/2.5/forecast/daily?lat=22.54&lon=114.05&"));

            int[] types = {1, 2, 3, 4, 5};
            // Each 1A reply from the band releases the next day. After reply i there are i + 1
            // frames, capped at 5, so the fifth reply finds nothing left and no sixth frame is
            // written.
            for (int i = 1; i <= 5; i++) {
                band.notify(ModelConfig.getInstance().commandNotify, "1A0100000000000000000000000000");
                shadowOf(Looper.getMainLooper()).idle();
                assertEquals(Math.min(i + 1, 5), weatherFrames(band).size());
            }
            List<String> frames = weatherFrames(band);
            for (int i = 0; i < 5; i++) {
                // A prefix check, so anything written after frame()'s trailing zeros is not
                // compared.
                assertTrue(frames.get(i), frames.get(i).startsWith(frame(i, types[i])));
            }

            // A new list of four empty entries, set after all five days have gone out, writes no
            // further frame by itself.
            OdmSdk.getInstance().setWeatherList(new ArrayList<>(List.of(new Weather(), new Weather(),
                    new Weather(), new Weather())));
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(5, weatherFrames(band).size());
            // The recorder is removed and the band disconnected inside the try, so the HardSdk
            // singleton keeps neither after this test.
            HardSdk.getInstance().removeHardSdkCallback(recorder);
            HardSdk.getInstance().disconnect();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void aFailedOrEmptyAnswerFallsBackToQWeather() throws Exception {
        try (StubServer s = StubServer.start(0)) {
            AppArgs.getInstance(app).setString("openWeatherServer", s.url());
            // The fallback's host comes from a system property, which finally clears so it cannot
            // reach other tests.
            System.setProperty("qweather.host", s.url());
            s.qweatherDays(days(100, 103, 305, 401, 502, 100, 100));
            // First the primary source fails, then it answers with no days. Both times the
            // fallback must deliver the same five days.
            for (boolean fail : new boolean[] {true, false}) {
                s.failWeather(fail).emptyWeather(!fail);
                List<Weather> list = loadWeather();
                // Seven days are served, but only the first five are delivered.
                assertEquals(5, list.size());
                for (int i = 0; i < 5; i++) {
                    Weather w = list.get(i);
                    assertEquals(i, w.serial);
                    assertEquals("2024-05-0" + (i + 1), w.time);
                    // The codes given to qweatherDays are expected as types 1 to 5 in order, and
                    // windScale is checked as 3 on every day.
                    assertEquals(i + 1, w.type);
                    assertEquals(i - 3, w.low, 0);
                    assertEquals(20.6f + i, w.high, 0.001);
                    assertEquals(40 + i, w.shidu);
                    assertEquals(3, w.windScale);
                    assertEquals(i, w.uv);
                }
            }
            List<String> requests = s.requests();
            // The last request went to the fallback, which takes longitude before latitude, the
            // reverse of the first source's parameters.
            assertTrue(requests.get(requests.size() - 1).startsWith("/v7/weather/7d?location=114.05,22.54&"));

            // Fewer than five days from QWeather: the days it gave are delivered.
            s.qweatherDays(days(100, 103, 305, 401, 502, 100, 100).subList(0, 3));
            assertEquals(3, loadWeather().size());
        } finally {
            System.clearProperty("qweather.host");
        }
    }
}
