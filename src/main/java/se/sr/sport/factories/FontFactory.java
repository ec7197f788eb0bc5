/*
 * Loads Roboto typefaces from the app's asset folder. Every call builds a new Typeface from the
 * font file and keeps no cache.
 */
package se.sr.sport.factories;

import android.content.Context;
import android.graphics.Typeface;

public class FontFactory {

    public static Typeface getRobotoRegularFont(Context c) {
        return getFont(c, "fonts/Roboto-Regular.ttf");
    }

    public static Typeface getRobotoBoldFont(Context c) {
        return getFont(c, "fonts/Roboto-Bold.ttf");
    }

    private static Typeface getFont(Context c, String fontFile) {
        return Typeface.createFromAsset(c.getAssets(), fontFile);
    }
}
