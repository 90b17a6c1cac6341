/*
 * Wraps a required root view with a LayoutHelper built from that view's context; the edge helpers
 * and callback stay null until assigned.
 */
package ir.tapsell.plus;

import android.view.View;

public final class ViewHelper {
    public EdgeHelper endHelper;
    public HelperCallback callback;
    public EdgeHelper startHelper;
    public final LayoutHelper layoutHelper;
    public final View rootView;

    public ViewHelper(View view) {
        if (view == null) {
            throw new IllegalArgumentException("The root View can't be null");
        }
        this.rootView = view;
        this.layoutHelper = new LayoutHelper(view.getContext());
    }
}
