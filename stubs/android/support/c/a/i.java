// Stand-in for the support library's VectorDrawableCompat (obfuscated name android.support.c.a.i): wraps
// the drawable the framework inflates (the framework reads <vector> itself).
package android.support.c.a;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableWrapper;

public class i extends DrawableWrapper {

    private i(Drawable drawable) {
        super(drawable);
    }

    /** create(res, resId, theme); theme may be null */
    public static i a(Resources res, int resId, Resources.Theme theme) {
        return new i(res.getDrawable(resId, theme));
    }
}
