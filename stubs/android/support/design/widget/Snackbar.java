// Stand-in for the design library's android.support.design.widget.Snackbar: shows the message as a
// framework Toast (long or short as asked).
package android.support.design.widget;

import android.view.View;
import android.widget.Toast;

public final class Snackbar {
    public static final int LENGTH_INDEFINITE = -2;
    public static final int LENGTH_SHORT = -1;
    public static final int LENGTH_LONG = 0;

    private final Toast toast;

    private Snackbar(Toast toast) {
        this.toast = toast;
    }

    public static Snackbar make(View view, int resId, int duration) {
        // LENGTH_INDEFINITE gives a long toast that goes away on its own, whereas a real Snackbar
        // stays until it is dismissed.
        int toastDuration = duration == LENGTH_SHORT ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG;
        return new Snackbar(Toast.makeText(view.getContext(), resId, toastDuration));
    }

    public void show() {
        toast.show();
    }
}
