/*
 * Long-click listener that passes the view to b2.a and returns its result as the consumed flag.
 */
package ir.tapsell.plus;

import android.view.View;

import com.adivery.sdk.b2;

public final class LongClickListener implements View.OnLongClickListener {
    @Override // android.view.View.OnLongClickListener
    public final boolean onLongClick(View view) {
        return b2.a(view);
    }
}
