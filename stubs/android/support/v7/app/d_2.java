// Stand-in for AppCompat's AlertDialog and its Builder (obfuscated names android.support.v7.app.d_2 and
// d_2.a_2): the builder hands on to the framework android.app.AlertDialog.Builder and d_2 wraps the
// framework dialog it creates.
package android.support.v7.app;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.widget.Button;

public class d_2 {
    private final android.app.AlertDialog dialog;

    d_2(android.app.AlertDialog dialog) {
        this.dialog = dialog;
    }

    /** getButton, e.g. DialogInterface.BUTTON_POSITIVE; null until the dialog has been shown. */
    public Button a(int whichButton) {
        return dialog.getButton(whichButton);
    }

    public void setOnShowListener(DialogInterface.OnShowListener listener) {
        dialog.setOnShowListener(listener);
    }

    public void show() {
        dialog.show();
    }

    public static class a_2 {
        private final android.app.AlertDialog.Builder builder;

        public a_2(Context context) {
            builder = new android.app.AlertDialog.Builder(context);
        }

        /** setTitle */
        public a_2 a(int titleId) {
            builder.setTitle(titleId);
            return this;
        }

        /** setTitle */
        public a_2 a(CharSequence title) {
            builder.setTitle(title);
            return this;
        }

        /** setMessage */
        public a_2 b(int messageId) {
            builder.setMessage(messageId);
            return this;
        }

        /** setMessage */
        public a_2 b(CharSequence message) {
            builder.setMessage(message);
            return this;
        }

        /** setIcon */
        public a_2 c(int iconId) {
            builder.setIcon(iconId);
            return this;
        }

        /** setIcon */
        public a_2 a(Drawable icon) {
            builder.setIcon(icon);
            return this;
        }

        /** setView with a layout resource */
        public a_2 d(int layoutResId) {
            builder.setView(layoutResId);
            return this;
        }

        /** setPositiveButton */
        public a_2 a(int textId, DialogInterface.OnClickListener listener) {
            builder.setPositiveButton(textId, listener);
            return this;
        }

        /** setNegativeButton */
        public a_2 b(int textId, DialogInterface.OnClickListener listener) {
            builder.setNegativeButton(textId, listener);
            return this;
        }

        /** setOnCancelListener */
        public a_2 a(DialogInterface.OnCancelListener listener) {
            builder.setOnCancelListener(listener);
            return this;
        }

        /** create */
        public d_2 b() {
            return new d_2(builder.create());
        }

        /** show: creates the dialog and shows it */
        public d_2 c() {
            d_2 dialog = b();
            dialog.show();
            return dialog;
        }
    }
}
