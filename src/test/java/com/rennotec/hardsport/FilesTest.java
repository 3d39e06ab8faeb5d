/*
 * Checks OdmSdk's file transfers over the ODM2 characteristics against a FakeBand that answers
 * every BC31, BC32 and BC33 write with a fixed reply. The callback collects result flags 110-114
 * and 320 into a thread-safe list; idleUntil pumps the main looper until a wanted flag arrives.
 * received re-parses every byte written to odm2Write into file names and contents, so each test
 * compares them with what it sent. connect and disconnect frame each test with a fresh connection
 * and a cleared transfer state, and the lost-UI tests serve their downloads from a StubServer on
 * port 8090.
 */
package com.rennotec.hardsport;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.os.Looper;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.rennotec.hardsport.ProductList.HardSdk;
import com.rennotec.hardsport.ProductList.ModelConfig;
import com.rennotec.hardsport.ProductList.winer.DataProcessing;
import com.rennotec.hardsport.ProductList.winer.OdmSdk;
import com.rennotec.hardsport.ProductNeed.Jinterface.SimpleIHardSdkCallback;
import com.rennotec.hardsport.band.FakeBand;
import com.rennotec.hardsport.stub.StubServer;
import com.rennotec.hardsport.utils.AppArgs;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.Inflater;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Files go to the band in BC31/BC32/BC33 frames, the band acknowledging each. */
@RunWith(RobolectricTestRunner.class)
public class FilesTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Copy-on-write so the callback can add flags from another thread while idleUntil reads the
     * list.
     */
    private final List<Integer> results = new CopyOnWriteArrayList<>();
    private final UUID notify = ModelConfig.getInstance().odm2Notify;
    private final SimpleIHardSdkCallback callback = new SimpleIHardSdkCallback() {
        @Override
        public void onCallbackResult(int flag, boolean ok, Object obj) {
            // Keeps only the flags the tests wait for and check in order; all other SDK callbacks
            // are dropped so the asserted sequences stay short.
            if (flag >= 110 && flag <= 114 || flag == 320) {
                results.add(flag);
            }
        }
    };
    private FakeBand band;

    @Before
    public void connect() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // Every transfer frame gets a one-frame reply, so the SDK can move on to its next frame.
        band = new FakeBand("R31", "AA:BB:CC:DD:EE:07")
                .onWrite("BC31", notify, "BC310100BF4000")
                .onWrite("BC32", notify, "BC320100BF4000")
                .onWrite("BC33", notify, "BC330100BF4000");
        HardSdk.getInstance().connect("ODM", "R31", "AA:BB:CC:DD:EE:07");
        // The callback is set before idling, so flags from work queued by connect are already
        // caught.
        HardSdk.getInstance().setHardSdkCallback(callback);
        shadowOf(Looper.getMainLooper()).idle();
        // Fails early when the connection did not come up, instead of letting a transfer wait out
        // its timeout.
        assertTrue(HardSdk.getInstance().isDevConnected());
        // As at the end of a data sync (330): no transfer open.
        DataProcessing.getInstance().resetSyncDfuState();
    }

    @After
    public void disconnect() {
        HardSdk.getInstance().disconnect();
        shadowOf(Looper.getMainLooper()).idle();
        // Checks the disconnect took effect so the next test connects afresh; removing the
        // callback stops later tests from recording into this instance's list.
        assertFalse(HardSdk.getInstance().isDevConnected());
        HardSdk.getInstance().removeHardSdkCallback(callback);
    }

    private void idleUntil(int status) throws InterruptedException {
        // Waits at most 10 s of wall time; each round runs the looper's queue and sleeps 20 ms so
        // background work can post more.
        long end = System.currentTimeMillis() + 10000;
        while (!results.contains(status) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // One last idle runs whatever was posted along with the awaited flag; on failure the
        // message lists every flag seen.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(status + " in " + results, results.contains(status));
    }

    /**
     * The files the band received: name -> content, read from everything written to the ODM2
     * characteristic (BC31 header: type, size, crc, name; BC32 packets: position and the data,
     * inflated when compressed; BC30/BC33: 6-byte commands).
     */
    private Map<String, byte[]> received(boolean compressed) throws Exception {
        ByteArrayOutputStream all = new ByteArrayOutputStream();
        for (String hex : band.written(ModelConfig.getInstance().odm2Write)) {
            // Prefixing 01 keeps leading zero bytes: 00BC parses as 0x0100BC, toByteArray gives 01
            // 00 BC, and offset 1 with length 2 writes 00 BC.
            all.write(new BigInteger("01" + hex, 16).toByteArray(), 1, hex.length() / 2);
        }
        byte[] b = all.toByteArray();
        Map<String, byte[]> files = new LinkedHashMap<>();
        ByteArrayOutputStream content = null;
        for (int p = 0; p < b.length; ) {
            // Bytes 2-3 hold the body length, low byte first, and a frame spans 6 header bytes
            // plus that body, e.g. 0A 00 gives 10 and a 16-byte frame.
            int len = (b[p + 2] & 0xFF) | (b[p + 3] & 0xFF) << 8;
            // A BC31 starts a new file: the name length sits at byte 15 and the name at byte 16,
            // decoded as UTF-8 so multibyte names come back whole; content restarts empty.
            if (b[p] == (byte) 0xBC && b[p + 1] == 0x31) {
                content = new ByteArrayOutputStream();
                // Putting an empty array at announcement fixes each file's place in the
                // LinkedHashMap.
                files.put(new String(b, p + 16, b[p + 15], StandardCharsets.UTF_8), new byte[0]);
                p += 6 + len;
            } else if (b[p] == (byte) 0xBC && b[p + 1] == 0x32) {
                // Data runs from byte 8, after the two position bytes, to the frame's end at 6 +
                // len.
                byte[] data = Arrays.copyOfRange(b, p + 8, p + 6 + len);
                if (compressed) {
                    // Each packet is inflated on its own, so this assumes every packet is deflated
                    // separately and expands to at most 1024 bytes.
                    Inflater inflater = new Inflater();
                    inflater.setInput(data);
                    byte[] out = new byte[1024];
                    data = Arrays.copyOf(out, inflater.inflate(out));
                }
                // A BC31 must have come earlier, since content and the last key both come from it.
                content.write(data);
                String last = new ArrayList<>(files.keySet()).get(files.size() - 1);
                // Re-putting an existing key keeps its place in the map, so files stay in
                // announcement order.
                files.put(last, content.toByteArray());
                p += 6 + len;
            } else {
                assertTrue(b[p] == (byte) 0xBC && (b[p + 1] == 0x30 || b[p + 1] == 0x33));
                // Commands carry no body, so only the 6 header bytes are skipped; any other prefix
                // fails the assert.
                p += 6;
            }
        }
        return files;
    }

    private static byte[] bytes(int n, int seed) {
        byte[] data = new byte[n];
        for (int i = 0; i < n; i++) {
            // Mod 251 makes a pattern that does not repeat every 256 bytes, e.g. seed 7 gives 0,
            // 7, 14 … 245, then 1 at i = 36.
            data[i] = (byte) (i * seed % 251);
        }
        return data;
    }

    /** The BC30 reply listing names: count, then each name's length and bytes, 14 bytes a packet. */
    private static String[] lostList(String... names) {
        // The body is a count byte, then each name's length byte and ASCII bytes, e.g. one
        // 20-character name gives 1 + 1 + 20 = 22 bytes.
        StringBuilder body = new StringBuilder(String.format("%02X", names.length));
        for (String n : names) {
            body.append(String.format("%02X", n.length()));
            for (byte c : n.getBytes(StandardCharsets.US_ASCII)) {
                body.append(String.format("%02X", c));
            }
        }
        int len = body.length() / 2;
        // Header BC30, the body length low then high byte, then 0000, e.g. 22 bytes gives
        // BC3016000000.
        String all = String.format("BC30%02X%02X0000", len & 0xFF, len >> 8) + body;
        List<String> packets = new ArrayList<>();
        // Cuts the hex into 40-digit (20-byte) pieces, each a separate reply, e.g. 6 + 22 = 28
        // bytes become 20 + 8.
        for (int i = 0; i < all.length(); i += 40) {
            packets.add(all.substring(i, Math.min(all.length(), i + 40)));
        }
        return packets.toArray(new String[0]);
    }

    private static String md5Name(byte[] data) throws Exception {
        // %032x pads the digest to 32 digits so a leading zero byte keeps the length; digits 8-23
        // give a 16-character name plus .bin.
        String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(data)));
        return md5.substring(8, 24) + ".bin";
    }

    @Test
    public void aWatchFaceGoesOutInPacketsAndEndsWith111() throws Exception {
        File face = tmp.newFile("face01.bin");
        // 1500 bytes of the seed-7 pattern, compared byte for byte after inflating.
        Files.write(face.toPath(), bytes(1500, 7));

        // The transfer runs asynchronously; idleUntil pumps the looper until flag 111 arrives.
        OdmSdk.getInstance().startTransWatch(List.of(face));
        idleUntil(111);

        Map<String, byte[]> files = received(true);
        assertEquals(List.of("face01.bin"), new ArrayList<>(files.keySet()));
        assertArrayEquals(bytes(1500, 7), files.get("face01.bin"));
        // From the first 114 on only 114 then 111 are recorded, so nothing follows the closing
        // 111.
        assertEquals(List.of(114, 111), results.subList(results.indexOf(114), results.size()));
        List<String> odm2 = band.written(ModelConfig.getInstance().odm2Write);
        // The last write is the bare BC33 command.
        assertEquals("BC330000FFFF", odm2.get(odm2.size() - 1));
    }

    @Test
    public void aGpsFileGoesOutAndEndsWith320() throws Exception {
        File track = tmp.newFile("track.gps");
        Files.write(track.toPath(), bytes(900, 3));

        // The GPS transfer takes a path string rather than a File.
        OdmSdk.getInstance().startTransGPS(track.getPath());
        idleUntil(320);

        assertArrayEquals(bytes(900, 3), received(true).get("track.gps"));
        // The GPS transfer leaves AppArgs' sync picture state at -1.
        assertEquals(-1, AppArgs.getInstance(app).getSyncPictureState());
    }

    @Test
    @Config(qualifiers = "zh")
    public void chineseFileNamesGoOutWhole() throws Exception {
        // The name's UTF-8 form is longer than its text: 8 characters but 12 bytes, so the
        // name-length byte must count bytes.
        File face = tmp.newFile("表盘01.bin");
        Files.write(face.toPath(), bytes(300, 7));
        OdmSdk.getInstance().startTransWatch(List.of(face));
        idleUntil(111);
        File track = tmp.newFile("轨迹.gps");
        Files.write(track.toPath(), bytes(200, 3));
        // Starts only after 111 from the watch face, so both files appear in one written stream in
        // that order.
        OdmSdk.getInstance().startTransGPS(track.getPath());
        idleUntil(320);

        Map<String, byte[]> files = received(true);
        assertEquals(List.of("表盘01.bin", "轨迹.gps"), new ArrayList<>(files.keySet()));
        assertArrayEquals(bytes(300, 7), files.get("表盘01.bin"));
        assertArrayEquals(bytes(200, 3), files.get("轨迹.gps"));
    }

    @Test
    public void theBandsLostUiFilesAreDownloadedAndSent() throws Exception {
        byte[] one = bytes(1200, 5);
        byte[] two = bytes(300, 11);
        // Names come from each file's own MD5, so the digest check after download passes; the next
        // test breaks that link.
        String[] names = {md5Name(one), md5Name(two)};
        Files.write(tmp.getRoot().toPath().resolve(names[0]), one);
        Files.write(tmp.getRoot().toPath().resolve(names[1]), two);
        // The fixed port 8090 and path /fw/ui/ are where these tests serve lost UI files;
        // try-with-resources stops the server even when an assertion fails.
        try (StubServer s = StubServer.start(8090).serveFolder("/fw/ui/", tmp.getRoot())) {
            // The BC30 query's reply is the name list, sent in several packets.
            band.onWrite("BC300000FFFF", notify, lostList(names));

            OdmSdk.getInstance().checkLostUi();
            idleUntil(111);

            // Both files are fetched, in the order the band listed them.
            assertEquals(List.of("/fw/ui/" + names[0], "/fw/ui/" + names[1]), s.requests());
            Map<String, byte[]> files = received(true);
            assertEquals(Arrays.asList(names), new ArrayList<>(files.keySet()));
            assertArrayEquals(one, files.get(names[0]));
            assertArrayEquals(two, files.get(names[1]));
            // One 113 per file sent, then 111 to close.
            assertEquals(List.of(113, 113, 111), results.subList(results.indexOf(113), results.size()));
        }
    }

    @Test
    public void aFileNotMatchingItsMd5Reports112AndLogsTheLoss() throws Exception {
        // Sixteen hex digits, the shape md5Name gives, but not the digest of bytes(400, 5), so the
        // check after download fails.
        String name = "0123456789abcdef.bin";
        Files.write(tmp.getRoot().toPath().resolve(name), bytes(400, 5));
        try (StubServer s = StubServer.start(8090).serveFolder("/fw/ui/", tmp.getRoot())) {
            band.onWrite("BC300000FFFF", notify, lostList(name));

            OdmSdk.getInstance().checkLostUi();
            idleUntil(112);

            assertEquals(List.of("/fw/ui/" + name), s.requests());
            // No BC31 was written, so the mismatching file never reached the band.
            assertTrue(received(true).isEmpty());
            List<FirebaseAnalytics.Event> events = FirebaseAnalytics.getInstance(app).getEvents();
            FirebaseAnalytics.Event last = events.get(events.size() - 1);
            assertEquals("ui_lost", last.name);
            // The latest analytics event names the lost file.
            assertEquals(name, last.params.getString("lostUiFileName"));
        }
    }

    @Test
    @Config(qualifiers = "de")
    public void languageTextsGoOutInOrder() throws Exception {
        // Sets the real device type stored in AppArgs for this run.
        AppArgs.getInstance(app).setString("realDeviceType", "R30");
        // A one-byte body 00, which in lostList's layout is a name count of zero, so no UI file is
        // downloaded and only the texts go out.
        band.onWrite("BC300000FFFF", notify, "BC300100BF4000");

        OdmSdk.getInstance().checkLostUi();
        idleUntil(111);

        // The texts go out uncompressed, so received does not inflate them.
        Map<String, byte[]> files = received(false);
        assertEquals(List.of("menu.txt", "remind.txt"), new ArrayList<>(files.keySet()));
        // The de qualifier makes the sent menu and reminder texts German.
        assertEquals("Schritte,Schlaf,Puls,Einstellungen", new String(files.get("menu.txt"), StandardCharsets.UTF_8));
        assertEquals("Wasser trinken,Bewegen", new String(files.get("remind.txt"), StandardCharsets.UTF_8));
        // Besides the files, a command frame on the separate commandWrite characteristic is
        // checked.
        assertTrue(band.written(ModelConfig.getInstance().commandWrite).stream().anyMatch(f -> f.startsWith("58" + "6465")));
        // No 112 means no file in this run failed its check.
        assertFalse(results.contains(112));
    }
}
