/*
 * Listens for the SMS Retriever broadcast. When it carries a successful status, the receiver pulls
 * the first standalone five-digit number from the message and hands it to the login screen's code
 * field. The target must be a LoginActivity whose fragment2 is in place when the message arrives.
 */
package ir.tapsell.plus;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.bradetro.chat.LoginActivity;
import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Fills the sign-in code from the text message that the SMS retriever hands over. */
public final class SmsCodeReceiver extends BroadcastReceiver {
    public final int kind;
    public final Object target;

    public SmsCodeReceiver(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        Bundle extras = intent.getExtras();
        // Other broadcasts, and ones without extras, are ignored.
        if (!SmsRetriever.SMS_RETRIEVED_ACTION.equals(intent.getAction()) || extras == null) {
            return;
        }
        Status status = (Status) extras.get(SmsRetriever.EXTRA_STATUS);
        // A timeout or failed status ends here with nothing filled.
        if (status == null || status.getStatusCode() != CommonStatusCodes.SUCCESS) {
            return;
        }
        // String.valueOf turns a missing message into the text "null", which holds no digits, so
        // nothing matches. The \b anchors keep a digit run inside a longer number from matching;
        // for example, 123456 yields no code.
        Matcher matcher = Pattern.compile("\\b\\d{5}\\b").matcher(String.valueOf(extras.getString(SmsRetriever.EXTRA_SMS_MESSAGE)));
        if (matcher.find()) {
            ((LoginActivity) target).fragment2.AutoFillCodeEdittext(matcher.group());
        }
    }
}
