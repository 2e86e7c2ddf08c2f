/*
 * Holds a color as blue, green and red parts scaled to 0–1, built from 0–255 ints, from raw floats
 * or from a color string. It converts back to a packed int or a six-digit hex string.
 */
package com.melvebex.videomatic.effects;

public class Color {
    public float blue;
    public float green;
    public float red;

    public Color() {

    }

    public Color(int b, int g, int r) {
        blue = (float) b / 255;
        green = (float) g / 255;
        red = (float) r / 255;
    }

    public Color(float b, float g, float r) {
        blue = b;
        green = g;
        red = r;
    }

    public Color(String colorString) {
        int color = android.graphics.Color.parseColor(colorString);
        // parseColor yields an ARGB int: blue is the low byte, green the next and red the third,
        // and alpha is dropped.
        blue = (float) (0x000000FF & color) / 255;
        green = (float) ((0x0000FF00 & color) >> 8) / 255;
        red = (float) ((0x00FF0000 & color) >> 16) / 255;
    }

    public String hex() {
        return String.format("#%06X", 0xFFFFFF & rgb());
    }

    public int rgb() {
        // Scaling back truncates, so 0.5 becomes 127.
        return android.graphics.Color.rgb((int) (red * 255), (int) (green * 255), (int) (blue * 255));
    }
}
