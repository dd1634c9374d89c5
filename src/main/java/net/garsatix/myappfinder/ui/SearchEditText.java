/*
 * A search text field that behaves like AppCompatEditText, except that it drops focus when the
 * back key goes down, before the input method handles that event.
 */
package net.garsatix.myappfinder.ui;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;
import android.view.KeyEvent;

public class SearchEditText extends AppCompatEditText {

    public SearchEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public SearchEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SearchEditText(Context context) {
        super(context);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Passes every key event straight to the superclass. The back-key handling lives only in
        // dispatchKeyEventPreIme.
        return super.dispatchKeyEvent(event);
    }

    /**
     * Clears focus when the "back" key is pressed, before the input method handles the event.
     */
    @Override
    public boolean dispatchKeyEventPreIme(KeyEvent event) {
        // Only ACTION_DOWN is matched, so one press clears focus once. The event is still passed
        // on to the superclass and is not consumed.
        if (event.getAction() == KeyEvent.ACTION_DOWN
                && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            this.clearFocus();
        }

        return super.dispatchKeyEventPreIme(event);
    }
}
