/*
 * Runs when the search filter dialog's save button is tapped. Gender and ages go through
 * DiscoverFilterSaver's shared helper, city and photo are written straight to the SNetworkPrefs
 * store, and the status goes through Globals. Only after all of that is the dialog dismissed.
 */
package ir.tapsell.plus;

import android.app.Dialog;
import android.view.View;
import android.widget.RadioButton;

import androidx.fragment.app.FragmentActivity;

import com.bradetro.chat.Globals;
import com.google.android.material.slider.RangeSlider;

/**
 * Saves the search filter and closes the dialog, which reloads: city null (any) or "1" (my city),
 * gender, status null (any), "online" or "offline", photo null (any) or "1" (with a photo), ages.
 */
public final class SearchFilterSaver implements View.OnClickListener {
    public final RadioButton anyCity;
    public final FragmentActivity activity;
    public final RadioButton anyGender;
    public final RadioButton male;
    public final RadioButton anyStatus;
    public final RadioButton online;
    public final RadioButton anyPhoto;
    public final RangeSlider ageSlider;
    public final Dialog dialog;

    public SearchFilterSaver(RadioButton anyCity, FragmentActivity activity, RadioButton anyGender, RadioButton male, RadioButton anyStatus, RadioButton online, RadioButton anyPhoto, RangeSlider ageSlider, Dialog dialog) {
        this.anyCity = anyCity;
        this.activity = activity;
        this.anyGender = anyGender;
        this.male = male;
        this.anyStatus = anyStatus;
        this.online = online;
        this.anyPhoto = anyPhoto;
        this.ageSlider = ageSlider;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        DiscoverFilterSaver.saveGenderAndAges(activity, anyGender, male, ageSlider);
        // apply writes to disk in the background, but the in-memory values change at once, so
        // reads right after the dismissal already see the new city and photo choices.
        activity.getSharedPreferences("SNetworkPrefs", 0).edit()
                .putString("SrchDfltCity", anyCity.isChecked() ? null : "1")
                .putString("SrchDfltProf", anyPhoto.isChecked() ? null : "1")
                .apply();
        // Status is three-way: when anyStatus is unchecked, the online button decides, so any
        // other checked button counts as offline.
        Globals.setSearchDefaultFilter(activity, anyStatus.isChecked() ? null : online.isChecked() ? "online" : "offline");
        // Dismissing last means every value is stored before the dialog goes away.
        dialog.dismiss();
    }
}
