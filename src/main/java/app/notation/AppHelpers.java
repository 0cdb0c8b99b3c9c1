/*
 * Static helpers reached through the Companion instance: getString resolves an Android string
 * resource through the application context held by App, and nearlyEquals compares two floats
 * within a tolerance.
 */
package app.notation;

import ch.belleren.sevenmetronome.utils.App;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

abstract public class AppHelpers {

    static public final Helpers Companion = new Helpers(null);

    static public final class Helpers {
        private Helpers() {
        }

        public Helpers(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * A null result from getString(id) raises an exception here instead of being returned, so
         * callers always receive a non-null String.
         */
        public final String getString(int id) {
            String string = App.Companion.getAppContext().getString(id);
            Intrinsics.checkNotNullExpressionValue(string,
                    "App.appContext.getString(id)");
            return string;
        }

        // Compares two floats with a fixed tolerance of 0.0005.
        public final boolean nearlyEquals(float a, float b) {
            // Both bounds are inclusive and computed in float arithmetic: with b = 1.0, a = 1.0004
            // passes and a = 1.001 fails.
            return a >= b - .0005f && a <= b + .0005f;
        }
    }
}
