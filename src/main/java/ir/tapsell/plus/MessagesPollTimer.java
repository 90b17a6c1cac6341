/*
 * Calls MainActivity.GetMsgslikes on each tick of a repeating countdown.
 */
package ir.tapsell.plus;

import android.os.CountDownTimer;

import com.bradetro.chat.MainActivity;

/** The main screen's poll for new messages and likes: asks every 10 s and starts over when it runs out. */
public final class MessagesPollTimer extends CountDownTimer {
    public final MainActivity activity;

    public MessagesPollTimer(MainActivity activity) {
        // A 60 s round with a tick about every 10 s, the first one at start.
        super(60000, 10000);
        this.activity = activity;
    }

    @Override
    public final void onTick(long millisUntilFinished) {
        activity.GetMsgslikes();
    }

    @Override
    public final void onFinish() {
        // Restarting in onFinish makes the poll repeat until cancel is called.
        start();
    }
}
