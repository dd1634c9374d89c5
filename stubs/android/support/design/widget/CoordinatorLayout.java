// Stand-in for the design library's android.support.design.widget.CoordinatorLayout: a framework
// FrameLayout whose children carry CoordinatorLayout.d_2 layout params. A behavior set on them does
// nothing; the layout itself places the children (e.g. with margins).
package android.support.design.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class CoordinatorLayout extends FrameLayout {

    public CoordinatorLayout(Context context) {
        super(context);
    }

    public CoordinatorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CoordinatorLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public d_2 generateLayoutParams(AttributeSet attrs) {
        return new d_2(getContext(), attrs);
    }

    @Override
    protected d_2 generateDefaultLayoutParams() {
        return new d_2(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        if (p instanceof FrameLayout.LayoutParams) {
            return new d_2((FrameLayout.LayoutParams) p);
        }
        if (p instanceof ViewGroup.MarginLayoutParams) {
            return new d_2((ViewGroup.MarginLayoutParams) p);
        }
        return new d_2(p);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof d_2;
    }

    /** CoordinatorLayout.Behavior */
    public abstract static class Behavior<V extends View> {
        public Behavior() {
        }
    }

    /** CoordinatorLayout.LayoutParams */
    public static class d_2 extends FrameLayout.LayoutParams {
        public d_2(Context c, AttributeSet attrs) {
            super(c, attrs);
        }

        public d_2(int width, int height) {
            super(width, height);
        }

        public d_2(FrameLayout.LayoutParams source) {
            super(source);
        }

        public d_2(ViewGroup.MarginLayoutParams source) {
            super(source);
        }

        public d_2(ViewGroup.LayoutParams source) {
            super(source);
        }

        /** setBehavior */
        public void a(Behavior behavior) {
        }
    }
}
