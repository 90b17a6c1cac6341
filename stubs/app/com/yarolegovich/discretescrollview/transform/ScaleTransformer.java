package com.yarolegovich.discretescrollview.transform;

import android.view.View;

/**
 * Stand-in for discrete-scrollview's ScaleTransformer (see DiscreteScrollView): scales an item about
 * its centre from the maximum scale (1) at the centre down to the minimum scale one item away.
 */
public class ScaleTransformer implements DiscreteScrollItemTransformer {
    private float minScale = 0.8f;
    private float maxMinDiff = 0.2f;

    @Override
    public void transformItem(View item, float position) {
        item.setPivotX(item.getWidth() / 2f);
        item.setPivotY(item.getHeight() / 2f);
        float scale = minScale + maxMinDiff * (1f - Math.abs(position));
        item.setScaleX(scale);
        item.setScaleY(scale);
    }

    /**
     * The library's builder also has setMaxScale and pivot setters; here the maximum scale is
     * always 1 and the pivot is always central.
     */
    public static class Builder {
        private static final float MAX_SCALE = 1f;
        private float minScale = 0.8f;

        public Builder setMinScale(float scale) {
            minScale = scale;
            return this;
        }

        public ScaleTransformer build() {
            ScaleTransformer transformer = new ScaleTransformer();
            transformer.minScale = minScale;
            transformer.maxMinDiff = MAX_SCALE - minScale;
            return transformer;
        }
    }
}
