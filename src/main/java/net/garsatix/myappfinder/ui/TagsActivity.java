/*
 * Shows the tags for one component inside TagListFragment. startTagsActivity packs the component
 * id, package name, label and icon resource as extras using TagListFragment.createArguments.
 * onCreate passes those same extras to TagListFragment.newInstance after setting the theme,
 * toolbar and title.
 */
package net.garsatix.myappfinder.ui;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;

import net.garsatix.myappfinder.AppSettings;
import net.garsatix.myappfinder.R;

public class TagsActivity extends BaseToolbarActivity {

    public static void startTagsActivity(Context context,
                                         String componentId,
                                         String packageName,
                                         String label,
                                         int iconRes) {
        Intent intent = new Intent(context, TagsActivity.class);
        intent.putExtras(TagListFragment
                .createArguments(componentId, packageName, label, iconRes));
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The dark theme has to be set before super.onCreate and setContentView to affect the
        // inflated views.
        if (AppSettings.getInstance().isDarkTheme()) {
            setTheme(R.style.Theme_MyAppFinder_Dark);
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tags);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(R.string.tag);

        // On recreation the fragment manager restores the existing fragment, so a fragment is
        // added only on first creation. Adding it again would stack a second copy.
        if (savedInstanceState == null) {
            Fragment fragment = TagListFragment.newInstance(getIntent().getExtras());
            getFragmentManager().beginTransaction()
                    .add(R.id.fragment, fragment)
                    .commit();
        }
    }
}
