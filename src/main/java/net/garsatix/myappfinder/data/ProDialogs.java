/*
 * Shows upgrade dialogs with an Upgrade button wired to the caller's listener and a Later button
 * that only dismisses. All three public show methods go through showDialog and differ only in
 * title, message and icon. showDialog attaches the button styling before showing, so the styling
 * runs once the buttons exist.
 */
package net.garsatix.myappfinder.data;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.widget.Button;

import net.garsatix.myappfinder.R;

public class ProDialogs {

    private static void showDialog(final Context context, int icon, int titleRes, int messageRes, DialogInterface.OnClickListener onClick) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(titleRes).setMessage(messageRes)
                .setPositiveButton(R.string.upgrade, onClick)
                .setNegativeButton(R.string.later, null);

        // Resource ids are positive, so the 0 passed by the upgrade methods means no icon.
        if (icon > 0) {
            builder.setIcon(icon);
        }

        final AlertDialog dialog = builder.create();
        // Must come before show(): it registers the listener, and the buttons are looked up only
        // in onShow, after the dialog has created them.
        styleButtons(context, dialog);
        dialog.show();
    }

    public static void showUpgradePrompt(Context context, final int titleRes, DialogInterface.OnClickListener onClick) {
        showDialog(context, 0, titleRes, R.string.pro_upgrade_required_to_use_more, onClick);
    }

    public static void showProBenefits(Context context, DialogInterface.OnClickListener onClick) {
        showDialog(context, R.drawable.ic_star_border_black_24dp, R.string.title_pro_benefits, R.string.pro_benefit_details, onClick);
    }

    public static void styleButtons(final Context context, final AlertDialog dialog) {
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogI) {
                stylePositiveButton();
                styleNegativeButton();
            }

            private void stylePositiveButton() {
                Button btn = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                // Bold white text on the accent background; setTextSize(float) reads the integer
                // resource as scaled pixels.
                btn.setTypeface(Typeface.DEFAULT_BOLD);
                btn.setTextColor(Color.WHITE);
                btn.setTextSize(context.getResources().getInteger(R.integer.font_allow));
                DeviceUtils.setBackground(btn, R.drawable.bg_accent_btn);
                // Doubles only the horizontal padding, e.g. 8 px on each side becomes 16.
                btn.setPadding(btn.getPaddingLeft() * 2, btn.getPaddingTop(), btn.getPaddingRight() * 2, btn.getPaddingBottom());
            }

            private void styleNegativeButton() {
                // Reads the theme's textColorSecondary as a resource id, recycling the array at
                // once; 0 when the attribute is unset or not a reference, and then the default
                // color stays.
                TypedArray a = context.obtainStyledAttributes(new int[] { android.R.attr.textColorSecondary });
                int textColorRes = a.getResourceId(0, 0);
                a.recycle();
                Button btn = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                if (textColorRes != 0) {
                    btn.setTextColor(ContextCompat.getColor(context, textColorRes));
                }
                btn.setPadding(btn.getPaddingLeft() * 2, btn.getPaddingTop(), btn.getPaddingRight() * 2, btn.getPaddingBottom());
            }
        });
    }

    /**
     * Same layout as showUpgradePrompt but with the general upgrade-required message.
     */
    public static void showUpgradeRequired(final Context context, final int titleRes, DialogInterface.OnClickListener onClick) {
        showDialog(context, 0, titleRes, R.string.pro_upgrade_required, onClick);
    }

}
