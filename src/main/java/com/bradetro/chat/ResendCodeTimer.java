/*
 * Counts down two minutes and writes the remaining time onto LoginFragment2's resend_code_btn;
 * when the time is up it enables the button and restores its plain label. The button must exist
 * before start() is called.
 */
package com.bradetro.chat;

import android.os.CountDownTimer;

public final class ResendCodeTimer extends CountDownTimer {
	public final LoginFragment2 fragment;

	public ResendCodeTimer(LoginFragment2 fragment) {
		// Ticks every 100 ms, so the label is rewritten about ten times for each displayed second.
		super(120000, 100);
		this.fragment = fragment;
	}

	@Override
	public final void onTick(long millisUntilFinished) {
		long seconds;
		String timeString;

        seconds = millisUntilFinished / 1000;
        // For example, 119950 ms left gives 119 s, shown as "1:59"; 65 s shows as "1:05".
        timeString = String.valueOf(seconds / 60) + ":" + (seconds % 60 < 10 ? "0" : "") + String.valueOf(seconds % 60);

		fragment.resend_code_btn.setText(fragment.getString(R.string.receivecodeagainbysms) + ": " + timeString);
	}

	@Override
	public final void onFinish() {
		fragment.resend_code_btn.setEnabled(true);
		fragment.resend_code_btn.setText(fragment.getString(R.string.receivecodeagainbysms));
	}
}
