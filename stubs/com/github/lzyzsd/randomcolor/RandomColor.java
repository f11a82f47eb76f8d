/*
 * Stand-in for the RandomColor library (com.github.lzyzsd.randomcolor), which no reachable registry
 * serves: only randomColor(), a random bright opaque colour.
 */
package com.github.lzyzsd.randomcolor;

import android.graphics.Color;

import java.util.Random;

public class RandomColor {
    private final Random random = new Random();

    public int randomColor() {
        float[] hsv = {random.nextFloat() * 360f, 0.5f + random.nextFloat() * 0.5f, 0.7f + random.nextFloat() * 0.3f};
        return Color.HSVToColor(hsv);
    }
}
