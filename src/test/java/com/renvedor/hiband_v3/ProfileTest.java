/*
 * Tests the profile screen opened from the home menu and its edit screens. The first test sets the
 * name through a dialog, sets the avatar from a camera and then a gallery picture, and saves
 * gender, birthday, height and weight. After each save it waits for the user frame written under
 * 0x02, compares it with a ProSetInfoo frame built from the stored user, and finally checks that
 * home and a reopened profile show the edits. The other two tests seed a user in the database: one
 * in imperial units with no band answering, and one that never gave a height. ScreenSteps helpers
 * open screens, pick values and step back.
 */
package com.renvedor.hiband_v3;

import static com.renvedor.hiband_v3.ScreenSteps.back;
import static com.renvedor.hiband_v3.ScreenSteps.home;
import static com.renvedor.hiband_v3.ScreenSteps.open;
import static com.renvedor.hiband_v3.ScreenSteps.pick;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvedor.hiband_v3.base.MySharedPf;
import com.renvedor.hiband_v3.ble.youhong.ProSetInfoo;
import com.renvedor.hiband_v3.model.User;
import com.renvedor.hiband_v3.sql.SqlHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Calendar;

import stubs.start.Host;

/** The profile from the home menu, each edit saved, sent to the band and shown again. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileTest {
    private Host host;

    @Test
    public void profileEditsAreSavedSentToTheBandAndShownAgain() throws Exception {
        host = new Host();
        // Registers the media provider before any camera intent is sent, so the picture file's URI
        // conversion finds a provider.
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        MainActivity main = host.bindBand(host.startHome());
        SqlHelper sql = new SqlHelper(host.app);
        ActivityController<MyInfoActivity> info = open(main, R.id.setinfo_lin);

        info.get().findViewById(R.id.modify_name_lin).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.edt_content)).setText("Ann");
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        // The camera picture is set first and the gallery picture second, so the later blue avatar
        // is the one home must show.
        avatar(info.get(), R.id.txt_camera, Color.RED);
        avatar(info.get(), R.id.txt_gallery, Color.BLUE);

        ActivityController<Activity> edit = open(info, R.id.gender_lin);
        edit.get().findViewById(R.id.radio_boy).performClick();
        save(info, edit);
        edit = open(info, R.id.birthday_lin);
        pick(edit.get(), R.id.year, 1990);
        pick(edit.get(), R.id.month, 5);
        save(info, edit);
        edit = open(info, R.id.height_lin);
        // The height picker uses the view with id month, and picking 75 is stored as 1.75 m.
        pick(edit.get(), R.id.month, 75);
        save(info, edit);
        edit = open(info, R.id.weight_lin);
        pick(edit.get(), R.id.weight, 70);
        // Only the frame from the last save is kept; it carries every field edited before it.
        byte[] last = save(info, edit);

        User u = sql.getUser(1);
        assertEquals("Ann", u.getuName());
        assertEquals(1, u.getSex());
        assertEquals("1990-05", u.getBirthday());
        assertEquals("1.75", u.getHeight());
        assertEquals("5.9", u.getHeightInch());     // 68.9 in rounds to 69 = 5 ft 9 in
        assertEquals(70, u.getWeight());
        assertEquals(154, u.getWeightInch());       // 70 * 2.205 = 154.35
        int age = Calendar.getInstance().get(Calendar.YEAR) - 1990;
        // Age is the current year minus 1990, with no month involved. (byte) 175 wraps to -81,
        // which matches the frame's byte as an unsigned 175.
        assertArrayEquals(new byte[]{2, 1, (byte) age, (byte) 175, 70, 60}, Arrays.copyOf(last, 6));
        // Tapping the back arrow closes the profile, and back(null, info) then returns with no
        // screen under it.
        info.get().findViewById(R.id.titlebar_btnleft).performClick();
        back(null, info);

        MainActivity home = home(host);
        assertEquals("Ann", text(home, R.id.txt_uname));
        assertEquals("1.75", text(home, R.id.txt_height));
        assertEquals("70", text(home, R.id.txt_weight));
        // The sex icon on home is the man drawable once gender 1 is saved.
        assertEquals(R.drawable.sidebar_ic_man,
                shadowOf(((ImageView) home.findViewById(R.id.iv_sex)).getDrawable()).getCreatedFromResId());
        assertEquals(Color.BLUE, centre(home));
        Activity again = open(home, R.id.setinfo_lin).get();
        assertEquals("Ann", text(again, R.id.txt_uname));
        assertEquals(host.app.getString(R.string.man), text(again, R.id.txt_sex));
        assertEquals("1990-05", text(again, R.id.txt_birth));
        assertEquals("1.75m", text(again, R.id.txt_height));
        assertEquals("70kg", text(again, R.id.txt_weight));
        assertEquals(Color.BLUE, centre(again));
    }

    @Test
    public void imperialHeightAndWeightAreKeptInBothUnitsAndSentInMetric() {
        host = new Host();
        User seed = new User();
        seed.setuId(1);
        seed.setSex(1);
        seed.setBirthday("1991-11");
        seed.setHeight("1.75");
        seed.setHeightInch("5.9");
        seed.setWeight(70);
        seed.setWeightInch(154);
        SqlHelper sql = new SqlHelper(host.app);
        sql.saveUser(seed);
        sql.updateUser(seed);
        MySharedPf.getInstance(host.app).setInt("userid", 1);
        // unit_inch set to 1 shows height in feet and inches and weight in pounds.
        MySharedPf.getInstance(host.app).setInt("unit_inch", 1);
        ActivityController<MyInfoActivity> info = Robolectric.buildActivity(MyInfoActivity.class).setup();
        // The stored 5.9 shows as 5ft9in.
        assertEquals("5ft9in", text(info.get(), R.id.txt_height));
        assertEquals("154lbs", text(info.get(), R.id.txt_weight));

        ActivityController<Activity> edit = open(info, R.id.height_lin);
        // In imperial units the pickers with ids year and month take feet and inches: 6 ft 2 in.
        pick(edit.get(), R.id.year, 6);
        pick(edit.get(), R.id.month, 2);
        saveUnanswered(info, edit);
        edit = open(info, R.id.weight_lin);
        pick(edit.get(), R.id.weight, 150);
        saveUnanswered(info, edit);

        User u = sql.getUser(1);
        assertEquals("1.88", u.getHeight());         // 6 * 0.3048 + 2 * 0.0254 = 1.8796 m
        assertEquals(150, u.getWeightInch());
        assertEquals(68, u.getWeight());              // 150 / 2.205 = 68.03 kg
        byte[] frame = new ProSetInfoo(u).create();
        // The frame sends metric: 1.88 m as 188, which needs & 0xFF because it is over 127, and 68
        // kg.
        assertEquals(188, frame[3] & 0xFF);
        assertEquals(68, frame[4]);
        // A newly built screen shows the values read back from the database.
        Activity again = Robolectric.buildActivity(MyInfoActivity.class).setup().get();
        assertEquals("6ft2in", text(again, R.id.txt_height));
        assertEquals("150lbs", text(again, R.id.txt_weight));
    }

    @Test
    public void heightOfAUserWhoNeverGaveOneOpensAndIsSaved() {
        host = new Host();
        User seed = new User();
        seed.setuId(1);
        seed.setBirthday("1991-11");
        SqlHelper sql = new SqlHelper(host.app);
        sql.saveUser(seed);
        MySharedPf.getInstance(host.app).setInt("userid", 1);
        ActivityController<MyInfoActivity> info = Robolectric.buildActivity(MyInfoActivity.class).setup();
        // A user saved with no height shows as 0m.
        assertEquals("0m", text(info.get(), R.id.txt_height));

        ActivityController<Activity> edit = open(info, R.id.height_lin);
        // Picking 70 from an unset height is saved as 1.70.
        pick(edit.get(), R.id.month, 70);
        saveUnanswered(info, edit);
        assertEquals("1.70", sql.getUser(1).getHeight());
    }

    /** No band is bound: the user saves, waits a moment and leaves with the back arrow. */
    private void saveUnanswered(ActivityController<?> info, ActivityController<?> edit) {
        // No band is bound, so no frame can be awaited; settle(500) gives the save its time
        // instead.
        edit.get().findViewById(R.id.btnSave).performClick();
        host.settle(500);
        edit.get().findViewById(R.id.titlebar_btnleft).performClick();
        back(info, edit);
    }

    /** Saves, waits for the user frame and the band's answer; returns the frame. */
    private byte[] save(ActivityController<?> info, ActivityController<?> edit) {
        // seen is the number of 0x02 writes before this save, so awaitWrite waits for the one this
        // save produces.
        int seen = host.band.getWritten(0x02).size();
        edit.get().findViewById(R.id.btnSave).performClick();
        byte[] frame = host.band.awaitWrite(0x02, seen, 3000);
        assertNotNull(frame);
        host.idle();
        back(info, edit);
        // Builds the expected frame from the user as now stored, so the test checks that the frame
        // and the saved record agree.
        assertArrayEquals(new ProSetInfoo(new SqlHelper(host.app).getUser(1)).create(), frame);
        return frame;
    }

    /**
     * Picks the avatar source in the popup; the camera or gallery app (one is installed) answers
     * with a picture of one colour, 400x300, which the crop turns into the 256x256 avatar.
     */
    private void avatar(Activity info, int sourceId, int color) throws Exception {
        // Camera uses ACTION_IMAGE_CAPTURE. Gallery uses ACTION_PICK on the external images URI
        // with any image type.
        Intent app = sourceId == R.id.txt_camera ? new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                : new Intent(Intent.ACTION_PICK).setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        ResolveInfo ri = new ResolveInfo();
        ri.activityInfo = new ActivityInfo();
        ri.activityInfo.packageName = "com.example.pictures";
        ri.activityInfo.name = "com.example.pictures.Main";
        // Registering the resolve info makes the intent resolve to exactly one app.
        shadowOf(host.app.getPackageManager()).addResolveInfoForIntent(app, ri);

        info.findViewById(R.id.avatar).performClick();
        shadowOf(host.app).getLatestPopupWindow().getContentView().findViewById(sourceId).performClick();
        Intent asked = shadowOf(info).getNextStartedActivity();
        File picture = new File(host.app.getCacheDir(), "picture.jpg");
        Bitmap bmp = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(color);
        Intent answer = null;
        if (sourceId == R.id.txt_camera) {
            // For the camera, the picture is written to the EXTRA_OUTPUT path the screen asked
            // for, and no result intent is sent. For the gallery, the result points at a file in
            // the cache directory.
            picture = new File(((Uri) asked.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        } else {
            answer = new Intent().setData(Uri.fromFile(picture));
        }
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bmp.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        // Delivers RESULT_OK for the intent the screen started, so the screen loads and crops the
        // written picture.
        shadowOf(info).receiveResult(asked, Activity.RESULT_OK, answer);
        assertEquals(color, centre(info));
    }

    /**
     * The system's media provider as far as a camera intent needs it: the file a picture is to be
     * written to is scanned (Intent.maybeConvertFileToContentUri) and handed back as it is.
     */
    public static class MediaProvider extends ContentProvider {
        @Override
        public Bundle call(String method, String path, Bundle extras) {
            Bundle out = new Bundle();
            // Returns the given path as a file URI under EXTRA_STREAM.
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
            return out;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private static int centre(Activity a) {
        Bitmap shown = ((BitmapDrawable) ((ImageView) a.findViewById(R.id.avatar)).getDrawable()).getBitmap();
        // Each channel of the centre pixel is rounded to 0 or 255 around 128, so a decoded 253, 2,
        // 1 counts as pure red.
        int c = shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2);
        // JPEG may shift a channel by a step or two
        return Color.rgb(Color.red(c) > 128 ? 255 : 0, Color.green(c) > 128 ? 255 : 0, Color.blue(c) > 128 ? 255 : 0);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
