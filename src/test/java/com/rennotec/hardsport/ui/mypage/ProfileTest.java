/*
 * Exercises MyPersonalActivity, the profile screen, with AppArgs holding the stub's URL as
 * apiServer plus a user id and token, and with MyApplication.userAccount set. Each item row shows
 * its value in an itemValue TextView, and edits go through dialogs and popup windows reached
 * through Robolectric's shadows. Submitting stores the values in AppArgs and, when a network is
 * active, uploads the profile JSON and the avatar to the stub. An Events subscriber on the default
 * EventBus counts InfoChanged posts, which each test expects exactly once. signIn and signOut must
 * pair, since the subscriber and the server belong to one test.
 */
package com.rennotec.hardsport.ui.mypage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.rennotec.hardsport.R;
import com.rennotec.hardsport.app.MyApplication;
import com.rennotec.hardsport.eventbus.InfoChanged;
import com.rennotec.hardsport.stub.StubServer;
import com.rennotec.hardsport.utils.AppArgs;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The profile screen, signed in (user id, token and account set as a sign-in would) against the
 * stub server.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileTest {

    /** Counts the InfoChanged events the screen posts. */
    public static class Events {
        /**
         * Never reset: JUnit makes a new ProfileTest for each test, and with it a new Events.
         */
        int infoChanged;

        @Subscribe
        public void onInfoChanged(InfoChanged event) {
            infoChanged++;
        }
    }

    private final Events events = new Events();
    private final AppArgs args = AppArgs.getInstance(RuntimeEnvironment.getApplication());
    private StubServer server;

    @Before
    public void signIn() throws Exception {
        server = StubServer.start(0);
        args.setString("apiServer", server.url() + "/");
        args.setString("userid", "42");
        args.setString("token", "tok");
        MyApplication.userAccount = "user@example.com";
        // Registered before any screen exists so no InfoChanged post is missed. signOut
        // unregisters it because the default EventBus outlives the test.
        EventBus.getDefault().register(events);
        // FileProvider keeps the folders of the first test that asked it; each test has new ones.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        // sCache is a private static map, so reflection is the only way to empty it.
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    @After
    public void signOut() {
        EventBus.getDefault().unregister(events);
        MyApplication.userAccount = "";
        server.close();
    }

    @Test
    public void editAndSubmitStoresAndUploadsTheProfile() throws Exception {
        // As on a phone, the public Pictures folder lies in external storage (the FileProvider's root).
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        MyPersonalActivity a = Robolectric.setupActivity(MyPersonalActivity.class);
        int year = Calendar.getInstance().get(Calendar.YEAR);
        // Values before any edit, in row order. The age is the current year minus 1995.
        assertValues(a, "visitor", (year - 1995) + " years", "Male", "170cm", "60kg");

        ((EditText) a.findViewById(R.id.txtUserName)).setText("Ann");
        // Typing in the name field stores the nickname at once, before any submit.
        assertEquals("Ann", args.getNickname());
        nickname(a, "Alice");
        a.findViewById(R.id.ageItemView).performClick();
        DatePickerDialog birth = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // updateDate counts months from zero, so 5 is June, which is why the expected birth string
        // below has month 06.
        birth.updateDate(1990, 5, 15);
        birth.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        a.findViewById(R.id.sexItemView).performClick();
        popupView(R.id.sex_woman).performClick();
        // Height is entered in the metric unit and weight in the imperial one. Values are kept as
        // typed, so 150 stays 150 with lb and is not converted.
        unitDialog(R.id.unitMetric, a, R.id.hightItemView, "180");
        unitDialog(R.id.unitImperial, a, R.id.weightItemView, "150");
        // The age is the current year minus 1990 on any day of the year, so the month and day of
        // birth do not enter it.
        assertValues(a, "Alice", (year - 1990) + " years", "Female", "180cm", "150lb");

        // The album's pick goes through the crop, whose output the screen shows.
        a.findViewById(R.id.head).performClick();
        popupView(R.id.selectfromAlbum).performClick();
        ShadowActivity screen = shadowOf(a);
        // The album pick is answered with a media content URI. The screen then starts the crop,
        // whose EXTRA_OUTPUT names the file the cropped picture is read from.
        Intent album = screen.getNextStartedActivityForResult().intent;
        screen.receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        Intent crop = screen.getNextStartedActivityForResult().intent;
        File cropped = new File(crop.<Uri>getParcelableExtra(MediaStore.EXTRA_OUTPUT).getPath());
        // A 250 by 250 red PNG is written to that path before the crop's RESULT_OK, and the head
        // view must then show a bitmap with the same pixels.
        Bitmap picture = Bitmap.createBitmap(250, 250, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(cropped)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        screen.receiveResult(crop, Activity.RESULT_OK, new Intent());
        ImageView head = a.findViewById(R.id.head);
        assertTrue(picture.sameAs(((BitmapDrawable) head.getDrawable()).getBitmap()));

        idle(); // ButterKnife takes one tap per main-loop turn
        a.findViewById(R.id.subit).performClick();
        // Polls for up to 10 s of real time until the stub holds both the profile JSON and the
        // avatar and the screen is finishing. Each turn idles so main-thread callbacks can run.
        for (long end = System.currentTimeMillis() + 10000; server.profileJson() == null
                || server.avatarBytes() == null || !a.isFinishing(); Thread.sleep(20)) {
            assertTrue("no upload", System.currentTimeMillis() < end);
            idle();
        }

        JsonObject sent = JsonParser.parseString(server.profileJson()).getAsJsonObject();
        // Each field must match both in AppArgs and in the uploaded JSON.
        String[][] expected = {{"nickname", "Alice"}, {"birth", "1990-06-15"}, {"sex", "女"},
                {"height", "180"}, {"weight", "150"}};
        for (String[] e : expected) {
            assertEquals(e[0], e[1], args.getString(e[0]));
            assertEquals(e[0], e[1], sent.get(e[0]).getAsString());
        }
        // Height entered in the metric unit stores type 1 and weight in the imperial unit stores
        // type 0, and the JSON carries the same numbers as strings.
        assertEquals(1, args.getInt("heightType"));
        assertEquals(0, args.getInt("weightType"));
        assertEquals("1", sent.get("heightOfUnit").getAsString());
        assertEquals("0", sent.get("weightOfUnit").getAsString());
        assertEquals("tok", sent.get("token").getAsString());
        assertTrue(args.getString("headimage") != null);
        // The uploaded avatar bytes equal the crop file on disk, and both uploads carry the
        // signed-in token.
        assertArrayEquals(Files.readAllBytes(cropped.toPath()), server.avatarBytes());
        assertEquals("tok", server.avatarToken());
        assertEquals(1, events.infoChanged);
    }

    @Test
    public void aPhotoReturningToARecreatedScreenGoesOnToTheCrop() {
        // With CAMERA granted up front, the takephoto entry goes straight to starting the camera
        // for a result.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ActivityController<MyPersonalActivity> controller = Robolectric.buildActivity(MyPersonalActivity.class).setup();
        controller.get().findViewById(R.id.head).performClick();
        idle();
        popupView(R.id.takephoto).performClick();
        Intent camera = shadowOf(controller.get()).getNextStartedActivityForResult().intent;

        // The system recreates the screen while the camera app is open.
        MyPersonalActivity recreated = controller.recreate().get();
        // The test passes request code 1 and null data as the camera's result. The photo lies at
        // the output URI, not in the data.
        recreated.onActivityResult(1, Activity.RESULT_OK, null);

        Intent crop = shadowOf(recreated).getNextStartedActivityForResult().intent;
        // The crop must open the same URI the camera was told to write. The recreated instance
        // therefore has to recover that URI.
        assertEquals(camera.<Uri>getParcelableExtra(MediaStore.EXTRA_OUTPUT), crop.getData());
    }

    @Test
    public void nicknameDialogRefusesEmojiIgnoresShortCutsLongAndBackDropsIt() {
        MyPersonalActivity a = Robolectric.setupActivity(MyPersonalActivity.class);
        // The emoji shows the toast and leaves the row unchanged.
        nickname(a, "Bob\uD83D\uDE00");
        assertEquals("Invalid input", ShadowToast.getTextOfLatestToast());
        assertEquals("visitor", value(a, R.id.txtUserNameItemView));
        // A single visible character between spaces is ignored and the row keeps its value.
        nickname(a, " x ");
        assertEquals("visitor", value(a, R.id.txtUserNameItemView));
        nickname(a, "Zoë Müller-Straßenbahn");
        // The long name is cut to its first 14 characters, with ë, ü and ß counting as one
        // character each.
        assertEquals("Zoë Müller-Str", value(a, R.id.txtUserNameItemView));

        // Back posts InfoChanged and closes without storing the pick.
        a.findViewById(R.id.titleBack).performClick();
        assertTrue(a.isFinishing());
        assertEquals(1, events.infoChanged);
        // The dialog's pick changed only the row, so AppArgs still holds the default.
        assertEquals("visitor", args.getNickname());
    }

    @Test
    public void submitOfflineMarksTheProfileNotUploaded() {
        // A null active network makes the screen treat itself as offline.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class))
                .setActiveNetworkInfo(null);
        MyPersonalActivity a = Robolectric.setupActivity(MyPersonalActivity.class);
        a.findViewById(R.id.subit).performClick();
        idle();
        // Defaulting to true means a missing key would fail here, so the submit must have written
        // false.
        assertFalse(args.getBoolean("uploadInfoSuccess", true));
        // Nothing reaches the stub, yet InfoChanged is still posted once.
        assertTrue(server.requests().isEmpty());
        assertEquals(1, events.infoChanged);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String value(Activity a, int item) {
        // Each item row holds its value in a child view with id itemValue.
        return ((TextView) a.findViewById(item).findViewById(R.id.itemValue)).getText().toString();
    }

    private static void assertValues(Activity a, String... values) {
        // Fixed order of name, age, sex, height and weight, matching the order of the values
        // passed in.
        int[] items = {R.id.txtUserNameItemView, R.id.ageItemView, R.id.sexItemView, R.id.hightItemView,
                R.id.weightItemView};
        for (int i = 0; i < items.length; i++) {
            assertEquals(values[i], value(a, items[i]));
        }
    }

    private static View popupView(int id) {
        // Uses the application shadow's latest popup window, so call this right after the click
        // that opens the popup.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id);
    }

    private static void nickname(Activity a, String name) {
        a.findViewById(R.id.txtUserNameItemView).performClick();
        // The latest alert dialog is the one just opened, and its custom view is the EditText.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(name);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static void unitDialog(int unit, Activity a, int item, String value) {
        a.findViewById(item).performClick();
        // The value field and unit radio button are set before OK. No idle follows, so anything OK
        // posts runs at the caller's next idle.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.valueInput)).setText(value);
        ((RadioButton) dialog.findViewById(unit)).setChecked(true);
        dialog.findViewById(R.id.btnOk).performClick();
    }
}
