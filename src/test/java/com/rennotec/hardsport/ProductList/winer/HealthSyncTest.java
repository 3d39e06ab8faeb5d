/*
 * Feeds hand-built frames from a FakeBand set up as R31 into a connected ODM sync, then checks the
 * rows stored in the SQLite tables and the result flags reported along the way. Replies come
 * either in answer to writes, through onWrite, or unprompted, through notify, and they run when
 * the main looper is idled. Command-channel frames are 16 bytes padded by frame(). BC-prefixed
 * packets on the second channel carry a length and a CRC and are split into 20-byte notifications
 * by hand. Rx schedulers are swapped for MAIN, so periodic timers follow Robolectric's clock.
 */
package com.rennotec.hardsport.ProductList.winer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.database.Cursor;
import android.os.Looper;
import android.os.SystemClock;

import com.google.gson.JsonParser;
import com.rennotec.HeartRateAdditional;
import com.rennotec.hardsport.ProductList.HardSdk;
import com.rennotec.hardsport.ProductList.ModelConfig;
import com.rennotec.hardsport.ProductList.utils.MySharedPf;
import com.rennotec.hardsport.ProductList.utils.TimeUtil;
import com.rennotec.hardsport.ProductNeed.Jinterface.SimpleIHardSdkCallback;
import com.rennotec.hardsport.band.FakeBand;
import com.rennotec.hardsport.db.SqlHelper;
import com.rennotec.hardsport.utils.AppArgs;

import io.reactivex.Scheduler;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.plugins.RxJavaPlugins;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The band's stored health data reaching the database, from frames built by hand after the
 * parsers' layouts in DataProcessing. The band is R31: blood pressure, oxygen, wrist temperature.
 */
@RunWith(RobolectricTestRunner.class)
public class HealthSyncTest {

    private static final String ADDRESS = "AA:BB:CC:DD:EE:05";
    private static final UUID REPLY = ModelConfig.getInstance().commandNotify;
    /**
     * BC-prefixed packets arrive on this channel, command replies on REPLY.
     */
    private static final UUID ODM2 = ModelConfig.getInstance().odm2Notify;

    /**
     * The main looper on Robolectric's clock: a periodic timer reckons its next tick from its
     * worker's now(), by default the wall clock.
     */
    private static final Scheduler MAIN = new Scheduler() {
        // Scheduling and disposal go to a main-thread worker; only the worker's clock differs.
        @Override
        public Worker createWorker() {
            Worker main = AndroidSchedulers.mainThread().createWorker();
            return new Worker() {
                public Disposable schedule(Runnable run, long delay, TimeUnit unit) {
                    return main.schedule(run, delay, unit);
                }

                public long now(TimeUnit unit) {
                    // uptimeMillis is the clock that idleFor advances, so a periodic task's next
                    // tick is reckoned in looper time instead of drifting against the wall clock.
                    return unit.convert(SystemClock.uptimeMillis(), TimeUnit.MILLISECONDS);
                }

                public void dispose() {
                    main.dispose();
                }

                public boolean isDisposed() {
                    return main.isDisposed();
                }
            };
        }
    };

    private final Context context = RuntimeEnvironment.getApplication();
    private final List<String> results = new ArrayList<>();
    /**
     * Fixed when the test instance is made, so every frame and query in a test uses the same day.
     */
    private final String today = TimeUtil.today();
    private final String yesterday = TimeUtil.daysBefore(today, 1);
    private FakeBand band;

    private final SimpleIHardSdkCallback callback = new SimpleIHardSdkCallback() {
        @Override
        public void onCallbackResult(int flag, boolean ok, Object obj) {
            results.add(flag + ":" + obj);
        }
    };

    @Before
    public void setUp() {
        RxJavaPlugins.setComputationSchedulerHandler(s -> MAIN);
        RxJavaPlugins.setIoSchedulerHandler(s -> MAIN);
        AppArgs.getInstance(context).setRealDeviceType("R31");
        // steps and heart rates last synced today: one day back at most
        MySharedPf.getInstance(context).setStepSyncDate(today);
        MySharedPf.getInstance(context).setHeartSyncDate(today);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        band = new FakeBand("R31", ADDRESS);
        HardSdk.getInstance().setHardSdkCallback(callback);
        HardSdk.getInstance().connect("ODM", "R31", ADDRESS);
        // Idled so the connection handshake has finished before each test body begins.
        idle();
    }

    @After
    public void tearDown() {
        band.dropConnection();
        idle();
        HardSdk.getInstance().removeHardSdkCallback(callback);
        RxJavaPlugins.reset();
    }

    /** The sync's first steps: hourly steps (54) and the day's totals (0A) in one row. */
    @Test
    public void syncStoresTheDaysStepsForQueryOneHourStep() {
        // Today as yyMMdd, used as the item date in every 54 and 0A frame.
        String day = ymd(today);
        // 54: F0 header with the packet count, then a 14-byte item a packet: yyMMdd, 2 bytes,
        // quarter-hour index, steps (2 bytes, low first).
        band.onWrite("5400", REPLY, frame("54F003"), frame("54" + day + "000024" + "6400"),
                        frame("54" + day + "000025" + "C800"), frame("54" + day + "000028" + "3200"))
                .onWrite("5401", REPLY, frame("54FF00"))
                // 0A: packet 00 | day | 3 bytes, non-zero on a day with data | steps (3);
                // packet 01 | day | 3 bytes | minutes (2) | steps (3) | calories (3, in cal).
                .onWrite("0A00", REPLY, frame("0A0000000001" + "00015E"),
                        frame("0A0100000000" + "001E" + "00015E" + "004E20"))
                .onWrite("0A01", REPLY, frame("0A0001"), frame("0A0101"));

        OdmSdk.getInstance().syncAllStepData();
        idle();

        // Quarter-hour indexes 0x24 and 0x25 are 36 and 37, that is minutes 540 and 555, both in
        // the hour from 540, giving 100 + 200 = 300; index 0x28 is 40, minute 600, with 50 steps.
        assertEquals("{540=300, 600=50}", OdmSdk.getInstance().queryOneHourStep(today).toString());
        // 0x15E steps is 350, 0x1E minutes is 30, and 0x4E20 cal is 20000, stored as 20.
        assertEquals("350|0.35|30|20",
                rows("SELECT step, distance, sportDuration, calories FROM step_info WHERE dates = ?", today));
        // Progress 40 is reported before 60 as the step stages finish in order.
        assertTrue(results.indexOf("501:40") < results.indexOf("501:60"));
        // the steps are done: yesterday's sleep is asked for next
        List<String> written = band.written(ModelConfig.getInstance().commandWrite);
        assertTrue(written.get(written.size() - 1).startsWith("5501"));
    }

    /** Today's night begins in yesterday's items; yesterday's own night is not taken. */
    @Test
    public void sleepOfTheNightIsStoredWithItsTotals() {
        String y = ymd(yesterday);
        String t = ymd(today);
        // 55: F0 header with the packet count, then a 14-byte item a packet: yyMMdd, quarter-hour
        // index, 2 bytes, quality (>127 awake, >50 light, else deep), minutes, status (1 asleep,
        // 2 up). Yesterday: the night before (01:00-07:00), asleep at 23:00; today: up at 07:00.
        sleepDay(y + "040000200F01", y + "1C0000C80002", y + "5C00003C0F01", y + "5D0000142D00");
        sleepDay(t + "000000147800", t + "08000050F000", t + "180000C81E00", t + "1A0000501E02");

        // From 23:00 (index 0x5C) the night runs light 15 min (quality 60), deep 45 (quality 20),
        // today's deep 120 from 00:00, light 240 from 02:00 (80), awake 30 from 06:00 (200) and
        // light 30 from 06:30. Status codes are 1 light, 0 deep and 2 awake. Each time point is a
        // segment's end in minutes of the day: 23:15 is 1395 and 02:00 is 120. Totals: 480 from
        // 23:00 to 07:00, deep 45+120 = 165, light 15+240+30 = 285, awake 30.
        assertEquals("480|165|285|30|[1,0,1,2,1]|[15,165,240,30,30]|[1395,120,360,390,420]",
                rows("SELECT totalTime, deepTime, lightTime, soberTime, sleepStatusArray, duraionTimeArray,"
                        + " timePointArray FROM sleep WHERE date = ?", today));
    }

    /** Rates out of 40-220 are skipped; each kept one gets pressure and oxygen rows. */
    @Test
    public void heartSamplesAreStoredWithBloodPressureAndOxygen() throws Exception {
        // The band counts local seconds, so the zone offset is added to the epoch value.
        long start = TimeUtil.toEpochSeconds(yesterday + " 10:00:00") + TimeUtil.zoneOffsetSeconds();
        // 15: header 00 | packet count (header included); then sub byte | 13 bytes. The data is
        // the start (4 bytes, low first, the band's local seconds), then a rate every 5 minutes.
        band.notify(REPLY, frame("150003"));
        // Rates are 0x48 = 72 at 10:00, 00 at 10:05, 0x5A = 90 at 10:10 and 0xFF = 255 at 10:15;
        // only 72 and 90 fall inside 40-220.
        band.notify(REPLY, frame("1501" + le(start, 4) + "48005AFF"));
        band.notify(REPLY, frame("1502"));
        idle();

        String expected = "";
        // The expected values come from HeartRateAdditional itself, so the test checks that each
        // kept rate gets its estimate stored, not the formula behind it.
        for (String at : new String[]{"10:00:00|72", "10:10:00|90"}) {
            // estimated from the default profile: 170 cm, 60 kg, male, born 1995
            HeartRateAdditional e = new HeartRateAdditional(TimeUtil.toMillis(yesterday + " " + at.substring(0, 8)) / 1000,
                    Integer.parseInt(at.substring(9)), 170, 60, 0, Calendar.getInstance().get(Calendar.YEAR) - 1995);
            expected += (expected.isEmpty() ? "" : ";") + yesterday + " " + at + "|" + e.getSystolic() + "|" + e.getDiastolic() + "|" + e.getBloodOxygen();
        }
        // The joins keep only moments that have a heart row, a pressure row and an oxygen row
        // together.
        assertEquals(expected, rows("SELECT testMomentTime, currentRate, systolicPressure,"
                + " diastolicPressure, oxygen FROM heart_rate JOIN blood_pressure USING (account, testMomentTime)"
                + " JOIN blood_oxygen USING (account, testMomentTime) ORDER BY testMomentTime"));
    }

    /**
     * Body temperatures (BC53, sync state 16): 43.0 and 28.5 are outside the range. The rest is
     * asked for from after the last record; none left, the exercises come next (BC41) and end the
     * sync.
     */
    @Test
    public void bodyTemperatureOutsideTheRangeIsDroppedAndTheSyncGoesOn() {
        AppArgs.getInstance(context).setSyncState(16);
        long t = TimeUtil.toEpochSeconds(yesterday + " 08:00:00");
        // BC52 is answered by an empty BC53 (length 0000), so no records remain and the BC41
        // request follows, answered with BC410100FFFF00.
        band.onWrite("BC52", ODM2, "BC530000FFFF").onWrite("BC41", ODM2, "BC410100FFFF00");
        // BC53 | payload length (2) | CRC (2) | 8-byte records: time (4), IEEE-754 float (4), all
        // low byte first; 20-byte packets, the rest follows as is.
        String records = le(t, 4) + le(Float.floatToIntBits(36.5f), 4) + le(t + 60, 4)
                + le(Float.floatToIntBits(43.0f), 4) + le(t + 120, 4) + le(Float.floatToIntBits(28.5f), 4);
        // The 6-byte header plus the first 14 record bytes make one 20-byte packet; the remaining
        // 10 bytes follow.
        band.notify(ODM2, "BC53" + le(24, 2) + "FFFF" + records.substring(0, 28));
        band.notify(ODM2, records.substring(28));
        idle();

        // Of 36.5, 43.0 and 28.5, only 36.5 is kept.
        assertEquals("36.5", rows("SELECT temps FROM body_temperature"));
        List<String> written = band.written(ModelConfig.getInstance().odm2Write);
        // The follow-up request starts at t + 121, one second after the last record at t + 120,
        // even though that record was dropped.
        assertTrue(written.get(0).startsWith("BC52") && written.get(0).endsWith(le(t + 121, 4)));
        assertTrue(written.get(1).startsWith("BC41"));
        // 330 is the last flag, after the BC41 answer.
        assertEquals("330:null", results.get(results.size() - 1));
    }

    /** BC42 summary, 502 asks for its detail (bc43), BC44 item list, BC45 records; 503 ends. */
    @Test
    public void exerciseSummaryAndDetailGiveATrackAndDistance() {
        AppArgs.getInstance(context).setSyncState(4);
        String date = yesterday + " 08:00:00";
        // Start time as 4 bytes, low byte first; the same hex is what getExerciseTime returns
        // after the sync.
        String stamp = le(TimeUtil.toEpochSeconds(date), 4);
        // BC42 payload: count, then a record: length, type 7 (outdoor run), items of length, id,
        // value: 1 start, 2 seconds (2 bytes), 7 average heart rate.
        String summary = "01" + "0F07" + "0601" + stamp + "0402" + le(600, 2) + "03078C";
        // BC44 payload: 00 | packages (2) | seconds a record | (length, id): 17 heart rate,
        // 34 offset seconds, 38 longitude, 39 latitude.
        String items = "00" + "0100" + "01" + "0111" + "0222" + "0426" + "0427";
        // BC45 payload: package number (2), then records in id order: a point a second due north.
        StringBuilder detail = new StringBuilder("0100");
        for (int i = 0; i < 4; i++) {
            // Heart 0x64 = 100, an offset of i seconds, a fixed longitude and a latitude that
            // rises by 0.001 each second.
            detail.append("64").append(le(i, 2)).append(le(Float.floatToIntBits(116.4f), 4))
                    .append(le(Float.floatToIntBits(39.9f + i * 0.001f), 4));
        }
        // The item list is 12 bytes (00, 0100, 01 and four length-id pairs), so each detail record
        // is 1+2+4+4 = 11 bytes; the detail is 2 + 4×11 = 46 bytes, sent in pieces of 14, 20 and
        // 12 bytes after the 6-byte header.
        band.onWrite("BC43", ODM2, "BC44" + le(12, 2) + "FFFF" + items,
                "BC45" + le(46, 2) + "FFFF" + detail.substring(0, 28), detail.substring(28, 68), detail.substring(68));
        // The summary record is 15 bytes (0F): its type, then the start (6 bytes), seconds (4) and
        // heart (3) items; with the count byte the payload is 16.
        band.notify(ODM2, "BC42" + le(16, 2) + "FFFF" + summary.substring(0, 28));
        band.notify(ODM2, summary.substring(28));
        idle();

        String[] exercise = rows("SELECT type, duration, avgHeart, haveGpsMap, distance, latLngs FROM exercise")
                .split("\\|");
        // Type 7 is stored as 1; the 600 seconds and the heart rate 0x8C = 140 come straight from
        // the summary.
        assertEquals("1|600|140|1", String.join("|", exercise[0], exercise[1], exercise[2], exercise[3]));
        // 0.002 degrees of latitude: the last point opens a segment of its own
        assertEquals(222.4, Double.parseDouble(exercise[4]), 1);
        assertEquals(3, JsonParser.parseString(exercise[5]).getAsJsonArray().get(0).getAsJsonArray().size());
        String[] detailRow = rows("SELECT distance, oneMinDetailDataList FROM exercise_detail WHERE date = ?",
                date).split("\\|");
        assertEquals(exercise[4], detailRow[0]);
        // One detail entry for each of the four records, including the point that opens its own
        // segment.
        assertEquals(4, JsonParser.parseString(detailRow[1]).getAsJsonArray().size());
        // A 332 result appears during the exchange, and 330 ends it.
        assertTrue(results.stream().anyMatch(r -> r.startsWith("332:")));
        assertEquals("330:null", results.get(results.size() - 1));
        // The summary's start bytes are remembered for this band address.
        assertEquals(stamp, MySharedPf.getInstance(context).getExerciseTime(ADDRESS));
    }

    /** Every packet restarts the count; 30 s without one report 357, once. */
    @Test
    public void thirtySecondsWithoutAPacketReport357Once() {
        // Starting the step sync arms the watchdog; nothing answers, so only looper time moves it.
        OdmSdk.getInstance().syncAllStepData();
        idleFor(20);
        // A packet at 20 seconds restarts the 30-second count.
        band.notify(REPLY, frame("54F002"));
        idleFor(29);
        assertFalse(results.contains("357:null"));
        // Thirty seconds after that packet, 357 is reported.
        idleFor(1);
        assertEquals(1, Collections.frequency(results, "357:null"));
        // A further 30 seconds adds nothing: the watchdog fires once.
        idleFor(30);
        assertEquals(1, Collections.frequency(results, "357:null"));
    }

    /** One day of sleep: the F0 header, then a packet an item. */
    private void sleepDay(String... items) {
        // The header's packet count is the number of items, as two hex digits.
        band.notify(REPLY, frame("55F0" + String.format(Locale.ROOT, "%02X", items.length)));
        for (String item : items) {
            band.notify(REPLY, frame("55" + item));
        }
        // Idled once, after the whole day has been notified.
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void idleFor(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** yyMMdd of a yyyy-MM-dd date, as the band writes it (read as hex digits). */
    private static String ymd(String date) {
        return date.substring(2).replace("-", "");
    }

    /** value in bytes, low byte first. */
    private static String le(long value, int bytes) {
        StringBuilder hex = new StringBuilder();
        for (int i = 0; i < bytes; i++) {
            // le(600, 2) gives 5802, since 600 = 0x0258.
            hex.append(String.format(Locale.ROOT, "%02X", (value >> (8 * i)) & 0xFF));
        }
        return hex.toString();
    }

    /** A 16-byte command frame: the given bytes, then zeros (the checksum byte is not read). */
    private static String frame(String body) {
        StringBuilder hex = new StringBuilder(body);
        // Pads to 32 hex characters (16 bytes); a longer body is returned unchanged.
        while (hex.length() < 32) {
            hex.append('0');
        }
        return hex.toString();
    }

    /** The rows of a query: columns joined by "|", rows by ";". */
    private static String rows(String sql, String... args) {
        StringBuilder rows = new StringBuilder();
        try (Cursor cursor = SqlHelper.getInstance().getReadableDatabase().rawQuery(sql, args)) {
            while (cursor.moveToNext()) {
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    // A ';' goes before the first column of a row once anything has been written.
                    // getString of a NULL column returns null, which append writes as the text
                    // null.
                    rows.append(i > 0 ? "|" : rows.length() > 0 ? ";" : "").append(cursor.getString(i));
                }
            }
        }
        return rows.toString();
    }
}
