package com.yarolegovich.discretescrollview.transform;

import android.view.View;

/**
 * Stand-in for discrete-scrollview's item transformer (see DiscreteScrollView): position is the item's
 * distance from the centre in item widths, from -1 (one item to the left or more) to 1, 0 at the centre.
 */
public interface DiscreteScrollItemTransformer {
    void transformItem(View item, float position);
}
