// Stand-in for the support library's ContextCompat (obfuscated name android.support.v4.b.a_2): hands on
// to the real android.support.v4.content.ContextCompat from support-compat.
package android.support.v4.b;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

public class a_2 {

    /** getDrawable */
    public static Drawable a(Context context, int id) {
        return ContextCompat.getDrawable(context, id);
    }

    /** getColor */
    public static int c(Context context, int id) {
        return ContextCompat.getColor(context, id);
    }
}
