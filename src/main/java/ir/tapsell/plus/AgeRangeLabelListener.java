/*
 * Rewrites an age label every time a range slider's thumbs move, using the localized age-range
 * title.
 */
package ir.tapsell.plus;

import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.bradetro.chat.R;
import com.google.android.material.slider.RangeSlider;

import java.util.List;

/** Writes an age range slider's values into its label as "<title> max - min" (kinds 0 and 2). */
public final class AgeRangeLabelListener implements RangeSlider.OnChangeListener {
    public final FragmentActivity activity;
    public final TextView label;
    public final int kind;

    public AgeRangeLabelListener(FragmentActivity activity, TextView label, int kind) {
        this.activity = activity;
        this.label = label;
        this.kind = kind;
    }

    @Override
    public final void onValueChange(@NonNull RangeSlider slider, float value, boolean fromUser) {
        // Reads both thumbs from the slider rather than the one changed value, so the label always
        // shows the whole range; intValue truncates. For example, thumbs at 20.0 and 35.6 show
        // "<title> 35 - 20". A slider with one thumb makes get(1) throw.
        List<Float> values = slider.getValues();
        label.setText(activity.getString(R.string.globals_age_range) + " " + values.get(1).intValue() + " - " + values.get(0).intValue());
    }
}
