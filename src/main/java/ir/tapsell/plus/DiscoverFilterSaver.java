/*
 * Holds the filter dialog's controls. On the save tap it writes them to the SNetworkPrefs
 * preferences: gender through Globals, the two age thumbs and the distance directly.
 * saveGenderAndAges is static so another dialog with the same controls can reuse the gender and
 * age part; this listener then adds the distance and dismisses the dialog.
 */
package ir.tapsell.plus;

import android.app.Dialog;
import android.view.View;
import android.widget.RadioButton;

import androidx.fragment.app.FragmentActivity;

import com.bradetro.chat.Globals;
import com.google.android.material.slider.RangeSlider;
import com.google.android.material.slider.Slider;

/** Saves the discover filter (gender, age range, distance) and closes the dialog, which reloads. */
public final class DiscoverFilterSaver implements View.OnClickListener {
    public final RadioButton anyGender;
    public final FragmentActivity activity;
    public final RadioButton male;
    public final RangeSlider ageSlider;
    public final Slider distanceSlider;
    public final Dialog dialog;

    public DiscoverFilterSaver(RadioButton anyGender, FragmentActivity activity, RadioButton male, RangeSlider ageSlider, Slider distanceSlider, Dialog dialog) {
        this.anyGender = anyGender;
        this.activity = activity;
        this.male = male;
        this.ageSlider = ageSlider;
        this.distanceSlider = distanceSlider;
        this.dialog = dialog;
    }

    /** Stores the gender ("m", "f" or null for any) and the age range that both filter dialogs share. */
    public static void saveGenderAndAges(FragmentActivity activity, RadioButton anyGender, RadioButton male, RangeSlider ageSlider) {
        // "Any" wins over the other buttons; otherwise male gives "m" and anything else gives "f".
        Globals.setSearchDefaultGender(activity, anyGender.isChecked() ? null : male.isChecked() ? "m" : "f");
        // The raw thumb floats are stored, the first thumb as SrchDfltAge1 and the second as
        // SrchDfltAge2; apply changes the in-memory values at once and writes to disk later.
        activity.getSharedPreferences("SNetworkPrefs", 0).edit()
                .putFloat("SrchDfltAge1", ageSlider.getValues().get(0))
                .putFloat("SrchDfltAge2", ageSlider.getValues().get(1))
                .apply();
    }

    @Override
    public final void onClick(View view) {
        saveGenderAndAges(activity, anyGender, male, ageSlider);
        // The cast truncates the distance, so 12.8 is stored as 12.
        activity.getSharedPreferences("SNetworkPrefs", 0).edit().putInt("SrchDfltDistance", (int) distanceSlider.getValue()).apply();
        // Dismissed only after both edits are applied in memory, so anything that reads the
        // preferences on dismiss sees the new values.
        dialog.dismiss();
    }
}
