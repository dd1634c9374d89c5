// Stand-in for AppCompat's android.support.v7.widget.PopupMenu: hands on to the framework
// android.widget.PopupMenu and reports its events through this class's own listener types.
package android.support.v7.widget;

import android.content.Context;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

public class PopupMenu {
    private final android.widget.PopupMenu popup;

    public PopupMenu(Context context, View anchor, int gravity) {
        popup = new android.widget.PopupMenu(context, anchor, gravity);
    }

    public Menu getMenu() {
        return popup.getMenu();
    }

    public MenuInflater getMenuInflater() {
        return popup.getMenuInflater();
    }

    public void show() {
        popup.show();
    }

    public void setOnMenuItemClickListener(final OnMenuItemClickListener listener) {
        popup.setOnMenuItemClickListener(listener == null ? null
                : new android.widget.PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        return listener.onMenuItemClick(item);
                    }
                });
    }

    public void setOnDismissListener(final OnDismissListener listener) {
        popup.setOnDismissListener(listener == null ? null
                : new android.widget.PopupMenu.OnDismissListener() {
                    @Override
                    public void onDismiss(android.widget.PopupMenu menu) {
                        listener.onDismiss(PopupMenu.this);
                    }
                });
    }

    public interface OnMenuItemClickListener {
        boolean onMenuItemClick(MenuItem item);
    }

    public interface OnDismissListener {
        void onDismiss(PopupMenu menu);
    }
}
