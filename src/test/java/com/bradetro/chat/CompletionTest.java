/*
 * Walks the profile-completion screen, CompleteActivity, page by page against StandInServer. On
 * each page, the next button checks the page's field, then either stays put with a toast or moves
 * the pager on. The tests cover a new user's full run, including a photo that is picked, cropped
 * and uploaded upright. They also cover prefilling the pages from the basics the server stores,
 * and signing out an account the server refuses. The helpers wait for pager-built views and read
 * the page the pager shows.
 */
package com.bradetro.chat;

import static com.bradetro.chat.Flow.post;
import static com.bradetro.chat.Flow.prefs;
import static com.bradetro.chat.Flow.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.RadioButton;

import androidx.exifinterface.media.ExifInterface;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.yalantis.ucrop.UCropActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stubserver.StandInServer;

@RunWith(StandInServerRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CompletionTest {
    /**
     * The screen under test, set by each test before any helper is used.
     */
    private CompleteActivity activity;

    @Before
    public void setUp() {
        StandInServer.reset();
    }

    private <T extends View> T view(int id) {
        // Pager pages are built as they are needed, so the test waits until the view exists.
        until(() -> activity.findViewById(id) != null);
        return activity.findViewById(id);
    }

    private int page() {
        return ((ViewPager2) activity.findViewById(R.id.view_pager)).getCurrentItem();
    }

    private void next(int expectedPage, String expectedToast) {
        // Resetting first lets a null expected toast prove that no toast was shown at all.
        ShadowToast.reset();
        currentPageView(R.id.next_btn).performClick();
        until(() -> true);
        assertEquals(expectedPage, page());
        assertEquals(expectedToast, ShadowToast.getTextOfLatestToast());
    }

    /** The view with this id on the page that is shown (every page has its own next button). */
    private View currentPageView(int id) {
        // ViewPager2's first child is its internal RecyclerView, and each page is the view holder
        // at that page's position.
        RecyclerView pages = (RecyclerView) ((ViewPager2) activity.findViewById(R.id.view_pager)).getChildAt(0);
        return pages.findViewHolderForAdapterPosition(page()).itemView.findViewById(id);
    }

    @Test
    public void newUserCompletesEachPageAndReachesTheMainScreen() throws Exception {
        // Signs up a fresh number, so the pages start with no stored answers.
        Flow.signUp("09120000001");
        activity = Robolectric.buildActivity(CompleteActivity.class).setup().get();

        EditText name = view(R.id.name_edittext);
        // An empty name is refused.
        next(0, activity.getString(R.string.complete_act_correct_name));
        // A name containing the first forbidden word is refused too.
        name.setText("Sara " + activity.getResources().getStringArray(R.array.forbidden_words)[0]);
        next(0, activity.getString(R.string.complete_act_correct_name));
        name.setText("Sara");
        next(1, null);

        // No gender has been picked yet.
        next(1, activity.getString(R.string.complete_act_correct_gender));
        ((RadioButton) view(R.id.female_radiobtn)).setChecked(true);
        next(2, null);

        NumberPicker age = view(R.id.numpicker);
        // No age has been picked yet.
        next(2, activity.getString(R.string.selectAgePlease));
        // The user scrolls the picker to 25.
        age.setValue(25);
        // setValue does not call the change listener, so the test calls it the way a scroll from
        // 17 to 25 would.
        ReflectionHelpers.<NumberPicker.OnValueChangeListener>getField(age, "mOnValueChangeListener").onValueChange(age, 17, 25);
        next(3, null);

        EditText city = view(R.id.city_edittext);
        // A single letter is refused.
        city.setText("T");
        next(3, activity.getString(R.string.complete_act_correct_city));
        // This 32-character city gets the character-count message.
        city.setText("Tehran Tehran Tehran Tehran Tehr");
        next(3, activity.getString(R.string.complete_act_city_chars));
        city.setText("Tehran");
        next(4, null);

        // The photo: picked, cropped, turned upright by its EXIF orientation and uploaded.
        File picked = new File(activity.getCacheDir(), "picked.jpg");
        // A 60x40 image saved with the rotate-90 EXIF tag, so the upright picture is 40x60, as the
        // check after the upload shows.
        Bitmap landscape = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(picked)) {
            landscape.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ExifInterface exif = new ExifInterface(picked.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        // Tapping the photo first asks for the images permission.
        view(R.id.profil_image).performClick();
        assertEquals(Manifest.permission.READ_MEDIA_IMAGES, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        // The test grants the permission and reports the result itself, with the activity's own
        // request code.
        activity.onRequestPermissionsResult(125, new String[]{Manifest.permission.READ_MEDIA_IMAGES}, new int[]{PackageManager.PERMISSION_GRANTED});
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        // The picker returns the file's URI, and the activity then starts the crop screen with it.
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        ShadowActivity.IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(UCropActivity.class.getName(), crop.intent.getComponent().getClassName());
        // The crop activity really runs, and its result is passed back to the screen below.
        UCropActivity cropper = Robolectric.buildActivity(UCropActivity.class, crop.intent).setup().get();
        // An answer that is not the server's fails the upload; the next one goes through.
        StandInServer.answerNext("uploadprofile", "<html>Bad gateway</html>");
        shadowOf(activity).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        until(() -> activity.getString(R.string.complete_act_srvr_error).equals(ShadowToast.getTextOfLatestToast()));
        // After the failed upload, the progress dialog is closed.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // The same crop result again; this upload goes through.
        shadowOf(activity).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        until(() -> activity.getString(R.string.complete_act_img_uploaded).equals(ShadowToast.getTextOfLatestToast()));
        // Reads back the stored profile image name and base URL from the server.
        JSONObject basics = post("getbi", "user", Globals.getMyUserName(activity));
        try (InputStream in = new URL(basics.getString("preurl") + "images/" + basics.getString("profile")).openStream()) {
            Bitmap uploaded = BitmapFactory.decodeStream(in);
            // Width 40 and height 60 show that the rotation was applied.
            assertEquals(40, uploaded.getWidth());
            assertEquals(60, uploaded.getHeight());
        }

        ((Button) currentPageView(R.id.next_btn)).performClick();
        // Waits for the srvrmsg_num_2 toast that follows the final save.
        until(() -> activity.getString(R.string.srvrmsg_num_2).equals(ShadowToast.getTextOfLatestToast()));
        // For this female user, the default search gender is set to m.
        assertEquals("m", Globals.getSearchDefaultGender(activity));
        assertFalse(prefs().getBoolean("IsNew", true));
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        basics = post("getbi", "user", Globals.getMyUserName(activity));
        // The server now holds all four answers.
        assertEquals("Sara|f|25|Tehran", basics.getString("name") + "|" + basics.getString("gender") + "|" + basics.getString("age") + "|" + basics.getString("city"));
    }

    @Test
    public void serverBasicsPrefillThePages() {
        // An existing user whose basics the server already stores.
        int id = StandInServer.addUser("09120000002", "Reza", "m", 31, "Shiraz", Double.NaN, Double.NaN, 0, null);
        Flow.signIn(id);
        // Marked new, so the completion screen runs for this user.
        prefs().edit().putBoolean("IsNew", true).commit();
        activity = Robolectric.buildActivity(CompleteActivity.class).setup().get();
        EditText name = view(R.id.name_edittext);
        // On a device the page is drawn long before the server answers; here the answer can come first.
        ReflectionHelpers.callInstanceMethod(activity, "GetBasics");
        until(() -> "Reza".equals(name.getText().toString()));
        // Each page is shown before its view is looked up, since the pager builds pages as they
        // come into view.
        activity.SetCurrentViewpagerItem(1);
        assertTrue(((RadioButton) view(R.id.male_radiobtn)).isChecked());
        activity.SetCurrentViewpagerItem(2);
        assertEquals(31, ((NumberPicker) view(R.id.numpicker)).getValue());
        activity.SetCurrentViewpagerItem(3);
        assertEquals("Shiraz", ((EditText) view(R.id.city_edittext)).getText().toString());
    }

    @Test
    public void aRefusedAccountIsSignedOut() {
        // A user name the server does not know, marked new.
        prefs().edit().putString("MyUserName", "nobody").putBoolean("IsNew", true).commit();
        activity = Robolectric.buildActivity(CompleteActivity.class).setup().get();
        // Waits until the screen clears the stored user name after the server refuses it.
        until(() -> Globals.getMyUserName(activity) == null);
        // The refused user is sent to the login screen.
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertNull(Globals.getMyUserName(activity));
    }
}
