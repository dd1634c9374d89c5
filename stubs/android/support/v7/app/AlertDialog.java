// Stand-in for AppCompat's android.support.v7.app.AlertDialog: its Builder is the framework
// android.app.AlertDialog.Builder, whose setters and show() the callers chain.
package android.support.v7.app;

import android.content.Context;

public class AlertDialog extends android.app.AlertDialog {

    protected AlertDialog(Context context) {
        super(context);
    }

    public static class Builder extends android.app.AlertDialog.Builder {
        public Builder(Context context) {
            super(context);
        }
    }
}
