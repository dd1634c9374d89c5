/*
 * Settings screen built from R.xml.settings. It also has static helpers that read the keyboard and
 * default-tag preferences and show the tag-upload consent dialog. The default-tag option only
 * takes effect when the device language is Korean. The icon-pack list is filled from ThemeFinder,
 * and choosing a pack requires Pro. Without Pro, the choice is held in pendingIconPack and an
 * upgrade dialog offers a purchase through a BillingManager that is created only when first
 * needed. A successful purchase then applies the held pack. Purchase results reach the manager
 * through onActivityResult, and onDestroy disposes it.
 */
package net.garsatix.myappfinder.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.preference.CheckBoxPreference;
import android.support.v7.preference.ListPreference;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.birbit.android.jobqueue.TagConstraint;

import java.util.List;
import java.util.Locale;

import net.garsatix.myappfinder.App;
import net.garsatix.myappfinder.AppSettings;
import net.garsatix.myappfinder.R;
import net.garsatix.myappfinder.billing.BillingManager;
import net.garsatix.myappfinder.billing.ProUpgradeDialog;
import net.garsatix.myappfinder.data.Analytics;
import net.garsatix.myappfinder.data.ProDialogs;
import net.garsatix.myappfinder.data.ThemeFinder;
import net.garsatix.myappfinder.icon.IconPackApplier;
import net.garsatix.myappfinder.icon.pack.IconPackEntry;
import net.garsatix.myappfinder.io.DiskCacheHolder;
import net.garsatix.myappfinder.service.ComponentSyncService;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class SettingsFragment extends PreferenceFragmentCompat {

    /**
     * Read once when the class loads, from the App singleton's resources. It is the fallback value
     * when the keyboard preference has never been stored.
     */
    private static final boolean defaultAlwaysShowKeyboard = App.getInstance().getResources()
            .getBoolean(R.bool.default_always_show_keyboard);

    /**
     * Created on the first purchasePro call and disposed in onDestroy. It stays null if no
     * purchase was ever started.
     */
    private BillingManager billingManager;
    /**
     * The icon pack chosen before Pro was bought. It is applied only in onPurchaseSuccess, and a
     * null or empty value means nothing is waiting.
     */
    private String pendingIconPack;

    /**
     * laterAllowed sets the negative button's label and analytics value, and decides whether
     * cancelling shows the toast about Settings. preference may be null, in which case cancelling
     * only resets the stored value.
     */
    public static void showUploadTagDialog(final Context context,
                                           final boolean laterAllowed, final CheckBoxPreference preference) {
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setIcon(R.drawable.ic_info_outline_24dp)
                .setTitle(R.string.title_upload_installed_app_info)
                .setView(R.layout.dialog_default_tag)
                .setPositiveButton(R.string.allow, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Allowing writes true and asks ComponentSyncService for a full sync, so
                        // existing components are processed as well as new ones.
                        PreferenceManager.getDefaultSharedPreferences(context).edit()
                                .putBoolean(context.getString(R.string.pref_default_tag_enabled), true).apply();
                        ComponentSyncService.requestFullSync(context);

                        Analytics.trackEvent("search_tag_add_setting",
                                context.getString(R.string.t_action_button_press), "allow");
                        Analytics.trackEvent("search_tag_add_setting",
                                "is_set", "true");
                    }
                }).setNegativeButton(laterAllowed ? R.string.later : R.string.reject, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // cancel() triggers the cancel listener below. Pressing the negative
                        // button therefore takes the same path as backing out: the checkbox is
                        // unchecked and false is stored.
                        dialog.cancel();
                        Analytics.trackEvent("search_tag_add_setting",
                                context.getString(R.string.t_action_button_press),
                                laterAllowed ? "later" : "reject");
                    }
                }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (preference != null) {
                            preference.setChecked(false);
                        }

                        PreferenceManager.getDefaultSharedPreferences(context).edit()
                                .putBoolean(context.getString(R.string.pref_default_tag_enabled), false).apply();
                        if (laterAllowed) {
                            Toast.makeText(context, R.string.toast_you_can_set_this_option_on_settings,
                                    Toast.LENGTH_LONG).show();
                        }

                        Analytics.trackEvent("search_tag_add_setting",
                                "is_set", "false");
                    }
                }).create();
        // The buttons are styled after create() and before show().
        ProDialogs.styleButtons(context, dialog);
        dialog.show();
    }

    /**
     * Only language codes are compared, so any locale whose language is Korean passes, whatever
     * its country.
     */
    public static boolean isKorean() {
        return Locale.KOREA.getLanguage().equals(Locale.getDefault().getLanguage());
    }

    private void purchasePro() {
        if (billingManager == null) {
            billingManager = new BillingManager(getActivity());
        }
        // A new listener is made for each attempt. Results only reach it when onActivityResult
        // forwards them to this same manager.
        billingManager.purchasePro(1, new BillingPurchaseListener(getActivity()));
    }

    /**
     * Slot 0 is always the "none" entry with the value "". For example, two themes found give
     * arrays of length 3, with the themes at indices 1 and 2.
     */
    private void populateIconPacks() {
        List<ThemeFinder.ThemeInfo> themes = ThemeFinder.findThemes(getActivity());
        int length = themes.size();
        String[] titles = new String[length + 1];
        String[] packageNames = new String[length + 1];
        titles[0] = getString(R.string.none);
        packageNames[0] = "";
        for (int i = 0; i < length; i++) {
            ThemeFinder.ThemeInfo theme = themes.get(i);
            titles[i + 1] = theme.getLabel();
            packageNames[i + 1] = theme.getPackageName();
        }
        ListPreference iconPacks = (ListPreference) findPreference(getString(R.string.pref_icon_pack));
        iconPacks.setEntries(titles);
        iconPacks.setEntryValues(packageNames);
        iconPacks.setValue(iconPacks.getValue()); // to refresh
    }

    private void applyIconPack(String pkg) {
        // The dialog is shown on the main thread before the work is subscribed. doAfterTerminate
        // closes it whether the mapping succeeds or fails.
        final ProgressDialog pd = ProgressDialog.show(getActivity(),
                null, getString(R.string.precessing));
        // IconPackApplier runs as a map step on the io scheduler. The result comes back on the
        // main thread, where the preference can be touched.
        Observable.just(pkg)
                .map(new IconPackApplier(getActivity()))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doAfterTerminate(new Action0() {
                    @Override
                    public void call() {
                        // Dismissed only if it is still showing.
                        if (pd.isShowing()) {
                            pd.dismiss();
                        }
                    }
                })
                .subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object o) {
                        // Publishing IconPackEntry to MainActivity's store tells the main screen's
                        // listeners about the new pack. The preference value is then set again so
                        // its display refreshes.
                        MainActivity.getStore().publish(new IconPackEntry());
                        ListPreference iconPacks =
                                (ListPreference) findPreference(getString(R.string.pref_icon_pack));
                        iconPacks.setValue(iconPacks.getValue());
                    }
                });
    }

    public static boolean isAlwaysShowKeyboard(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(context.getString(R.string.pref_always_show_keyboard),
                        defaultAlwaysShowKeyboard);
    }

    /**
     * Outside Korean locales this is always false, whatever is stored. In a Korean locale, the
     * stored value wins over the resource default.
     */
    public static boolean isDefaultTagEnabled(Context context) {
        return !isKorean() ?
                false
                : PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(context.getString(R.string.pref_default_tag_enabled),
                        context.getResources().getBoolean(R.bool.default_default_tag_enabled));
    }

    /**
     * Reports whether any choice was ever stored, whatever the locale. Both allowing and
     * cancelling the consent dialog write this key.
     */
    public static boolean hasDefaultTagSetting(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .contains(context.getString(R.string.pref_default_tag_enabled));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (billingManager != null
                && billingManager.handleActivityResult(requestCode, resultCode, data)) {

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.settings);

        // Disabling the preference outside Korean locales matches isDefaultTagEnabled, which
        // returns false there anyway.
        if (!isKorean()) {
            Preference defaultTagEnabled = (Preference) findPreference(getString(R.string.pref_default_tag_enabled));
            defaultTagEnabled.setEnabled(false);
        }

        ListPreference iconPacks = (ListPreference) findPreference(getString(R.string.pref_icon_pack));
        iconPacks.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                String iconPack = (String) newValue;

                // Returning false rejects the change, so the list keeps its old value. The stored
                // icon pack is also cleared, and the new choice waits in pendingIconPack until a
                // purchase succeeds.
                if (!AppSettings.getInstance().isProPurchased()) {
                    pendingIconPack = iconPack;
                    AppSettings.getInstance().setIconPack(null);
                    ProDialogs.showUpgradeRequired(preference.getContext(),
                            R.string.icon_pack,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    purchasePro();
                                }
                            });
                    return false;
                } else {
                    // With Pro, the pack is applied and true is returned, so the list also stores
                    // the new value.
                    applyIconPack(iconPack);
                }
                return true;
            }
        });
        // Refilling the list on each click picks up icon packs installed since the screen was
        // opened.
        iconPacks.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                populateIconPacks();
                return true;
            }
        });
        populateIconPacks();
    }

    @Override
    public void onCreatePreferences(Bundle bundle, String s) {
        // NOP
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public boolean onPreferenceTreeClick(Preference preference) {

        String key = preference.getKey();

        if (key != null) {
            if (key.equals(getString(R.string.pref_always_show_keyboard))) {
                // By the time this runs, the preference's own click has already stored the new
                // state, so enabled is the value the user just chose.
                boolean enabled = preference.getSharedPreferences().getBoolean(key, defaultAlwaysShowKeyboard);
                Analytics.trackEvent("settings_click", preference.getKey(), "" + enabled);
            } else if (key.equals(getString(R.string.pref_default_tag_enabled))
                    && preference instanceof CheckBoxPreference) {
                Resources res = getResources();

                boolean defaultValue = res.getBoolean(R.bool.default_default_tag_enabled);
                boolean enabled = preference.getSharedPreferences().getBoolean(key, defaultValue);

                // Turning the option on asks for consent with no "later" choice. Turning it off
                // cancels and clears the queued tag jobs.
                if (enabled) {
                    // Without a "later" choice, cancelling never shows the toast. The checkbox
                    // passed in is unchecked again on cancel.
                    showUploadTagDialog(getActivity(), false, (CheckBoxPreference) preference);
                } else {
                    DiskCacheHolder.getInstance().cancelJobsInBackground(null, TagConstraint.ALL);
                    DiskCacheHolder.getInstance().clear();
                }
                Analytics.trackEvent("settings_click", preference.getKey(), "" + enabled);
            } else if (key.equals(getString(R.string.pref_dark_theme))
                    && preference instanceof CheckBoxPreference) {
                boolean enabled = preference.getSharedPreferences().getBoolean(key, false);
                // The new flag is saved first. Then a fresh SettingsActivity is started, because
                // its theme is chosen in onCreate. The status notification is hidden and shown
                // again, and the current activity is closed.
                AppSettings.getInstance().setDarkTheme(enabled);

                Activity activity = getActivity();
                startActivity(new Intent(activity, SettingsActivity.class));
                AppsOnStatusNotifier.hideNotification(activity);
                AppsOnStatusNotifier.showNotification(activity);
                activity.finish();

                Analytics.trackEvent("settings_click", preference.getKey(), "" + enabled);
            }
        }

        // super runs for every key, so default preference handling continues after the analytics
        // and side effects above.
        return super.onPreferenceTreeClick(preference);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (billingManager != null) {
            billingManager.dispose();
        }
    }

    private class BillingPurchaseListener extends ProUpgradeDialog {
        public BillingPurchaseListener(Context context) {
            super(context);
        }

        @Override
        public void onPurchaseSuccess() {
            // The "none" entry stores "", and isEmpty treats that like null, so buying Pro after
            // choosing "none" applies nothing.
            super.onPurchaseSuccess();

            if (!TextUtils.isEmpty(pendingIconPack)) {
                applyIconPack(pendingIconPack);
                Analytics.trackEvent("billing", "purchased", "for_icon_pack");
            }
        }

        @Override
        protected void retry() {
            // A retry reuses the same manager and this listener, so its pendingIconPack handling
            // stays in place.
            billingManager.purchasePro(1, this);
        }
    }
}
