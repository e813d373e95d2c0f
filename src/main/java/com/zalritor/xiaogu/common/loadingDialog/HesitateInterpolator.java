/*
 * Maps animation progress through two square-root curves mirrored about 0.5.
 */
package com.zalritor.xiaogu.common.loadingDialog;

import android.view.animation.Interpolator;

class HesitateInterpolator implements Interpolator {
    private static double POW = 0.5;

    /*快-慢-快，在中点处停顿*/
    @Override
    public float getInterpolation(float input) {
        // E.g. 0.125 → 0.5·√0.25 = 0.25; 0.875 → 1 − 0.25 = 0.75.
        return input < 0.5f ? (float) Math.pow(input * 2, POW) * 0.5f : -(float) Math.pow((1 - input) * 2, POW) * 0.5f + 1;
    }
}
