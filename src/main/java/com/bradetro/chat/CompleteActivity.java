/*
 * Runs profile completion for a new account across five pages in a ViewPager2 with swiping turned
 * off, so pages change only through SetCurrentViewpagerItem and the back key. onCreate goes
 * straight to MainActivity once the IsNew preference is false; otherwise it builds the pages and
 * fetches the stored basics to prefill the name. Confirm gathers name, gender, age and city from
 * the first four pages, validates them in page order and sends one completion request. Success
 * stores an opposite-gender search default, clears IsNew and opens MainActivity. A cropped photo
 * is rotated from its EXIF data, shrunk to at most 250 KB and uploaded; all three requests share
 * one tag that onDestroy cancels.
 */
package com.bradetro.chat;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Base64;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.exifinterface.media.ExifInterface;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.yalantis.ucrop.UCrop;

import ir.tapsell.plus.PhotoOrUnblockRequest;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.VolleyError;
import ir.tapsell.plus.CompleteProfileRequest;
import com.android.volley.toolbox.StringRequest;
import ir.tapsell.plus.PagesAdapter;
import com.android.volley.RequestQueue;
import ir.tapsell.plus.ChatApiRequest;
import com.android.volley.toolbox.Volley;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class CompleteActivity extends AppCompatActivity {

    /**
     * The def_ fields stay null until the basics reply arrives; in this class only def_name is
     * read, to prefill page 0.
     */
    public String def_name = null;
    public String def_gender = null;
    public String def_age = null;
    public String def_city = null;
    public String def_profile = null;
    private RequestQueue requestQueue;
    private ViewPager2 viewPager;
    private CompleteFragment1 fragment1;
    private CompleteFragment2 fragment2;
    private CompleteFragment3 fragment3;
    private CompleteFragment4 fragment4;
    private CompleteFragment5 fragment5;

    /**
     * Each request is kept so onDestroy can cancel it directly as well as by tag.
     */
    @Nullable
    private StringRequest stringRequestGetBasics;
    @Nullable
    private StringRequest stringRequestComplete;
    @Nullable
    private StringRequest stringRequestUpload;

    /**
     * Basics errors are dropped: nothing is prefilled, and the user fills every field.
     */
    private static void handleGetBasicsError(VolleyError error) {
    }

    /**
     * -1 gets the enter-age toast. Any other value outside 18 to 80 inclusive gets the correct-age
     * toast: 17 and 81 fail, while 18 and 80 pass. Either failure moves to page 2, the page
     * fragment3 reads age from.
     */
    public boolean IsValidAge(int value) {
        if (value == -1) {
            Toast.makeText(this, getString(R.string.complete_act_enter_age), Toast.LENGTH_LONG).show();
            SetCurrentViewpagerItem(2);
            return false;
        } else if (value > 80 | value < 18) {
            Toast.makeText(CompleteActivity.this, getString(R.string.complete_act_correct_age), Toast.LENGTH_LONG).show();
            SetCurrentViewpagerItem(2);
            return false;
        }
        return true;
    }

    /**
     * A null gender means none was picked; this moves to page 1, where fragment2 supplies the
     * value.
     */
    public boolean IsValidGender(String Sex) {
        if (Sex == null) {
            Toast.makeText(CompleteActivity.this, getString(R.string.complete_act_correct_gender), Toast.LENGTH_LONG).show();
            SetCurrentViewpagerItem(1);
            return false;
        }
        return true;
    }

    /**
     * A name passes with 2 to 100 characters and no forbidden word. A one-character name gets the
     * correct-name toast. A forbidden word gets two toasts: first isMojaz's own, then
     * correct-name. Every failure moves to page 0.
     */
    public boolean IsValidName(String nick) {
        if (nick.length() > 1 && isMojaz(nick)) {
            if (nick.length() > 100) {
                Toast.makeText(this, getString(R.string.complete_act_max_100), Toast.LENGTH_LONG).show();
                SetCurrentViewpagerItem(0);
                return false;
            }
        } else {
            Toast.makeText(this, getString(R.string.complete_act_correct_name), Toast.LENGTH_LONG).show();
            SetCurrentViewpagerItem(0);
            return false;
        }
        return true;
    }

    /**
     * Same rule as IsValidName with a 30-character cap: 31 characters fails, and failures move to
     * page 3.
     */
    public boolean IsValidCity(String city) {
        if (city.length() > 1 && isMojaz(city)) {
            if (city.length() > 30) {
                Toast.makeText(this, getString(R.string.complete_act_city_chars), Toast.LENGTH_LONG).show();
                SetCurrentViewpagerItem(3);
                return false;
            }
        } else {
            Toast.makeText(this, getString(R.string.complete_act_correct_city), Toast.LENGTH_LONG).show();
            SetCurrentViewpagerItem(3);
            return false;
        }

        return true;
    }

    /**
     * Checks in page order and stops at the first failure, so the pager lands on the earliest
     * wrong page and later fields are not checked.
     */
    private boolean IsValidInputs(String name, String gender, int age, String city) {
        if (!IsValidName(name)) return false;
        if (!IsValidGender(gender)) return false;
        if (!IsValidAge(age)) return false;
        return IsValidCity(city);
    }

    /**
     * Hiding the button blocks a second submit while the request is pending; both handlers show it
     * again. gend is captured so the success handler can derive the search default from it.
     */
    private void Complete(Button Complete_Btn, String name, String gend, String age, String city) {
        Complete_Btn.setVisibility(Button.GONE);
        String username = Globals.getMyUserName(CompleteActivity.this);
        stringRequestComplete =
                new CompleteProfileRequest(response -> handleCompleteResponse(gend, Complete_Btn, response), error -> handleCompleteError(Complete_Btn, error),username,name,gend,age,city);
        stringRequestComplete.setRetryPolicy(new DefaultRetryPolicy(10000,0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Must match the string handed to requestQueue.cancelAll in onDestroy; all three requests in this
        // activity share it.
        stringRequestComplete.setTag("CompleteActivity");
        requestQueue.add(stringRequestComplete);
    }

    private void GetBasics() {
        stringRequestGetBasics = new ChatApiRequest(this, this::handleGetBasicsResponse, CompleteActivity::handleGetBasicsError);
        stringRequestGetBasics.setRetryPolicy(new DefaultRetryPolicy(10000,0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        stringRequestGetBasics.setTag("CompleteActivity");
        requestQueue.add(stringRequestGetBasics);
    }

    /**
     * Any missing key aborts the whole parse without a message and leaves every def_ field
     * unchanged.
     */
    private void handleGetBasicsResponse(String response) {
        try {
            JSONObject responseobj = new JSONObject(response);

            String name = responseobj.getString("name");
            String gender = responseobj.getString("gender");
            String age = responseobj.getString("age");
            String city = responseobj.getString("city");
            String profile = responseobj.getString("profile");
            boolean allowed = responseobj.getBoolean("allowed");

            if (!allowed) {
                Globals.setMyUserName(this, null);
                Intent loginactivity = new Intent(getApplicationContext(), LoginActivity.class);
                loginactivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(loginactivity);
            }

            def_name = name;
            def_gender = gender;
            def_age = age;
            def_city = city;
            def_profile = profile;

            // Prefill the name only when the user hasn't typed a valid one yet
            if(fragment1.name_edittext != null)
            {
                String tmpname = fragment1.name_edittext.getText().toString().trim();
                if(!Globals.isValidText(tmpname) && Globals.isValidText(def_name))
                {
                    fragment1.name_edittext.setText(def_name);
                }
            }
        } catch (JSONException ignore) {
        }
    }

    /**
     * The server message is chosen by stnum, as srvrmsg_num_ plus the number, and shown after the
     * success branch. It therefore appears even when the activity finishes. The button is shown
     * again on every path, including a JSON failure.
     */
    private void handleCompleteResponse(String gender, Button Complete_continue_Btn, String response) {
        try {
            JSONObject responseobj = new JSONObject(response);

            boolean status = responseobj.getBoolean("status");
            int stnum = responseobj.getInt("stnum");
            String msg_id = "srvrmsg_num_" + stnum;
            @SuppressLint("DiscouragedApi") int msgresId = getResources().getIdentifier(msg_id, "string", getPackageName());
            String msg = getString(msgresId);
            boolean allowed = responseobj.getBoolean("allowed");

            if (!allowed) {
                Globals.setMyUserName(CompleteActivity.this, null);
                Intent loginactivity = new Intent(getApplicationContext(), LoginActivity.class);
                loginactivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(loginactivity);
            }

            if (status) {
                String def_gen = null;
                // The stored default is the opposite gender: "f" gives "m", "m" gives "f", and any
                // other value stores null.
                if (gender.equals("f")) def_gen = "m";
                if (gender.equals("m")) def_gen = "f";
                Globals.setSearchDefaultGender(CompleteActivity.this, def_gen);

                SharedPreferences preferences = getSharedPreferences("SNetworkPrefs", MODE_PRIVATE);
                // With IsNew false, a later onCreate of this activity jumps straight to
                // MainActivity.
                preferences.edit().putBoolean("IsNew", false).apply();

                finish();
                Intent mainactiv = new Intent(this, MainActivity.class);
                startActivity(mainactiv);
            }

            Toast.makeText(CompleteActivity.this, msg, Toast.LENGTH_LONG).show();

        } catch (JSONException ignore) {
            Toast.makeText(this, getString(R.string.complete_act_error_try), Toast.LENGTH_LONG).show();
        }
        Complete_continue_Btn.setVisibility(Button.VISIBLE);
    }

    private void handleCompleteError(Button Complete_continue_Btn, VolleyError error) {
        Complete_continue_Btn.setVisibility(Button.VISIBLE);
        Toast.makeText(this, getString(R.string.complete_act_error_try), Toast.LENGTH_LONG).show();
    }

    /**
     * Page indexes 0 to 4 hold the fragments in the order built in onCreate: name, gender, age,
     * city, then the page whose pickImage chooses a photo.
     */
    public void SetCurrentViewpagerItem(int tabnum) {
        viewPager.setCurrentItem(tabnum);
    }

    /**
     * Falls back to the Uri's own path when the query yields no cursor or no row, as for the crop
     * output, a plain file that the media store does not know.
     */
    private String getPath(Uri contentUri) {
        // Reads the DATA column of the first row only. The cursor is closed whether or not a row
        // exists.
        String[] projection = {MediaStore.Images.Media.DATA};
        String result=null;
        Cursor cursor = getContentResolver().query(contentUri, projection, null, null, null);

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                result = cursor.getString(column_index);
            }
            cursor.close();
        }

        return result == null? contentUri.getPath() : result;
    }

    /**
     * Returns a new bitmap rotated by angle degrees. createBitmap sizes it to the rotated bounds,
     * so 90 and 270 swap width and height, and filtering smooths the result.
     */
    private Bitmap rotateImage(Bitmap source, float angle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

    /**
     * Rotates by 90, 180 or 270 degrees to match the EXIF orientation tag. Any other tag value,
     * including undefined or mirrored, returns bmp unchanged, and so does an unreadable file.
     */
    private Bitmap GetOriginalRotatedBitMap(Bitmap bmp, String imgPath) {
        Bitmap oriBmp;
        try {
            ExifInterface ei = new ExifInterface(imgPath);
            int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);

            oriBmp = switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90 -> rotateImage(bmp, 90);
                case ExifInterface.ORIENTATION_ROTATE_180 -> rotateImage(bmp, 180);
                case ExifInterface.ORIENTATION_ROTATE_270 -> rotateImage(bmp, 270);
                default -> bmp;
            };
        } catch (IOException e) {
            return bmp;
        }

        return oriBmp;
    }

    /**
     * Compresses at quality 100, then shrinks each side to 80% and recompresses while the size
     * exceeds 250 KB. Integer division lets anything under 251 × 1024 bytes pass. For example,
     * 4000×3000 becomes 3200×2400, then 2560×1920. Base64.DEFAULT wraps the encoded text into
     * lines.
     */
    public final String getStringImageFromBitmap(Bitmap bmp) {

        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
        byte[] imageByte = byteArrayOutputStream.toByteArray();

        // Downscale until the JPEG is no larger than 250 KB
        while (imageByte.length / 1024 > 250)
        {
            byteArrayOutputStream = new ByteArrayOutputStream();
            bmp = Bitmap.createScaledBitmap(bmp,(int)(bmp.getWidth()*0.8),(int)(bmp.getHeight()*0.8),true);
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
            imageByte = byteArrayOutputStream.toByteArray();
        }

        return Base64.encodeToString(imageByte, Base64.DEFAULT);
    }

    /**
     * The non-cancelable dialog blocks input until a handler dismisses it. The upload gets a
     * 100-second timeout with no retries, against 10 seconds for the other requests.
     */
    public void Upload(Bitmap bmp) {

        final ProgressDialog pDialog;
        pDialog = new ProgressDialog(this);
        pDialog.setMessage(getString(R.string.complete_act_uploading_img));
        pDialog.setCancelable(false);
        pDialog.show();

        ImageView PreImg = findViewById(R.id.profil_image);
        stringRequestUpload = new PhotoOrUnblockRequest(this,response -> handleUploadResponse(pDialog,PreImg,response),error -> handleUploadConnectError(pDialog,PreImg,error),bmp,1);
        stringRequestUpload.setRetryPolicy(new DefaultRetryPolicy(100000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        stringRequestUpload.setTag("CompleteActivity");
        requestQueue.add(stringRequestUpload);
    }

    /**
     * A refused session still dismisses the dialog below, because the status branch runs after the
     * login redirect.
     */
    private void handleUploadResponse(ProgressDialog pDialog, ImageView PreImg, String response) {
        try {
            JSONObject responseobj = new JSONObject(response);

            boolean status = responseobj.getBoolean("status");

            boolean allowed = responseobj.getBoolean("allowed");

            if (!allowed) {
                Globals.setMyUserName(CompleteActivity.this, null);
                Intent loginactivity = new Intent(getApplicationContext(), LoginActivity.class);
                loginactivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(loginactivity);
            }

            if (status) {
                Toast.makeText(this, getString(R.string.complete_act_img_uploaded), Toast.LENGTH_LONG).show();
                pDialog.dismiss();
            } else {
                pDialog.dismiss();
                Toast.makeText(this, getString(R.string.complete_act_srvr_error), Toast.LENGTH_LONG).show();
                // On failure the preview reverts to the placeholder, so a photo the server did not
                // accept is not left on show.
                if (PreImg != null)
                    PreImg.setImageResource(R.drawable.add_preview_img);
            }
        } catch (JSONException e) {
            // an answer that is not the server's fails the upload the same way
            pDialog.dismiss();
            Toast.makeText(this, getString(R.string.complete_act_srvr_error), Toast.LENGTH_LONG).show();
            if (PreImg != null)
                PreImg.setImageResource(R.drawable.add_preview_img);
        }
    }

    /**
     * Same cleanup as a rejected upload, with a connection message instead of a server one.
     */
    private void handleUploadConnectError(ProgressDialog pDialog, ImageView PreImg, VolleyError error) {
        pDialog.dismiss();
        Toast.makeText(this, getString(R.string.complete_act_connect_error), Toast.LENGTH_LONG).show();
        if (PreImg != null)
            PreImg.setImageResource(R.drawable.add_preview_img);
    }

    /**
     * Age is validated as an int and then sent as its decimal string.
     */
    public void Confirm(@NonNull Button Completebtn) {
        String name = fragment1.getNameEdittextValue();
        String gender = fragment2.getGenderValue();
        int age = fragment3.getAgeValue();
        String city = fragment4.getCityEdittextValue();

        if (IsValidInputs(name, gender, age, city))
            Complete(Completebtn, name, gender, String.valueOf(age),city);
    }

    /**
     * Splits on single spaces and compares whole words exactly and case-sensitively. With "bad" in
     * the list, "bad boy" fails but "Bad boy" and "bad,boy" pass. The first match shows a toast
     * naming the word and ends the scan.
     */
    private boolean isMojaz(String text) {
        String[] parts = text.split(" ");
        boolean isNotmojaz = false;
        String[] forbid = getResources().getStringArray(R.array.forbidden_words);
        for (String word : parts) {
            for (String s : forbid) {
                if (word.equals(s)) {
                    isNotmojaz = true;
                    Toast.makeText(CompleteActivity.this, getString(R.string.complete_act_not_allowed) + s, Toast.LENGTH_LONG).show();
                    break;
                }
            }
            if (isNotmojaz) break;
        }
        return !isNotmojaz;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only an OK result under request code 69 is decoded. A crop failure instead arrives as
        // UCrop.RESULT_ERROR under any request code and gets the retry toast.
        if (resultCode == RESULT_OK && requestCode == 69) {

            if (data != null) {
                Uri ImagePath = UCrop.getOutput(data);
                try {

                    InputStream inputs = null;
                    if(ImagePath != null)
                    {
                        inputs = getContentResolver().openInputStream(ImagePath);
                    }
                    Bitmap bitmap = BitmapFactory.decodeStream(inputs);
                    // The EXIF tag is read from a file path, so getPath turns the crop output Uri
                    // into one, falling back to the Uri's own path.
                    bitmap = GetOriginalRotatedBitMap(bitmap, getPath(ImagePath));

                    ImageView PreImg = findViewById(R.id.profil_image);
                    if (PreImg != null)
                        PreImg.setImageBitmap(bitmap);

                    // The preview already shows the new bitmap; the upload handlers reset it if
                    // the upload fails.
                    Upload(bitmap);

                } catch (FileNotFoundException ignore) {
                }
            } else
                Toast.makeText(CompleteActivity.this, getString(R.string.complete_act_errtry), Toast.LENGTH_LONG).show();

        } else if (resultCode == UCrop.RESULT_ERROR)
            Toast.makeText(CompleteActivity.this, getString(R.string.complete_act_errtry), Toast.LENGTH_LONG).show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // If the first permission asked for under code 125 is granted, the picker opens at once; a
        // denial or an empty result does nothing.
        if (requestCode == 125) {
            if (grantResults.length > 0) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    fragment5.pickImage();
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back on page 0 leaves normally. On pages 1 to 4 it steps one page back, because swiping
        // is turned off.
        switch (viewPager.getCurrentItem()) {
            case 0 -> super.onBackPressed();
            case 1 -> SetCurrentViewpagerItem(0);
            case 2 -> SetCurrentViewpagerItem(1);
            case 3 -> SetCurrentViewpagerItem(2);
            case 4 -> SetCurrentViewpagerItem(3);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences preferences = getSharedPreferences("SNetworkPrefs", MODE_PRIVATE);
        boolean IsNew = preferences.getBoolean("IsNew", true);
        // The return skips setContentView and all setup, so a finished activity builds no views or
        // requests.
        if (!IsNew) {
            Intent mainactiv = new Intent(this, MainActivity.class);
            startActivity(mainactiv);
            finish();
            return;
        }

        setContentView(R.layout.activity_complete);

        requestQueue = Volley.newRequestQueue(this);

        fragment1 = new CompleteFragment1();
        fragment2 = new CompleteFragment2();
        fragment3 = new CompleteFragment3();
        fragment4 = new CompleteFragment4();
        fragment5 = new CompleteFragment5();

        Fragment[] fragments = {fragment1, fragment2, fragment3,fragment4,fragment5};

        viewPager = findViewById(R.id.view_pager);

        PagesAdapter completePagerAdapter = new PagesAdapter(this, fragments);
        viewPager.setAdapter(completePagerAdapter);
        // With swiping off, the user reaches later pages only through the app's own calls, not by
        // skipping the validated steps.
        viewPager.setUserInputEnabled(false);

        GetBasics();
    }

    @Override
    public void onDestroy() {
        // Cancels by tag and then each held request, so no reply reaches the views or dialogs of a
        // destroyed activity.
        super.onDestroy();
        if (requestQueue != null) {
            requestQueue.cancelAll("CompleteActivity");
        }
        if (stringRequestGetBasics != null) {
            stringRequestGetBasics.cancel();
        }
        if (stringRequestComplete != null) {
            stringRequestComplete.cancel();
        }
        if (stringRequestUpload != null) {
            stringRequestUpload.cancel();
        }
    }
}
