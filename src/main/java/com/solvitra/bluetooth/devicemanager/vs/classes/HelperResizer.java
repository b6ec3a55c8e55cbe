/*
 * Sizes views in proportion to the screen: sizes are given for a 1080 pixel wide screen and
 * scaled to the width of this one.
 */
package com.solvitra.bluetooth.devicemanager.vs.classes;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public class HelperResizer {
    public static int width;

    public static void getheightandwidth(Context context) {
        width = context.getResources().getDisplayMetrics().widthPixels;
    }

    public static void setSize(View view, int width_1080, int height_1080) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.width = width * width_1080 / 1080;
        params.height = width * height_1080 / 1080;
        view.setLayoutParams(params);
    }
}
