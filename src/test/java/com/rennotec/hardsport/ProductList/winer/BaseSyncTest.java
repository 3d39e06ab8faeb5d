/*
 * Drives HardSdk and OdmSdk against a FakeBand that answers frames written on the command-write
 * characteristic with reply frames on the notify one. It then checks what the SDK wrote, reported
 * and stored. Every frame is 16 bytes, written as 32 hex characters, and its last byte is the low
 * byte of the sum of the first fifteen, as frame() builds it. SDK timers are moved onto the main
 * looper in setUp, so each test advances the sync by idling the looper. The shared callback
 * records every result flag, and sent() leaves out whatever connect() wrote during the handshake.
 */
package com.rennotec.hardsport.ProductList.winer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.os.Looper;

import com.rennotec.hardsport.ProductList.HardSdk;
import com.rennotec.hardsport.ProductList.ModelConfig;
import com.rennotec.hardsport.ProductNeed.Jinterface.ICommonSDKIntf;
import com.rennotec.hardsport.ProductNeed.Jinterface.SimpleIHardSdkCallback;
import com.rennotec.hardsport.ProductNeed.manager.ClockManager;
import com.rennotec.hardsport.ProductNeed.manager.DeviceOtherInfoManager;
import com.rennotec.hardsport.ProductNeed.manager.DrinkManager;
import com.rennotec.hardsport.band.FakeBand;
import com.rennotec.hardsport.entity.Clock;
import com.rennotec.hardsport.entity.Drink;
import com.rennotec.hardsport.utils.AppArgs;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.plugins.RxJavaPlugins;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The base-configuration sync after connecting, driven by the band stand-in's replies, the
 * identifier check's fallback to 90, and settings and actions sent to a connected band (expected
 * frames worked out by hand, checksum included).
 */
@RunWith(RobolectricTestRunner.class)
public class BaseSyncTest {

    private static final String ADDRESS = "AA:BB:CC:DD:EE:04";
    private static final UUID REPLY = ModelConfig.getInstance().commandNotify;
    private static final UUID WRITE = ModelConfig.getInstance().commandWrite;

    private final Context context = RuntimeEnvironment.getApplication();
    private final List<Integer> results = new ArrayList<>();
    private final List<Integer> progress = new ArrayList<>();
    private final List<String> readings = new ArrayList<>();
    private FakeBand band;
    /**
     * Number of frames written when connect() returned; sent() starts after it.
     */
    private int sentBefore;

    /**
     * Records each flag in arrival order; 501 carries progress as an Integer, while 403 and 207
     * become readings next to the live heart rate.
     */
    private final SimpleIHardSdkCallback callback = new SimpleIHardSdkCallback() {
        @Override
        public void onCallbackResult(int flag, boolean ok, Object obj) {
            results.add(flag);
            if (flag == 501) {
                progress.add((Integer) obj);
            } else if (flag == 403) {
                readings.add("battery " + obj);
            } else if (flag == 207) {
                readings.add("watches " + obj);
            }
        }

        @Override
        public void onHeartRateChanged(int heartRate, int status) {
            readings.add("heart " + heartRate);
        }
    };

    @Before
    public void setUp() {
        // Timers of the SDK run on the main looper, moved on by Robolectric's clock.
        RxJavaPlugins.setComputationSchedulerHandler(s -> AndroidSchedulers.mainThread());
        // Together with the line above, this keeps timed steps off real worker threads, where
        // idleFor could not move them.
        RxJavaPlugins.setIoSchedulerHandler(s -> AndroidSchedulers.mainThread());
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        band = new FakeBand("R30", ADDRESS);
        HardSdk.getInstance().setHardSdkCallback(callback);
    }

    @After
    public void tearDown() {
        // Idling after the drop lets the disconnect handling run while the callback is still
        // attached and the schedulers are still redirected.
        band.dropConnection();
        shadowOf(Looper.getMainLooper()).idle();
        HardSdk.getInstance().removeHardSdkCallback(callback);
        RxJavaPlugins.reset();
    }

    @Test
    public void connectingRunsTheBaseSyncOnTheBandsReplies() {
        // Each onWrite answers a written frame that starts with the given hex by sending the
        // listed frames on REPLY, so the sync moves on only where a reply is set.
        band.onWrite("57", REPLY, frame("57" + "523330")) // name "R30"
                .onWrite("B003", REPLY, frame("B00302303030"))
                .onWrite("01", REPLY, frame("01"))
                .onWrite("07", REPLY, frame("07"))
                .onWrite("5E", REPLY, frame("5E"))
                .onWrite("60", REPLY, frame("60"))
                // alarm 0: on, 07:30, Monday to Friday (first pair = 64, then 1..32); others off
                .onWrite("2400", REPLY, frame("24000107300001010101010000"))
                .onWrite("2101", REPLY, frame("2101401F002C0100881300"))
                .onWrite("1601", REPLY, frame("160101"))
                .onWrite("1F01", REPLY, frame("1F010A"))
                .onWrite("26", REPLY, frame("2609301800" + "3E3C"))
                .onWrite("1901", REPLY, frame("19010101"))
                .onWrite("0601", REPLY, frame("06010116000700"))
                .onWrite("0501", REPLY, frame("05010101"))
                // health data: nothing stored on the band
                .onWrite("54", REPLY, frame("54FF00"))
                .onWrite("0A", REPLY, frame("0A00"), frame("0A0101"))
                .onWrite("55", REPLY, frame("55FF00"))
                .onWrite("15", REPLY, frame("15FF00"))
                .onWrite("91", REPLY, frame("91A1B2C3"))
                .setReadValue(ModelConfig.getInstance().firmwareRevision, "FW_1.0.3".getBytes(StandardCharsets.US_ASCII));
        // Alarms 1 to 4 reply with bare frames, which are stored as disabled clocks.
        for (int i = 1; i <= 4; i++) {
            band.onWrite("240" + i, REPLY, frame("240" + i));
        }
        // drink slots: on, 09:30, 10:30 ... 16:30, Monday to Friday
        for (int i = 0; i <= 7; i++) {
            // Hours go in as decimal digits: i = 7 gives 2807 01 16 30, which is read back as
            // 16:30 below.
            band.onWrite("280" + i, REPLY, frame(String.format(Locale.ROOT, "280%d01%02d3000010101010100", i, 9 + i)));
        }

        connect();
        // Three seconds of looper time run the reply-driven steps and their timers.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        StringBuilder steps = new StringBuilder();
        for (String written : band.written(WRITE)) {
            // The first two hex characters of a frame are its command byte.
            steps.append(written, 0, 2).append(' ');
        }
        // 62 and 04 go out before any reply arrives; the five 24 frames are alarms 0 to 4, and the
        // eight 28 frames are the drink slots.
        assertTrue(steps.toString(), steps.toString().startsWith("62 04 57 B0 01 07 5E 60 24 24 24 24 24 "
                + "28 28 28 28 28 28 28 28 21 16 1F 26 19 06 05 54 "));
        // the heart requests end the health part; the config steps then end with 999
        assertTrue(results.contains(999));
        assertEquals(Arrays.asList(1, 1, 2, 3), progress.subList(0, 4));
        assertEquals(90, (int) progress.get(progress.size() - 1));

        AppArgs appArgs = AppArgs.getInstance(context);
        assertEquals("R30", appArgs.getRealDeviceType());
        // The firmware revision FW_1.0.3 contributes 1.0.3 after the device type.
        assertEquals("R30_1.0.3", appArgs.getOdmBraceletVersion());
        assertEquals(8000, appArgs.getStepGoal());
        // The bytes after 91 in its reply become the identifier.
        assertEquals("A1B2C3", appArgs.getString("identifier"));
        // Minutes of the day: the 09 and 30 in the 26 reply give 9 × 60 + 30 = 570.
        assertEquals(9 * 60 + 30, DeviceOtherInfoManager.getInstance(context).getLongSitStartTime());

        List<Clock> clocks = ClockManager.getInstance(context).getLocalAlarmInfo("ODM");
        assertEquals(5, clocks.size());
        assertEquals("07:30", clocks.get(0).time);
        // After 07:30, alarm 0 carries the day bytes 00 01 01 01 01 01 00; the first pair (64) is
        // off and the next five give 1+2+4+8+16 = 31.
        assertEquals(31, clocks.get(0).repeat);
        assertTrue(clocks.get(0).isEnable);
        assertEquals(4, clocks.get(4).serial);
        assertFalse(clocks.get(4).isEnable);

        DrinkManager drinkManager = DrinkManager.getInstance(context);
        List<Drink> drinks = drinkManager.getLocalDrinkInfo(context, "ODM");
        assertEquals(8, drinks.size());
        assertEquals("16:30", drinks.get(7).time);
        assertTrue(drinks.get(7).isEnable);
        assertEquals(31, drinkManager.getWeekDrinkRepeat());
    }

    @Test
    public void identifierCheckFallsBackTo90AndThenClearsTheIdentifier() {
        connect();
        AppArgs.getInstance(context).setIdentifier("A1B2C3");

        // With nothing answering, the config sync sends 91 and reports 999.
        OdmSdk.getInstance().startSyncConfig();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The checksum of 91 followed by zeros is 91 itself.
        assertEquals("91" + "0000000000000000000000000000" + "91", last());
        assertEquals(999, (int) results.get(results.size() - 1));

        // After five seconds without a reply the fallback 90 FF goes out; its checksum is 0x90 +
        // 0xFF = 0x18F, low byte 8F.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals("90FF" + "00000000000000000000000000" + "8F", last());
        assertEquals("A1B2C3", AppArgs.getInstance(context).getString("identifier"));

        // Another five seconds without a reply clears the identifier and reports 336.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals("", AppArgs.getInstance(context).getString("identifier"));
        assertEquals(336, (int) results.get(results.size() - 1));
    }

    @Test
    public void settingsAndActionsReachTheBandAsTheirFrames() {
        // 0x55 answers the battery request as 85, and 0x48 in the 6901 reply is the live rate 72.
        band.onWrite("03", REPLY, frame("0355")).onWrite("6901", REPLY, frame("69010148"));
        AppArgs appArgs = AppArgs.getInstance(context);
        // The birth year is set 30 years back, so the age sent is 30 whatever the current year.
        appArgs.setString("birth", (Calendar.getInstance().get(Calendar.YEAR) - 30) + "-05-01");
        appArgs.setInt("heightType", 0);
        appArgs.setString("height", "70");
        appArgs.setInt("weightType", 0);
        appArgs.setString("weight", "154");
        connect();
        ICommonSDKIntf sdk = OdmSdk.getInstance();

        // Monday to Friday (31): the day bits go out rotated by one place, one byte a day
        sdk.setAlarmClcok(1, (byte) 31, 7, 30, true);
        // 22:30 to 07:00, hours and minutes as hex
        sdk.setDistrub(true, false, false, true, 22 * 60 + 30, 7 * 60);
        // 70 in is 178 cm, 154 lb is 70 kg, age 30
        HardSdk.getInstance().updateUserInfo(true);
        sdk.findBattery();
        sdk.startRateTest();
        // Idled here so the 6901 reply has arrived before the stop frame is built.
        shadowOf(Looper.getMainLooper()).idle();
        // the stop frame echoes the last live reading (0x48)
        sdk.stopRateTest();
        // the band's watch list in one packet: 2 ids, each 4 bytes low byte first
        band.notify(REPLY, "670101" + "02" + "01000000" + "02000000" + "0000000000000000000000");
        // Watch ids go low byte first, so 01000000 reads as 00000001.
        shadowOf(Looper.getMainLooper()).idle();

        // Alarm checksum: 0x23+0x01+0x01+0x07+0x30 plus five 01 day bytes is 0x61; disturb:
        // 0x06+0x02+0x01+0x16+0x1E+0x07 = 0x44, with 0x16 = 22 and 0x1E = 30.
        assertEquals(Arrays.asList(
                "23010107300001010101010000000061",
                "060201161E0700000000000000000044",
                "070200008C46B400B2461E00000000A5",
                "03000000000000000000000000000003",
                "6901010000000000000000000000006B",
                "6A0148000000000000000000000000B3"), sent());
        assertEquals(Arrays.asList("battery 85", "heart 72", "watches [00000001, 00000002]"), readings);
    }

    @Test
    public void longMessagesGoOutInNumberedPackets() {
        connect();
        // Each packet holds 72, the type, the packet count, a 1-based index, 11 text bytes and the
        // checksum; the 27 characters of name, colon, space and message need ceil(27 / 11) = 3
        // packets.
        OdmSdk.getInstance().sendCallOrSmsInToBLE("5550100", 3, "Ann", "Meeting moved to 10:30");
        shadowOf(Looper.getMainLooper()).idle();
        // type 1, 3 packets of 11 bytes: "Ann: Meeting", " moved to ", "10:30" and zeros
        assertEquals(Arrays.asList(
                "72010301416E6E3A204D656574696E50",
                "7201030267206D6F76656420746F203D",
                "7201030331303A333000000000000077"), sent());

        // an app notice (code 0 goes out as 2) of 300 bytes is cut to 23 packets
        OdmSdk.getInstance().sendQQWeChatTypeCommand(0, new String(new char[300]).replace('\0', 'a'));
        shadowOf(Looper.getMainLooper()).idle();
        List<String> sent = sent();
        assertEquals(3 + 23, sent.size());
        // Checksum 0x72+0x02+0x17+0x01+11×0x61 = 0x4B7, low byte B7; index 0x17 in the last packet
        // gives 0x4CD, low byte CD.
        assertEquals("720217016161616161616161616161B7", sent.get(3));
        assertEquals("720217176161616161616161616161CD", sent.get(sent.size() - 1));
    }

    private void connect() {
        HardSdk.getInstance().connect("ODM", "R30", ADDRESS);
        shadowOf(Looper.getMainLooper()).idle();
        // Read after idling, so the handshake frames are counted here and left out of sent().
        sentBefore = band.written(WRITE).size();
    }

    /** Frames written since connecting. */
    private List<String> sent() {
        List<String> written = band.written(WRITE);
        return written.subList(sentBefore, written.size());
    }

    private String last() {
        List<String> written = band.written(WRITE);
        return written.get(written.size() - 1);
    }

    /** A 16-byte reply frame: the given bytes, zeros, and the low byte of their sum. */
    private static String frame(String body) {
        // Pads to 30 hex characters (15 bytes) before summing; frame("0A00") sums to 0x0A and ends
        // in 0A. A body longer than 30 characters is summed over its first 15 bytes only and keeps
        // its extra characters ahead of the checksum.
        StringBuilder hex = new StringBuilder(body);
        while (hex.length() < 30) {
            hex.append('0');
        }
        int sum = 0;
        for (int i = 0; i < 30; i += 2) {
            sum += Integer.parseInt(hex.substring(i, i + 2), 16);
        }
        return hex.append(String.format(Locale.ROOT, "%02X", sum & 0xFF)).toString();
    }
}
