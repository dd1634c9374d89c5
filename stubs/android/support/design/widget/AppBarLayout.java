// Stand-in for the design library's android.support.design.widget.AppBarLayout: a vertical framework
// LinearLayout. Its ScrollingViewBehavior is a plain marker.
package android.support.design.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class AppBarLayout extends LinearLayout {

    public AppBarLayout(Context context) {
        this(context, null);
    }

    public AppBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    /**
     * An empty marker here, unlike the design library, where this behavior lays the view out below
     * the AppBarLayout and moves it as the bar scrolls.
     */
    public static class ScrollingViewBehavior extends CoordinatorLayout.Behavior<View> {
        public ScrollingViewBehavior() {
        }
    }
}
