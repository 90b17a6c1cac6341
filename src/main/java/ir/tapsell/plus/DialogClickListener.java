/*
 * Click listener that forwards a tap to one of six screen handlers chosen by mode. It passes the
 * captured target, a second captured object cast per mode, and the clicked view. Modes 0 and 1
 * pair a fragment with a NumberPicker or a Button, and modes 2 to 4 and the default pair an
 * activity or fragment with a Dialog.
 */
package ir.tapsell.plus;

import android.app.Dialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.NumberPicker;

import com.bradetro.chat.CompleteFragment3;
import com.bradetro.chat.CompleteFragment5;
import com.bradetro.chat.EditInfoActivity;
import com.bradetro.chat.MainActivity;
import com.bradetro.chat.MessagesFragment;
import com.bradetro.chat.ProfileActivity;

public final class DialogClickListener implements View.OnClickListener {
    public final int mode;
    public final Object target;
    /**
     * Typed as KeyEvent.Callback, which both View and Dialog implement, so one field can hold a
     * picker, a button or a dialog.
     */
    public final KeyEvent.Callback view;

    /**
     * Target and view must have the types that the chosen mode casts to, or onClick throws
     * ClassCastException.
     */
    public DialogClickListener(Object target, KeyEvent.Callback view, int mode) {
        this.mode = mode;
        this.target = target;
        this.view = view;
    }

    @Override
    public final void onClick(View view) {
        switch (this.mode) {
            case 0: {
                CompleteFragment3.handleNextClick((CompleteFragment3) this.target, (NumberPicker) this.view, view);
                return;
            }
            case 1: {
                CompleteFragment5.handleConfirmClick((CompleteFragment5) this.target, (Button) this.view, view);
                return;
            }
            case 2: {
                EditInfoActivity.handleLogoutConfirm((EditInfoActivity) this.target, (Dialog) this.view, view);
                return;
            }
            case 3: {
                MainActivity.confirmLocationDialog((MainActivity) this.target, (Dialog) this.view, view);
                return;
            }
            case 4: {
                MessagesFragment.onNeedBuyConfirm((MessagesFragment) this.target, (Dialog) this.view, view);
                return;
            }
            // Any mode other than 0 to 4, including negative values, lands here.
            default: {
                ProfileActivity.dismissAndShowBuy((ProfileActivity) this.target, (Dialog) this.view, view);
                return;
            }
        }
    }
}
