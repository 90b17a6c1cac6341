/*
 * Lets the current user view and edit their profile. It loads the profile from the server and
 * shows each section in a text view. Tapping a section opens a bottom sheet, and confirmed values
 * are checked locally and sent back. Six gallery slots show the server's images: a filled slot
 * offers viewing or removal, and an empty slot gets media permission, picks an image, crops it
 * with uCrop, corrects its EXIF rotation and uploads it. Every request uses one Volley queue and
 * one tag, and each reply that parses as JSON calls Load again, which refreshes the fields and
 * reopens the isLoadedData gate that sheets and gallery taps wait on.
 */
package com.bradetro.chat;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.PickVisualMediaRequest;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.exifinterface.media.ExifInterface;

import com.bumptech.glide.Glide;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.slider.Slider;
import com.yalantis.ucrop.UCrop;

import ir.tapsell.plus.PhotoOrUnblockRequest;
import ir.tapsell.plus.CommonUtils;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import ir.tapsell.plus.BasicInfoRequest;
import ir.tapsell.plus.EditProfileRequest;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EditProfileActivity extends AppCompatActivity {

    /**
     * Created once in onCreate before the first Load. Every request added to it carries the tag
     * "EditProfileActivity", so onDestroy can cancel them all with one call.
     */
    private RequestQueue requestQueue;
    /**
     * Each field keeps only the latest request of its kind, for onDestroy to cancel. Starting a
     * new request of the same kind overwrites the reference to the previous one.
     */
    private StringRequest stringRequestComplete, stringRequestLoad, stringRequestRemoveImage, stringRequestUpload;
    /**
     * Index i is gallery slot i, and it matches index i of the load response's "gallery" and
     * "gverified" arrays.
     */
    private final ImageView[] gallery_image = new ImageView[6];
    /**
     * Per-slot badge, hidden by processLoadResponse and shown again only for images whose
     * "gverified" entry is false.
     */
    private final TextView[] gallery_verify_tv = new TextView[6];
    private TextView personal_tv, work_tv, education_tv, about_tv, appearance_tv, mobile_tv;
    /**
     * Copies of the server's profile fields, assigned only in processLoadResponse. The sheets
     * prefill from them. They stay null until a load has parsed, which is why every sheet waits
     * for isLoadedData before reading them, for example gender.equals.
     */
    private String name, gender, age, city, work, education, about, height, weight, mobile;
    /**
     * Full image URLs from the last load. Its length tells handleGalleryImageClick which slots are
     * filled: with 2 images, slots 0 and 1 open the choose dialog and slots 2 to 5 start a new
     * pick.
     */
    private String[] fullImgs;
    /**
     * Receives the ACTION_PICK result used below API 33. It is registered in a field initializer
     * because registerForActivityResult must run before the activity is started.
     */
    ActivityResultLauncher<Intent> mGetContent = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), result -> processGalleryResult(result));
    /**
     * Photo picker used from API 33. It delivers the chosen Uri, or null when the user backs out.
     */
    ActivityResultLauncher<PickVisualMediaRequest> pickMediaImage = registerForActivityResult(
            new ActivityResultContracts.PickVisualMedia(), uri -> processPickedUri(uri));
    /**
     * False while a load is in flight or after one fails to parse. Set true only as the last step
     * of a parsed load response, so taps on sections or slots in between do nothing.
     */
    private boolean isLoadedData = false;

    /**
     * Uses the back path, so an open GalleryFragment on the back stack is popped before the
     * activity itself finishes.
     */
    public void onBtnClickClose(View view) {
        onBackPressed();
    }

    /**
     * Opens ProfileActivity for the user's own id, passed as "user2". Nothing happens when
     * Globals.isValidText rejects the stored id.
     */
    public void onBtnClickEye(View view) {
        if (Globals.isValidText(Globals.getMyUserId(this))) {
            Intent i = new Intent(this, ProfileActivity.class);
            i.putExtra("user2", Globals.getMyUserId(this));
            startActivity(i);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_profile);

        // Must exist before Load below, which adds the first request to it.
        requestQueue = Volley.newRequestQueue(this);
        //register listener for gallery images
        for (int i = 0; i < gallery_image.length; i++) {
            // View ids are looked up by name at runtime from CommonUtils.buildIntString. The
            // layout must resolve a view for each of the six indices, because the click listener
            // is set on the result without a null check.
            gallery_image[i] = findViewById(getResources().getIdentifier(CommonUtils.buildIntString(i, "image"), "id", getPackageName()));
            gallery_verify_tv[i] = findViewById(getResources().getIdentifier(CommonUtils.buildIntString(i, "verifytv"), "id", getPackageName()));
            // The lambda needs an effectively final copy of the loop index to know which slot was
            // tapped.
            int finalI = i;
            gallery_image[i].setOnClickListener(v -> handleGalleryImageClick(finalI, v));
        }


        //text views
        personal_tv = findViewById(R.id.personal_tv);
        work_tv = findViewById(R.id.work_tv);
        education_tv = findViewById(R.id.education_tv);
        about_tv = findViewById(R.id.about_tv);
        appearance_tv = findViewById(R.id.appearance_tv);
        mobile_tv = findViewById(R.id.mobile_tv);

        //register listener for sections
        findViewById(R.id.personal_lyt).setOnClickListener(v -> showPersonalSheet(v));
        findViewById(R.id.work_lyt).setOnClickListener(v -> showWorkSheet(v));
        findViewById(R.id.education_lyt).setOnClickListener(v -> showEducationSheet(v));
        findViewById(R.id.about_lyt).setOnClickListener(v -> showAboutSheet(v));
        findViewById(R.id.appearance_lyt).setOnClickListener(v -> showAppearanceSheet(v));

        // The sections and gallery stay inert until this first load's response sets isLoadedData.
        Load();

        //tutorial
        try {
            // Reads the cached JSON from Globals.getUserFragResponse. When its "rgseconds" is
            // under 86400 (24*60*60), the flag IsShowedTutorialEye is stored as true in
            // SNetworkPrefs. A missing key or malformed JSON is swallowed and nothing is written.
            if (new JSONObject(Globals.getUserFragResponse(this)).getInt("rgseconds") < 24*60*60)
            {
                if(!getSharedPreferences("SNetworkPrefs",MODE_PRIVATE).getBoolean("IsShowedTutorialEye", false))
                {
                    getSharedPreferences("SNetworkPrefs",MODE_PRIVATE).edit().putBoolean("IsShowedTutorialEye",true).apply();
                }
            }
        } catch (JSONException ignored) {}
    }

    /**
     * Builds a new sheet on every tap, prefilled from the last loaded values. Nothing reaches the
     * server unless confirmPersonal's checks pass, and cancel just dismisses the sheet.
     */
    private void showPersonalSheet(View view) {
        if (isLoadedData) {
            View viewBs = getLayoutInflater().inflate(R.layout.bottom_sheet_personal, null);
            BottomSheetDialog bsd = new BottomSheetDialog(this);
            viewBs.findViewById(R.id.cancel_btn).setOnClickListener(v -> bsd.dismiss());
            EditText nameEt = viewBs.findViewById(R.id.name_edittext);
            RadioGroup radioGroupGender = viewBs.findViewById(R.id.radioGroup);
            RadioButton rbMale = viewBs.findViewById(R.id.male_radiobtn);
            RadioButton rbFemale = viewBs.findViewById(R.id.female_radiobtn);
            Slider age_slider = viewBs.findViewById(R.id.age_slider);
            EditText city_et = viewBs.findViewById(R.id.city_edittext);
            TextView age_txt = viewBs.findViewById(R.id.age_txt);
            age_slider.addOnChangeListener((slider, value, fromUser) -> updateAgeLabel(age_txt, slider, value, fromUser));

            //initialize bs
            if (Globals.isValidText(name))
                nameEt.setText(name);
            // Only "m" and "f" check a button. Any other stored value leaves the group with no
            // checked button, so getCheckedRadioButtonId returns -1 and IsValidGender blocks
            // confirming until the user picks one.
            if (gender.equals("m")) rbMale.setChecked(true);
            if (gender.equals("f")) rbFemale.setChecked(true);
            if (Globals.isValidText(age)) {
                // The server's age string must parse as a number for the slider to be set. The
                // label gets the raw string, for example the age label followed by "25".
                age_slider.setValue(Float.parseFloat(age));
                age_txt.setText(getString(R.string.bsh_personal_age) + age);
            }
            if (Globals.isValidText(city))
                city_et.setText(city);

            //buttons
            viewBs.findViewById(R.id.confirm_btn).setOnClickListener(v -> confirmPersonal(nameEt, radioGroupGender, age_slider, city_et, bsd, v));
            bsd.setContentView(viewBs);
            bsd.show();
        }
    }

    /**
     * Rejects names of 0 or 1 characters first. isMojaz runs only when the length is above 1, and
     * when it finds a forbidden word the user sees its toast and then the correct-name toast.
     * Names over 100 characters fail last. Callers trim first, so " A " counts as 1 character and
     * fails.
     */
    public boolean IsValidName(String name) {
        if (name.length() <= 1 || !isMojaz(name)) {
            CommonUtils.showEditProfileToast(this, R.string.editprofile_act_correct_name, this, 1);
            return false;
        } else if (name.length() > 100) {
            CommonUtils.showEditProfileToast(this, R.string.editprofile_act_max_chars_100, this, 1);
            return false;
        }
        return true;
    }

    /**
     * Takes the radio group's checked view id, where -1 means no button is checked.
     */
    public boolean IsValidGender(int gender) {
        if (gender == -1) {
            CommonUtils.showEditProfileToast(this, R.string.editprofile_act_select_gender, this, 1);
            return false;
        }
        return true;
    }

    /**
     * Accepts 18 to 80 inclusive, so 17 and 81 fail while 18 and 80 pass. -1 is checked first, so
     * it gets the select-age message rather than the range message.
     */
    public boolean IsValidAge(int age) {
        if (age == -1) {
            CommonUtils.showEditProfileToast(this, R.string.editprofile_act_select_age, this, 1);
            return false;
        } else if (age < 18 | age > 80) {
            CommonUtils.showEditProfileToast(this, R.string.editprofile_act_correct_age, this, 1);
            return false;
        }
        return true;
    }

    /**
     * Same pattern as the name check, but with a 30-character ceiling, so valid cities are 2 to 30
     * characters long with no forbidden word.
     */
    public boolean IsValidCity(String city) {
        if (city.length() <= 1 || !isMojaz(city)) {
            CommonUtils.showEditProfileToast(this, R.string.editprofile_act_correct_city, this, 1);
            return false;
        } else if (city.length() > 30) {
            CommonUtils.showEditProfileToast(this, R.string.editprofile_act_max_chars_city_30, this, 1);
            return false;
        }
        return true;
    }

    /**
     * The && chain stops at the first failure, so one confirm shows the error for only one field,
     * starting with the name.
     */
    private boolean isValidPersonal(String name, int gender, int age, String city) {
        return IsValidName(name) && IsValidGender(gender) && IsValidAge(age) && IsValidCity(city);
    }

    /**
     * Name and city are trimmed before checking, and the float slider value is truncated, so 25.0
     * gives 25. The sheet stays open on failure so the user can correct the input. On success,
     * Complete gets this section's four values and null for the other five.
     */
    private void confirmPersonal(EditText nameEt, RadioGroup radioGroup, Slider ageSlider, EditText cityEt, BottomSheetDialog bsd, View v) {
        String name = nameEt.getText().toString().trim();
        int gender = radioGroup.getCheckedRadioButtonId();
        int age = (int) ageSlider.getValue();
        String city = cityEt.getText().toString().trim();
        if (isValidPersonal(name, gender, age, city)) {
            String g = "";
            if (gender == R.id.male_radiobtn) g = "m";
            else if (gender == R.id.female_radiobtn) g = "f";
            Complete(name, g, String.valueOf(age), city, null, null, null, null, null);
            bsd.dismiss();
        }
    }

    /**
     * Shows the slider value truncated to an int next to the age label. The fromUser flag is not
     * used, so programmatic changes update the label as well.
     */
    private void updateAgeLabel(TextView txtView, Slider slider, float value, boolean fromUser) {
        txtView.setText(getString(R.string.bsh_personal_age) + (int) value);
    }

    /**
     * Same flow as the personal sheet, for the single work field.
     */
    private void showWorkSheet(View view) {
        if (isLoadedData) {
            View viewBs = getLayoutInflater().inflate(R.layout.bottom_sheet_work, null);
            BottomSheetDialog bsd = new BottomSheetDialog(this);
            viewBs.findViewById(R.id.cancel_btn).setOnClickListener(v -> bsd.dismiss());
            EditText etWork = viewBs.findViewById(R.id.work_edittext);

            //initialize bs
            if (Globals.isValidText(work))
                etWork.setText(work);

            //buttons
            viewBs.findViewById(R.id.confirm_btn).setOnClickListener(v -> confirmWork(etWork, bsd, v));

            bsd.setContentView(viewBs);
            bsd.show();
        }
    }

    /**
     * Valid work text is 2 to 30 characters after trimming, with no forbidden word. The order of
     * checks matches IsValidName.
     */
    private boolean isValidWork(String work) {
        if (work.length() <= 1 || !isMojaz(work)) {
            CommonUtils.showEditProfileToast(this, R.string.editprofile_act_correct_work, this, 1);
            return false;
        } else if (work.length() > 30) {
            CommonUtils.showEditProfileToast(this, R.string.editprofile_act_max_chars_30, this, 1);
            return false;
        }
        return true;
    }

    /**
     * Sends only the work value, in Complete's fifth position. The sheet is dismissed only after
     * it passes the check.
     */
    private void confirmWork(EditText editText, BottomSheetDialog bsd, View v) {
        String string = editText.getText().toString().trim();
        if (isValidWork(string)) {
            Complete(null, null, null, null, string, null, null, null, null);
            bsd.dismiss();
        }
    }

    /**
     * Same flow as the work sheet, for education.
     */
    private void showEducationSheet(View view) {
        if (isLoadedData) {
            View viewBs = getLayoutInflater().inflate(R.layout.bottom_sheet_education, null);
            BottomSheetDialog bsd = new BottomSheetDialog(this);
            viewBs.findViewById(R.id.cancel_btn).setOnClickListener(v -> bsd.dismiss());
            EditText etEdu = viewBs.findViewById(R.id.education_edittext);

            //initialize bs
            if (Globals.isValidText(education))
                etEdu.setText(education);

            //buttons
            viewBs.findViewById(R.id.confirm_btn).setOnClickListener(v -> confirmEducation(etEdu, bsd, v));

            bsd.setContentView(viewBs);
            bsd.show();
        }
    }

    /**
     * Same limits as work (2 to 30 characters) and the same max-length message resource.
     */
    private boolean isValidEducation(String education) {
        if (education.length() <= 1 || !isMojaz(education)) {
            CommonUtils.showEditProfileToast(this, R.string.editprofile_act_correct_education, this, 1);
            return false;
        } else if (education.length() > 30) {
            CommonUtils.showEditProfileToast(this, R.string.editprofile_act_max_chars_30, this, 1);
            return false;
        }
        return true;
    }

    /**
     * Sends only the education value, in Complete's sixth position.
     */
    private void confirmEducation(EditText editText, BottomSheetDialog bsd, View v) {
        String string = editText.getText().toString().trim();
        if (isValidEducation(string)) {
            Complete(null, null, null, null, null, string, null, null, null);
            bsd.dismiss();
        }
    }

    /**
     * Same flow as the work sheet, for the about text.
     */
    private void showAboutSheet(View view) {
        if (isLoadedData) {
            View viewBs = getLayoutInflater().inflate(R.layout.bottom_sheet_about, null);
            BottomSheetDialog bsd = new BottomSheetDialog(this);
            viewBs.findViewById(R.id.cancel_btn).setOnClickListener(v -> bsd.dismiss());
            EditText etAbout = viewBs.findViewById(R.id.about_edittext);

            //initialize bs
            if (Globals.isValidText(about))
                etAbout.setText(about);

            //buttons
            viewBs.findViewById(R.id.confirm_btn).setOnClickListener(v -> confirmAbout(etAbout, bsd, v));

            bsd.setContentView(viewBs);
            bsd.show();
        }
    }

    /**
     * Allows up to 1000 characters, far more than the other text fields, with the same 2-character
     * minimum and forbidden-word check.
     */
    private boolean isValidAbout(String about) {
        if (about.length() <= 1 || !isMojaz(about)) {
            CommonUtils.showEditProfileToast(this, R.string.editprofile_act_correct_about, this, 1);
            return false;
        } else if (about.length() > 1000) {
            CommonUtils.showEditProfileToast(this, R.string.editprofile_act_max_chars_1000, this, 1);
            return false;
        }
        return true;
    }

    /**
     * Sends only the about text, in Complete's seventh position.
     */
    private void confirmAbout(EditText editText, BottomSheetDialog bsd, View v) {
        String string = editText.getText().toString().trim();
        if (isValidAbout(string)) {
            Complete(null, null, null, null, null, null, string, null, null);
            bsd.dismiss();
        }
    }

    /**
     * Edits height and weight together with two sliders. Each slider is prefilled only when its
     * loaded value passes Globals.isValidText.
     */
    private void showAppearanceSheet(View view) {
        if (isLoadedData) {
            View viewBs = getLayoutInflater().inflate(R.layout.bottom_sheet_appearance, null);
            BottomSheetDialog bsd = new BottomSheetDialog(this);
            viewBs.findViewById(R.id.cancel_btn).setOnClickListener(v -> bsd.dismiss());
            Slider height_slider = viewBs.findViewById(R.id.height_slider);
            Slider weight_slider = viewBs.findViewById(R.id.weight_slider);
            TextView height_txt = viewBs.findViewById(R.id.height_txt);
            TextView weight_txt = viewBs.findViewById(R.id.weight_txt);

            //initialize bs
            if (Globals.isValidText(height)) {
                height_slider.setValue(Float.parseFloat(height));
                height_txt.setText(getString(R.string.editprofile_act_height) + height);
            }
            if (Globals.isValidText(weight)) {
                weight_slider.setValue(Float.parseFloat(weight));
                weight_txt.setText(getString(R.string.editprofile_act_weight) + weight);
            }

            //slider listeners
            height_slider.addOnChangeListener((slider, value, fromUser) -> updateHeightLabel(height_txt, slider, value, fromUser));
            weight_slider.addOnChangeListener((slider, value, fromUser) -> updateWeightLabel(weight_txt, slider, value, fromUser));

            //buttons
            viewBs.findViewById(R.id.confirm_btn).setOnClickListener(v -> confirmAppearance(height_slider, weight_slider, bsd, v));

            bsd.setContentView(viewBs);
            bsd.show();
        }
    }

    /**
     * Height must be 90 to 220 cm and weight 30 to 150 kg, both inclusive. Height is checked
     * first, so 85 cm with 40 kg shows only the height message.
     */
    private boolean isValidAppearance(int cm, int kg) {
        if (cm < 90 | cm > 220) {
            CommonUtils.showEditProfileToast(this, R.string.editprofile_act_correct_height, this, 1);
            return false;
        }
        if (kg < 30 | kg > 150) {
            CommonUtils.showEditProfileToast(this, R.string.editprofile_act_correct_weight, this, 1);
            return false;
        }
        return true;
    }

    /**
     * Both slider values are truncated to whole numbers and sent as strings in Complete's last two
     * positions.
     */
    private void confirmAppearance(Slider heightSlider, Slider weightSlider, BottomSheetDialog bsd, View v) {
        int cm = (int) heightSlider.getValue();
        int kg = (int) weightSlider.getValue();
        if (isValidAppearance(cm, kg)) {
            Complete(null, null, null, null, null, null, null, String.valueOf(cm), String.valueOf(kg));
            bsd.dismiss();
        }
    }

    /**
     * Same label update as updateAgeLabel, but with the height prefix.
     */
    private void updateHeightLabel(TextView txtView, Slider slider, float value, boolean fromUser) {
        txtView.setText(getString(R.string.editprofile_act_height) + (int) value);
    }

    private void updateWeightLabel(TextView txtView, Slider slider, float value, boolean fromUser) {
        txtView.setText(getString(R.string.editprofile_act_weight) + (int) value);
    }

    /**
     * Splits the text on single spaces and compares each piece exactly, case included, with every
     * entry of the forbidden_words array. The first match shows a toast naming the word and
     * returns false. A forbidden word joined to punctuation, or in different case, is a different
     * piece and does not match.
     */
    private boolean isMojaz(String data) {
        for (String text : data.split(" "))
            for (String bad : this.getResources().getStringArray(R.array.forbidden_words)) {
                if (text.equals(bad)) {
                    Toast.makeText(this, this.getString(R.string.editprofile_act_not_allowed_use) + bad, Toast.LENGTH_LONG).show();
                    return false;
                }
            }
        return true;
    }

    /**
     * Ignored until a load has parsed. A slot index below the image count means the slot holds an
     * image. Any higher index starts a new upload through the permission check.
     */
    private void handleGalleryImageClick(int itemNum, View view) {
        if (isLoadedData) {
            if (itemNum < fullImgs.length)
                showChooseDialog(itemNum);
            else {

                // When permission is missing, the request's answer arrives in
                // onRequestPermissionsResult, which calls pickImage on a grant.
                if (isAllowedPermission())
                    pickImage();
                else
                    requestPermission();
            }
        }
    }

    /**
     * The rows come from R.array.choose, and handleChooseItem receives the tapped row together
     * with this slot.
     */
    private void showChooseDialog(int itemNum) {
        AlertDialog.Builder builder = new AlertDialog.Builder(EditProfileActivity.this);
        builder.setItems(R.array.choose, (dialogInterface, row) -> handleChooseItem(itemNum, dialogInterface, row));
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Handles only the ACTION_PICK path used below API 33. The picked image is cropped into a
     * fixed cache file that each crop overwrites, and uCrop reports back through onActivityResult
     * with UCrop.REQUEST_CROP.
     */
    private void processGalleryResult(ActivityResult result) {
        if (result.getResultCode() == RESULT_OK) {
            UCrop.Options options = new UCrop.Options();
            options.setActiveControlsWidgetColor(getResources().getColor(R.color.colorPrimary));
            if (result.getData() != null) {
                Uri uri = result.getData().getData();
                if (uri != null)
                    UCrop.of(uri, Uri.fromFile(new File(getCacheDir(), "myImageForUploadInBlueChat.jpg")))
                            .withOptions(options)
                            .start(this);
            }
        }
    }

    /**
     * Request code 125 must match the check in onRequestPermissionsResult. From API 34 it asks for
     * full and user-selected media access, on API 33 for READ_MEDIA_IMAGES, and below that for
     * READ_EXTERNAL_STORAGE.
     */
    private void requestPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE)
            ActivityCompat.requestPermissions(EditProfileActivity.this, new String[]{Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED}, 125);
        else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.TIRAMISU)
            ActivityCompat.requestPermissions(EditProfileActivity.this, new String[]{Manifest.permission.READ_MEDIA_IMAGES}, 125);
        else
            ActivityCompat.requestPermissions(EditProfileActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 125);
    }

    /**
     * From API 34 either grant is enough, so partial, user-selected access also counts as allowed.
     */
    private boolean isAllowedPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE)
            return (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_MEDIA_IMAGES) == PackageManager.PERMISSION_GRANTED)
                    | (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED) == PackageManager.PERMISSION_GRANTED);
        else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.TIRAMISU)
            return ContextCompat.checkSelfPermission(this, Manifest.permission.READ_MEDIA_IMAGES) == PackageManager.PERMISSION_GRANTED;
        else
            return ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty grantResults array, as when the request is interrupted, is ignored. Length 1
        // and length 2 match the arrays requestPermission sends, and with two results either grant
        // starts the pick.
        if (requestCode == 125 && grantResults.length > 0) {
            if (grantResults.length == 1) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) pickImage();
            } else if (grantResults.length == 2)
                if ((grantResults[0] == PackageManager.PERMISSION_GRANTED) | (grantResults[1] == PackageManager.PERMISSION_GRANTED))
                    pickImage();
        }
    }

    /**
     * API 33 uses the system photo picker, delivered to processPickedUri. Older versions use
     * ACTION_PICK on the external images collection, delivered to processGalleryResult.
     */
    private void pickImage() {
        if (Build.VERSION.SDK_INT >= 33)
            pickMediaImage.launch(new PickVisualMediaRequest.Builder().setMediaType(ActivityResultContracts.PickVisualMedia.ImageOnly.INSTANCE).build());
        else {
            Intent pickPictureIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            mGetContent.launch(pickPictureIntent);
        }
    }

    /**
     * The picker gives null when the user cancels, and then nothing happens. Otherwise the image
     * is cropped into the same cache file as the ACTION_PICK path.
     */
    private void processPickedUri(Uri uri) {
        if (uri != null) {
            UCrop.Options options = new UCrop.Options();
            options.setActiveControlsWidgetColor(getResources().getColor(R.color.colorPrimary));
            UCrop.of(uri, Uri.fromFile(new File(getCacheDir(), "myImageForUploadInBlueChat.jpg")))
                    .withOptions(options)
                    .start(this);
        }
    }

    /**
     * Both pick paths end here through uCrop. The cropped file is decoded, rotated to match its
     * EXIF orientation, and uploaded. A FileNotFoundException while opening it is swallowed with
     * no message.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == UCrop.REQUEST_CROP) {
            if (data != null) {
                final Uri resultUri = UCrop.getOutput(data);
                Bitmap selectedImageBitmap;
                try {
                    selectedImageBitmap = BitmapFactory.decodeStream(resultUri != null ? getContentResolver().openInputStream(resultUri) : null);
                    // getPath gives ExifInterface a file path. For the crop output that path comes
                    // from the Uri itself.
                    selectedImageBitmap = GetOriginalRotatedBitMap(selectedImageBitmap, getPath(resultUri));
                    Upload(selectedImageBitmap);
                } catch (FileNotFoundException ignored) {
                }
            } else CommonUtils.showEditProfileToast(this, R.string.editprofile_act_err_try, this, 1);
        } else if (resultCode == UCrop.RESULT_ERROR)
            CommonUtils.showEditProfileToast(this, R.string.editprofile_act_err_try, this, 1);
    }

    /**
     * Reads the EXIF orientation from the file at this path. Only the plain 90, 180 and 270 degree
     * rotations are applied. Mirrored, transposed, normal or undefined values, and any
     * IOException, return the bitmap unchanged.
     */
    private Bitmap GetOriginalRotatedBitMap(Bitmap selectedImageBitmap, String decodableImageData) {
        try {
            ExifInterface ei = new ExifInterface(decodableImageData);
            int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);

            switch (orientation) {

                case ExifInterface.ORIENTATION_ROTATE_90:
                    selectedImageBitmap = rotateImage(selectedImageBitmap, 90);
                    break;

                case ExifInterface.ORIENTATION_ROTATE_180:
                    selectedImageBitmap = rotateImage(selectedImageBitmap, 180);
                    break;

                case ExifInterface.ORIENTATION_ROTATE_270:
                    selectedImageBitmap = rotateImage(selectedImageBitmap, 270);
                    break;

            }
        } catch (IOException ignored) {
        }
        return selectedImageBitmap;
    }

    /**
     * Builds a new bitmap through a rotation matrix with filtering on. For 90 and 270 degrees the
     * sides swap, so 400x300 becomes 300x400.
     */
    private Bitmap rotateImage(Bitmap source, float angle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

    /**
     * Falls back to the Uri's own path when the media store has no row for it, as for the crop
     * output, a plain file. ExifInterface(String) rejects null with a NullPointerException, which
     * the caller's IOException catch would not absorb.
     */
    private String getPath(Uri uri) {
        // Reads the MediaStore DATA column from the first row, if any, and closes the cursor
        // before the fallback below.
        String result = null;
        String[] proj = {MediaStore.Images.Media.DATA};
        Cursor cursor = getContentResolver().query(uri, proj, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                int column_index = cursor.getColumnIndexOrThrow(proj[0]);
                result = cursor.getString(column_index);
            }
            cursor.close();
        }
        if (result == null) result = uri.getPath();
        return result;
    }

    /**
     * Compresses at JPEG quality 100 and Base64-encodes the result, shrinking the bitmap while the
     * output is too large.
     */
    public final String getStringImageFromBitmap(Bitmap bitmap) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
        byte[] bytes = stream.toByteArray();
        // scale the image down until the JPEG fits in 1 MB
        while (bytes.length / 1024 > 1024) {
            ByteArrayOutputStream scaledStream = new ByteArrayOutputStream();
            // Each pass keeps 90% of each side, about 81% of the pixels, truncated to whole
            // pixels: 4000x3000 becomes 3600x2700, then 3240x2430.
            bitmap = Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() * 0.9), (int) (bitmap.getHeight() * 0.9), true);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, scaledStream);
            bytes = scaledStream.toByteArray();
        }
        return Base64.encodeToString(bytes, Base64.DEFAULT);
    }

    /**
     * Shows a modal, non-cancelable progress dialog that only the success or error callback
     * dismisses. The request allows 100 seconds with no retries, against 10 seconds for the other
     * requests.
     */
    private void Upload(Bitmap bitmap) {
        ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.editprofile_act_uploading_img));
        progressDialog.setCancelable(false);
        progressDialog.show();
        stringRequestUpload = new PhotoOrUnblockRequest(this, response -> processUploadResponse(progressDialog, response), error -> processUploadError(progressDialog, error), bitmap, 2);
        stringRequestUpload.setRetryPolicy(new DefaultRetryPolicy(100 * 1000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // The tag must equal the string passed to requestQueue.cancelAll in onDestroy. Complete, Load and
        // RemoveImage use the same tag.
        stringRequestUpload.setTag("EditProfileActivity");
        requestQueue.add(stringRequestUpload);
    }

    /**
     * Any network or server error only closes the dialog and shows a generic connection message.
     * There is no reload, so the gallery keeps its current state.
     */
    private void processUploadError(ProgressDialog pd, VolleyError volleyError) {
        pd.dismiss();
        Toast.makeText(this, getString(R.string.editprofile_act_connect_error), Toast.LENGTH_LONG).show();
    }

    /**
     * The server's "stnum" picks the string resource named srvrmsg_num_ plus that number, so stnum
     * 5 reads srvrmsg_num_5. Every stnum the server sends needs a matching resource.
     */
    private void processUploadResponse(ProgressDialog pd, String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            boolean status = jsonObject.getBoolean("status");
            int stnum = jsonObject.getInt("stnum");
            String msg = getString(getResources().getIdentifier("srvrmsg_num_" + stnum, "string", getPackageName()));
            // "allowed" false clears the stored user name and starts LoginActivity in a cleared
            // task. The lines below still run, so the message still shows and Load is still sent.
            if (!jsonObject.getBoolean("allowed")) {
                Globals.setMyUserName(this, null);
                Intent i = new Intent(getApplicationContext(), LoginActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
            }
            if (status) {
                Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
                pd.dismiss();
            } else {
                pd.dismiss();
                Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
            }
            // Reloads whether or not the upload succeeded, so the gallery matches the server's
            // current list.
            Load();
        } catch (JSONException e) {
            // A reply that is not the expected JSON closes the dialog and shows a retry message.
            // There is no reload.
            pd.dismiss();
            Toast.makeText(this, getString(R.string.editprofile_act_err_try), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Takes all nine editable fields in one fixed order. Each confirm method fills only its own
     * section and passes null for the rest. The user name is read from Globals when the request is
     * built.
     */
    private void Complete(String name, String gender, String age, String city, String work, String education, String about, String cm, String kg) {
        String username = Globals.getMyUserName(this);
        stringRequestComplete = new EditProfileRequest(response -> processCompleteResponse(response), error -> processCompleteError(error), username, name, gender, age, city, work, education, about, cm, kg);
        stringRequestComplete.setRetryPolicy(new DefaultRetryPolicy(10000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        stringRequestComplete.setTag("EditProfileActivity");
        requestQueue.add(stringRequestComplete);
    }

    /**
     * Same parsing and "allowed" handling as processUploadResponse. The server message shows
     * whatever the status, and then Load refreshes every section from the server.
     */
    private void processCompleteResponse(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            boolean status = jsonObject.getBoolean("status");
            int stnum = jsonObject.getInt("stnum");
            String msg = getString(getResources().getIdentifier("srvrmsg_num_" + stnum, "string", getPackageName()));
            if (!jsonObject.getBoolean("allowed")) {
                Globals.setMyUserName(this, null);
                Intent i = new Intent(getApplicationContext(), LoginActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
            }
            if (status)
                Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
            else
                Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
            Load();
        } catch (JSONException e) {
            CommonUtils.showEditProfileToast(this, R.string.editprofile_act_error_try, this, 1);
        }
    }

    /**
     * A failed edit leaves the old values on screen and the sheet already dismissed, so the user
     * has to reopen it to try again.
     */
    private void processCompleteError(VolleyError volleyError) {
        CommonUtils.showEditProfileToast(this, R.string.editprofile_act_error_try, this, 1);
    }

    /**
     * Clears the gate before sending, so sections and slots ignore taps until the response is
     * parsed. If the request fails, the gate stays closed.
     */
    private void Load() {
        isLoadedData = false;
        String username = Globals.getMyUserName(this);
        stringRequestLoad = new BasicInfoRequest(response -> processLoadResponse(response), error -> processLoadError(error), username);
        stringRequestLoad.setRetryPolicy(new DefaultRetryPolicy(10000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        stringRequestLoad.setTag("EditProfileActivity");
        requestQueue.add(stringRequestLoad);
    }

    /**
     * Reads every field before the "allowed" check, and the views are updated even when the user
     * is sent to login. A missing key throws JSONException, which leaves the previously shown
     * values and the closed gate.
     */
    private void processLoadResponse(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            JSONArray jArray = jsonObject.getJSONArray("gallery");
            // A new array replaces the old one, sized to the server's gallery, so a removal
            // shrinks it and frees the last slot for a new pick.
            fullImgs = new String[jArray.length()];
            for (int i = 0; i < fullImgs.length; i++)
                fullImgs[i] = Globals.getImageLink(this) + jArray.getString(i);
            JSONArray verifiedArray = jsonObject.getJSONArray("gverified");
            name = jsonObject.getString("name");
            gender = jsonObject.getString("gender");
            age = jsonObject.getString("age");
            city = jsonObject.getString("city");
            work = jsonObject.getString("work");
            education = jsonObject.getString("education");
            about = jsonObject.getString("about");
            height = jsonObject.getString("height");
            weight = jsonObject.getString("weight");
            mobile = jsonObject.getString("mobile");
            if (!jsonObject.getBoolean("allowed")) {
                Globals.setMyUserName(this, null);
                Intent i = new Intent(getApplicationContext(), LoginActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
            }
            //personal
            String genderText = "";
            // Only "m" and "f" get a label. Otherwise genderText stays "" and takes part in the
            // check below together with name, age and city.
            if (gender.equals("m")) genderText = getString(R.string.editprofile_act_male);
            else if (gender.equals("f")) genderText = getString(R.string.editprofile_act_female);
            if (Globals.isValidText(name) && Globals.isValidText(age) && Globals.isValidText(genderText) && Globals.isValidText(city)) {
                // Joins the four values with " | ", with no space between the gender label and the
                // age. If any check fails, the section shows a prompt in the accent color.
                personal_tv.setText(name + " | " + genderText + age + " | " + city);
                personal_tv.setTextColor(getResources().getColor(R.color.grayWhiteColor));
            } else {
                personal_tv.setText(getString(R.string.editprofile_act_complete_info));
                personal_tv.setTextColor(getResources().getColor(R.color.colorAccent));
            }
            //work
            if (Globals.isValidText(work)) {
                work_tv.setText(work);
                work_tv.setTextColor(getResources().getColor(R.color.grayWhiteColor));
            } else {
                work_tv.setText(getString(R.string.editprofile_act_write_work));
                work_tv.setTextColor(getResources().getColor(R.color.colorAccent));
            }
            //education
            if (Globals.isValidText(education)) {
                education_tv.setText(education);
                education_tv.setTextColor(getResources().getColor(R.color.grayWhiteColor));
            } else {
                education_tv.setText(getString(R.string.editprofile_act_write_education));
                education_tv.setTextColor(getResources().getColor(R.color.colorAccent));
            }
            //about
            if (Globals.isValidText(about)) {
                about_tv.setText(about);
                about_tv.setTextColor(getResources().getColor(R.color.grayWhiteColor));
            } else {
                about_tv.setText(getString(R.string.editprofile_act_write_interests));
                about_tv.setTextColor(getResources().getColor(R.color.colorAccent));
            }
            //appearance
            String appText = "";
            // Height comes first with its cm unit, and weight is appended after three spaces. With
            // neither value, appText stays "" and the appearance prompt is shown.
            if (Globals.isValidText(height)) appText = getString(R.string.editprofile_act_height) + height + " " + getString(R.string.editprofile_act_cm);
            if (Globals.isValidText(weight)) appText += "   " + getString(R.string.editprofile_act_weight) + " " + weight + getString(R.string.editprofile_act_kg);
            if (Globals.isValidText(appText)) {
                appearance_tv.setText(appText);
                appearance_tv.setTextColor(getResources().getColor(R.color.grayWhiteColor));
            } else {
                appearance_tv.setText(getString(R.string.editprofile_act_enter_appereance));
                appearance_tv.setTextColor(getResources().getColor(R.color.colorAccent));
            }
            //mobile number
            mobile_tv.setText(mobile);

            //gallery and verified status
            for (int j = 0; j < 6; j++) {
                if (j == 0)
                    gallery_image[j].setImageResource(R.drawable.add_preview_img);
                else gallery_image[j].setImageResource(R.drawable.add_preview_img);
                gallery_verify_tv[j].setVisibility(View.GONE);
            }
            // Glide loads image j into slot j. The "gverified" entry at the same index decides
            // whether the slot's badge shows, so that array must be at least as long as "gallery".
            for (int j = 0; j < jArray.length(); j++) {
                Glide.with(this).load(Globals.getImageLink(this) + jArray.getString(j)).centerCrop().into(gallery_image[j]);
                if (!verifiedArray.getBoolean(j))
                    gallery_verify_tv[j].setVisibility(View.VISIBLE);
            }
            // Set only after every view has been updated, which opens the sheets and gallery taps.
            isLoadedData = true;
        } catch (JSONException e) {
            CommonUtils.showEditProfileToast(this, R.string.editprofile_act_error_try, this, 1);
        }
    }

    private void processLoadError(VolleyError volleyError) {
        CommonUtils.showEditProfileToast(this, R.string.editprofile_act_error_try, this, 1);
    }

    /**
     * Sends the bare file name, not the full URL. It uses the same 10-second, no-retry policy and
     * the same tag as the other short requests.
     */
    private void RemoveImage(String filename) {
        String username = Globals.getMyUserName(this);
        stringRequestRemoveImage = new PhotoOrUnblockRequest(response -> processRemoveImageResponse(response), error -> processRemoveImageError(error), username, filename);
        stringRequestRemoveImage.setRetryPolicy(new DefaultRetryPolicy(10000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        stringRequestRemoveImage.setTag("EditProfileActivity");
        requestQueue.add(stringRequestRemoveImage);
    }

    /**
     * Unlike the other handlers it reads no "status" field. It shows the server message for
     * "stnum", applies the same "allowed" handling, then reloads.
     */
    private void processRemoveImageResponse(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            int stnum = jsonObject.getInt("stnum");
            String msg = getString(getResources().getIdentifier("srvrmsg_num_" + stnum, "string", getPackageName()));
            if (!jsonObject.getBoolean("allowed")) {
                Globals.setMyUserName(this, null);
                Intent i = new Intent(getApplicationContext(), LoginActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
            }
            Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
            Load();
        } catch (JSONException e) {
            CommonUtils.showEditProfileToast(this, R.string.editprofile_act_error_try, this, 1);
        }
    }

    private void processRemoveImageError(VolleyError volleyError) {
        CommonUtils.showEditProfileToast(this, R.string.editprofile_act_error_try, this, 1);
    }

    /**
     * slot is the gallery slot index. row is the row picked in the dialog: 0 opens the viewer,
     * and any other row removes the image.
     */
    private void handleChooseItem(int slot, DialogInterface dialogInterface, int row) {
        if (row == 0) {
            // GalleryFragment receives the tapped slot and every full URL. It is added to the back
            // stack under "bck", so back or the close button pops it before leaving the activity.
            Bundle bundle = new Bundle();
            bundle.putInt("item", slot);
            bundle.putStringArray("img_array", fullImgs);
            getSupportFragmentManager().beginTransaction().setReorderingAllowed(true).replace(R.id.fragment_gallery_host, GalleryFragment.class, bundle).addToBackStack("bck").commit();
        } else {
            // Takes the last "/" segment of the stored URL, so "x/y/z.jpg" sends "z.jpg" for
            // removal.
            String[] strs = fullImgs[slot].split("/");
            RemoveImage(strs[strs.length - 1]);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (requestQueue != null)
            requestQueue.cancelAll("EditProfileActivity");
        if (stringRequestComplete != null)
            stringRequestComplete.cancel();
        if (stringRequestLoad != null)
            stringRequestLoad.cancel();
        if (stringRequestRemoveImage != null)
            stringRequestRemoveImage.cancel();
        if (stringRequestUpload != null)
            stringRequestUpload.cancel();
    }
}
