/*
 * Holds two typefaces read from app assets by load, in static fields reached through the single
 * instance. The getters return null until load succeeds. If the first asset fails, the second is
 * never tried and the error is only logged.
 */
package app.init;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;

import kotlin.jvm.internal.Intrinsics;

public final class Fonts {
    private static Typeface accidentalTypeface;
    private static Typeface timeSignatureTypeface;

    public static final Fonts instance = new Fonts();

    private Fonts() {
    }

    public final Typeface getAccidentalTypeface() {
        return accidentalTypeface;
    }

    public final Typeface getTimeSignatureTypeface() {
        return timeSignatureTypeface;
    }


    public final void load(Context ctx) {
        Intrinsics.checkParameterIsNotNull(ctx, "ctx");
        try {
            accidentalTypeface = Typeface.createFromAsset(ctx.getAssets(), "fonts/bach_cust_acc.ttf");

            timeSignatureTypeface = Typeface.createFromAsset(ctx.getAssets(), "fonts/bach_ts.ttf");
        } catch (Exception e) {
            Log.e("BachFonts", "Could not get typeface - " + e.getMessage());
        }

    }
}
