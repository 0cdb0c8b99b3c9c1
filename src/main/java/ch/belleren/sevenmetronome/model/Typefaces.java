/*
 * Creates two typefaces once, when the class first loads, and shares them as constants; the
 * private constructor stops any instance from being made.
 */
package ch.belleren.sevenmetronome.model;

import android.graphics.Typeface;

/**
 * Process-wide Roboto typefaces for the text views. On Android the system families "sans-serif"
 * and "sans-serif-light" are Roboto Regular and Roboto Light.
 */
public final class Typefaces {
    public static final Typeface robotoRegular = Typeface.create("sans-serif", Typeface.NORMAL);
    public static final Typeface robotoLight = Typeface.create("sans-serif-light", Typeface.NORMAL);

    private Typefaces() {
    }
}
