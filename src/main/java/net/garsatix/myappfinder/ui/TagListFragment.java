/*
 * Shows the tags of one component as a list with an input row at its end, and lets the user add or
 * delete tags. Tags load through a CursorLoader on the component's tags URI, ordered by creation
 * time. A content observer on that URI is handed the LoaderManager, and the loader callbacks swap
 * each cursor into TagAdapter and cap the input at seven tags. Each add or delete first writes the
 * local content provider, then calls ComponentIndexService.startIndex for the component, then
 * sends the change to the server on a low-priority background thread whose outcome does not touch
 * the local row.
 */
package net.garsatix.myappfinder.ui;

import android.app.Fragment;
import android.app.ListFragment;
import android.app.LoaderManager;
import android.content.ContentValues;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Calendar;

import net.garsatix.myappfinder.R;
import net.garsatix.myappfinder.data.Analytics;
import net.garsatix.myappfinder.data.DeviceUtils;
import net.garsatix.myappfinder.io.ApiClient;
import net.garsatix.myappfinder.io.TagApi;
import net.garsatix.myappfinder.io.model.Tag;
import net.garsatix.myappfinder.provider.ComponentsContract;
import net.garsatix.myappfinder.provider.TagTable;
import net.garsatix.myappfinder.service.ComponentIndexService;
import net.garsatix.myappfinder.ui.adapter.TagAdapter;

import timber.log.Timber;

public class TagListFragment extends ListFragment
        implements AbsListView.OnScrollListener, TextView.OnEditorActionListener, TagAdapter.TagDeleteListener {

    /**
     * Read from the arguments in onCreate; every URI, analytics event and uploaded Tag in this
     * class is keyed by it.
     */
    private String componentId;
    private String label;
    private EditText tagInput;
    private ContentObserver observer;
    private TagAdapter adapter;

    public static Fragment newInstance(Bundle args) {
        final Fragment f = new TagListFragment();
        f.setArguments(args);
        return f;
    }

    /**
     * Builds the bundle for newInstance; onCreate reads back component_id and label.
     */
    public static Bundle createArguments(String componentId, String packageName, String label, int iconRes) {
        final Bundle args = new Bundle();
        args.putString("component_id", componentId);
        args.putString("package_name", packageName);
        args.putString("label", label);
        args.putInt("icon_id", iconRes);
        return args;
    }

    private void deleteTagAsync(final long id) {
        // The thread is not tied to the fragment's lifecycle, so the request may still run after
        // the fragment is gone.
        final Thread thread = new Thread(new Runnable() {

            @Override
            public void run() {
                final TagApi tagApi = ApiClient.getService();
                try {
                    tagApi.deleteTag(Tag.getId(id)).execute();
                }catch(Exception e) {
                    // failures are ignored
                }
            }

        });
        thread.setPriority(Thread.MIN_PRIORITY);
        thread.start();
    }

    private void setLabelText(TextView textView) {
        textView.setText(label);
    }

    private void uploadTagAsync(final Tag tag) {
        final Thread thread = new Thread(new Runnable() {

            @Override
            public void run() {
                final TagApi tagApi = ApiClient.getService();
                try {
                    tagApi.createTag(tag).execute();
                }catch(Exception e) {
                    // failures are ignored
                }
            }

        });
        thread.setPriority(Thread.MIN_PRIORITY);
        thread.start();
    }

    @Override
    public void onTagDelete(int position, long id) {
        // In NORMAL transcript mode the list scrolls to the end on the following reload only if
        // the end is already visible, whereas adding a tag sets ALWAYS_SCROLL so the new tag and
        // input stay in view.
        getListView().setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
        getActivity().getContentResolver()
                .delete(ComponentsContract.tagUri(componentId, id), null, null);

        ComponentIndexService.startIndex(getActivity(), componentId);

        deleteTagAsync(id);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setListShown(true);

        getLoaderManager().initLoader(0, null, new TagLoaderCallbacks());

        observer = new LoaderReloadObserver(getLoaderManager());
        // Registered with notifyForDescendants set to true, so changes to URIs beneath the tags
        // URI are reported too; onDestroy unregisters it.
        getActivity().getContentResolver().registerContentObserver(
                ComponentsContract.tagsUri(componentId), true, observer);

        Analytics.trackEvent("views", "tag", componentId);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        componentId = getArguments().getString("component_id");
        label = getArguments().getString("label");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final ViewGroup root = (ViewGroup) inflater.inflate(R.layout.fragment_tags, container, false);

        // ListFragment's default view is nested inside the fragment_tags root; getListView and
        // setListShown rely on the views that default layout creates.
        final View list = super.onCreateView(inflater, root, savedInstanceState);
        root.addView(list);

        return root;
    }

    @Override
    public void onDestroy() {
        getActivity().getContentResolver().unregisterContentObserver(observer);
        observer = null;
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        getListView().setAdapter(null);
        super.onDestroyView();
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // IME_ACTION_DONE covers the soft keyboard's done key, and isEnterKey covers a hardware
        // Enter event.
        if(actionId == EditorInfo.IME_ACTION_DONE || DeviceUtils.isEnterKey(event)) {
            final String tagName = v.getText().toString().trim();
            if(TextUtils.isEmpty(tagName)) {
                // Blank or whitespace-only input is consumed without inserting anything.
                return true;
            }

            Analytics.trackEvent("tag_add", componentId, tagName);

            // The field is cleared before the insert; the duplicate branch below puts the text
            // back.
            v.setText(null);
            getListView().setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
            final ContentValues values = new ContentValues();
            values.put("tag_name", tagName);
            values.put("tag_created_at", Calendar.getInstance().getTimeInMillis());

            try {
                final Uri uri = getActivity().getContentResolver()
                        .insert(ComponentsContract.tagsUri(componentId), values);
                Timber.d("insert result: %s", uri);

                ComponentIndexService.startIndex(getActivity(), componentId);

                // TagTable.idFromUri turns the URI returned by the insert into the local id
                // carried by the uploaded Tag.
                uploadTagAsync(new Tag(componentId, label, tagName, TagTable.idFromUri(uri)));
            }catch(SQLiteConstraintException e) {
                // duplicate tag: restore the text and shake the input
                v.setText(tagName);
                v.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.shake));
            }

            return true;
        }
        return false;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if(scrollState == SCROLL_STATE_TOUCH_SCROLL) {
            // Touch-scrolling the list hides the keyboard and moves focus off the footer input.
            DeviceUtils.hideKeyboard(tagInput);
            getListView().requestFocus();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final TextView labelText = (TextView) view.findViewById(android.R.id.title);
        setLabelText(labelText);

        final ListView listView = getListView();
        listView.setFadingEdgeLength(0);
        listView.setClipToPadding(false);
        listView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);

        listView.setOnScrollListener(this);

        tagInput = (EditText) LayoutInflater.from(view.getContext())
                .inflate(R.layout.list_item_tag_input, listView, false);
        tagInput.setOnEditorActionListener(this);
        // The input is added as a footer before setListAdapter, because older ListView versions
        // reject footers added after an adapter is set.
        listView.addFooterView(tagInput);

        final int padding = getResources().getDimensionPixelSize(R.dimen.padding_content);
        // Top padding is a third of the others, so 48 px padding gives 16 px on top; with
        // clipToPadding off, rows scroll through the padding.
        listView.setPadding(padding, padding / 3, padding, padding);

        // Starts with no cursor; the loader callbacks supply one.
        adapter = new TagAdapter(getActivity(), null, this);
        setListAdapter(adapter);
    }

    private class TagLoaderCallbacks implements LoaderManager.LoaderCallbacks<Cursor> {

        public void onTagsLoaded(Loader<Cursor> loader, Cursor data) {
            adapter.swapCursor(data);

            // When no tags exist yet, the input gets focus and the keyboard after a 100 ms delay
            // posted on the input.
            if(adapter.getCount() < 1) {
                tagInput.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        tagInput.requestFocus();
                        DeviceUtils.showKeyboard(tagInput);
                    }

                }, 100L);
            }

            // at most 7 tags per component
            if(adapter.getCount() >= 7) {
                // The input is disabled and emptied, and its hint names the limit, so no further
                // tag can be typed.
                tagInput.setEnabled(false);
                tagInput.setText(null);
                tagInput.setHint(getString(R.string.max_tags_count, "7"));
            }else{
                // Below the limit, for example after a delete reloads six rows, the input is
                // enabled again with its normal hint.
                tagInput.setEnabled(true);
                tagInput.setHint(R.string.hint_tag);
            }
        }

        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            // Rows come sorted by tag_created_at ascending, so the newest tag sits last, just
            // above the input footer.
            return new CursorLoader(getActivity(),
                    ComponentsContract.tagsUri(componentId),
                    TagAdapter.PROJECTION, null, null, "tag_created_at ASC");
        }

        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
            onTagsLoaded(loader, data);
        }

        public void onLoaderReset(Loader<Cursor> loader) {
            // Dropping the cursor on reset keeps the adapter from reading a cursor the loader is
            // releasing.
            adapter.swapCursor(null);
        }

    }

}
