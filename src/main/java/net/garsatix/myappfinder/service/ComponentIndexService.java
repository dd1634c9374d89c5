/*
 * Builds the substring search index for components. Each component's text and tags become a set of
 * terms, plus extra keyboard-index terms from HangulComposer. Every substring of up to 10
 * characters is mapped to its earliest offset. The result is diffed against the index rows already
 * stored. Deletions and full-text updates are queued as provider operations. Inserts are parked in
 * static per-length buckets, and the buckets are bulk-inserted before the remaining operation
 * batch is applied. Both queues are flushed whenever they grow past 5000 entries.
 */
package net.garsatix.myappfinder.service;

import android.app.IntentService;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import logging.core.Logger;

import net.garsatix.myappfinder.data.HangulComposer;
import net.garsatix.myappfinder.provider.ComponentsContract;
import net.garsatix.myappfinder.provider.HitsContract;
import net.garsatix.myappfinder.provider.TagContract;

public class ComponentIndexService extends IntentService {

    // pending index rows, bucketed by index name length (1..10)
    private static final List<ContentValues>[] pendingBatches =
            new ArrayList[10];

    private static final String rowIdSelection =
            String.format("%s=?", "index_component_row_id");
    private static final String[] indexNameColumns =
            { "index_name" };
    private static final String rowIdAndNameSelection =
            String.format("%s=? AND %s=?", "index_component_row_id", "index_name");
    /**
     * Shared selection-argument arrays are overwritten on each use, so they rely on the service
     * handling one intent at a time on its worker thread.
     */
    private static final String[] rowIdArgs = new String[1];
    private static final String[] rowIdAndNameArgs = new String[2];

    static {
        // Array elements start as null, so every bucket needs a list before addIndexOperations
        // appends to it.
        for (int i=0; i<pendingBatches.length; i++) pendingBatches[i] = new ArrayList<ContentValues>();
    }

    private ContentResolver resolver;

    public ComponentIndexService() {
        super(ComponentIndexService.class.getName());
    }

    private List<String> queryIndexNames(long rowId) {
        Cursor cursor = null;
        try {
            // Returns every index name currently stored for the row, used as the "old" side of the
            // diff.
            rowIdArgs[0] = rowId + "";
            cursor = getContentResolver().query(HitsContract.CONTENT_URI, indexNameColumns, rowIdSelection, rowIdArgs, null);
            // A null cursor is turned into an exception rather than treated as an empty result,
            // and the finally block still runs.
            if (cursor == null) throw new NullPointerException("cursor is null");
            List<String> indexNames = new ArrayList<String>(cursor.getCount());
            while (cursor.moveToNext()) {
                indexNames.add(cursor.getString(0));
            }
            return indexNames;
        } finally {
            if (cursor != null) cursor.close();
        }
    }

    // maps every substring of up to 10 chars (not starting with a space) to its earliest offset
    private Map<String, Integer> buildPrefixIndex(Iterable<String> terms) {
        Map<String, Integer> indexes = new android.support.v4.util.ArrayMap<String, Integer>();
        for (String term : terms) {
            final int textLen = term.length();
            final int maxIndexLength = Math.min(textLen, 10);
            for (int indexLen=1; indexLen<=maxIndexLength; indexLen++) {
                // For the term "ab c", length 1 gives "a"@0, "b"@1 and "c"@3 (the space at 2 is
                // skipped). Length 2 gives "ab"@0 and "b "@1. A substring seen again, in the same
                // or another term, keeps the smallest offset.
                for (int left=0, right=indexLen, lastIndex=textLen-indexLen; left<=lastIndex; left++, right++) {
                    final char leftChar = term.charAt(left);
                    if (leftChar == ' ') continue;
                    String part = term.substring(left, right);
                    if (indexes.containsKey(part)) {
                        if (left < indexes.get(part)) {
                            indexes.put(part, left);
                        }
                    } else {
                        indexes.put(part, left);
                    }
                }
            }
        }
        return indexes;
    }

    public static void startForcedIndex(Context context) {
        // A null component id makes indexComponents query every component, and the force flag
        // makes it rebuild rows whose text looks unchanged.
        Intent intent = createIndexIntent(context, null);
        intent.putExtra("force", true);
        context.startService(intent);
    }

    public static void startIndex(Context context, String componentId) {
        context.startService(createIndexIntent(context, componentId));
    }

    private void indexComponents(String componentId, boolean force) {
        ArrayList<ContentProviderOperation> batch = new ArrayList<ContentProviderOperation>();

        // An empty id selects all components, and a non-empty one selects just that component.
        final Uri uri = !TextUtils.isEmpty(componentId) ? TagContract.buildComponentUri(componentId) : TagContract.COMPONENTS_URI;

        Cursor cursor = null;
        try {
            cursor = getContentResolver().query(uri, new String[] {
                    "_id",
                    "component_id",
                    "tag_names",
                    "component_index_text",
                    "component_full_index_text",
                    "component_hit" }, null, null, null);
            if (cursor == null) {
                Logger.warn("cursor is null");
                return;
            }
            final int componentsCount = cursor.getCount();
            Logger.debug("components componentsCount: %d", componentsCount);
            if (componentsCount < 1) return;

            while(cursor.moveToNext()) {
                long rowId = cursor.getLong(0);
                String id = cursor.getString(1);
                String tags = cursor.getString(2);
                String text = cursor.getString(3);
                String fullText = cursor.getString(4);
                long componentHit = cursor.getLong(5);
                // Rows without a component id are skipped, since the final update is keyed by that
                // id.
                if (id == null) continue;

                Set<String> indexTerms;
                if (tags == null) {
                    // Without tags, a row whose index text already equals its stored full text is
                    // considered up to date unless forced.
                    if (!force && text.equals(fullText)) continue;
                    indexTerms = SearchTerms.splitIndexText(text);
                } else {
                    indexTerms = SearchTerms.mergeSearchTerms(text, tags.toLowerCase());
                    Set<String> oldTerms = SearchTerms.splitIndexText(fullText);
                    // With tags, the merged term set is compared with the previously stored full
                    // text. The text then becomes the terms joined by the separator, which is what
                    // gets stored below.
                    if (!force && oldTerms.equals(indexTerms)) continue;
                    text = TextUtils.join(AppComponent.PERCENT_SEPARATOR, indexTerms);
                }

                List<String> keyboardIndexes = new ArrayList<String>();
                for (String term : indexTerms) {
                    keyboardIndexes.addAll(HangulComposer.getInstance().keyboardIndexes(term));
                    if (term.contains(" ")) {
                        // Terms containing spaces also contribute keyboard indexes for their
                        // space-free form.
                        keyboardIndexes.addAll(HangulComposer.getInstance().keyboardIndexes(term.replace(" ", "")));
                    }
                }
                if (!keyboardIndexes.isEmpty()) {
                    indexTerms.addAll(keyboardIndexes);
                    // Prefix pruning runs only when keyboard terms were added.
                    SearchTerms.removePrefixTerms(indexTerms);
                }

                Map<String, Integer> prefixIndexes = buildPrefixIndex(indexTerms);

                addIndexOperations(batch, rowId, prefixIndexes, componentHit);

                batch.add(
                        ContentProviderOperation.newUpdate(ComponentsContract.buildComponentUri(id))
                        .withValue("component_full_index_text", text)
                        .build() );

                // Only the length-1 bucket is checked here; the other buckets are drained after
                // the loop.
                if (pendingBatches[0].size() > 5000) {
                    bulkInsertValues(pendingBatches[0]);
                }
                if (batch.size() > 5000) {
                    flushBatch(batch);
                }
            }
        } finally {
            if (cursor != null) cursor.close();
        }

        for (List<ContentValues> pendingBatch : pendingBatches) {
            // bulkInsertValues clears the list it receives, and clearing a subList removes those
            // entries from the bucket. That is what shrinks the bucket by 5000 per pass and ends
            // the loop.
            while (pendingBatch.size() > 0) {
                if (pendingBatch.size() > 5000) {
                    bulkInsertValues(pendingBatch.subList(0, 5000));
                } else {
                    bulkInsertValues(pendingBatch);
                }
            }
        }
        // Applied after all bulk inserts, so the deletes and full-text updates land last.
        if (!batch.isEmpty()) flushBatch(batch);
    }

    private void flushBatch(ArrayList<ContentProviderOperation> batch) {
        ContentProviderResult[] results;
        try {
            final long batchStartTime = Calendar.getInstance().getTimeInMillis();
            // Uses the resolver field, which onHandleIntent sets before indexing starts.
            results = resolver.applyBatch("net.garsatix.myappfinder", batch);
            final long runTime = Calendar.getInstance().getTimeInMillis() - batchStartTime;
            Logger.debug("apply batch count: %d, run time: %d", results.length, runTime);
        } catch (RemoteException e) {
            Logger.error(e, "Index Remote Error");
        } catch (OperationApplicationException e) {
            Logger.error(e, "Index Operation Error");
        }
        // The batch is cleared even when applying it failed, so failed operations are dropped
        // rather than retried.
        batch.clear();
    }

    private void addIndexOperations(ArrayList<ContentProviderOperation> batch, long rowId, Map<String, Integer> prefixIndexes, long componentHit) {
        final List<String> oldIndexes = queryIndexNames(rowId);
        final Set<String> insertIndexes = new HashSet<String>(prefixIndexes.keySet());
        final Set<String> removeIndexes = new HashSet<String>(oldIndexes);
        // Only the difference is written. Names no longer produced are deleted, new names are
        // inserted, and names present in both stay untouched.
        removeIndexes.removeAll(insertIndexes);
        insertIndexes.removeAll(oldIndexes);

        for (String remove : removeIndexes) {
            rowIdAndNameArgs[0] = rowId + "";
            rowIdAndNameArgs[1] = remove;
            batch.add( ContentProviderOperation.newDelete(HitsContract.CONTENT_URI)
                    .withSelection(rowIdAndNameSelection, rowIdAndNameArgs)
                    .build() );
        }

        ContentValues cv = new ContentValues();
        cv.put("index_component_row_id", rowId);
        cv.put("index_component_hit", componentHit);
        for (String insert : insertIndexes) {
            int index = prefixIndexes.get(insert);
            ContentValues insertCV = new ContentValues(cv);
            insertCV.put("index_name", insert);
            // The negated offset makes earlier matches score higher: offset 0 gives 0 and offset 3
            // gives -3.
            insertCV.put("index_hit", -index);
            // Names are 1 to 10 characters long, so length minus one always picks one of the ten
            // buckets.
            pendingBatches[insert.length()-1].add(insertCV);
        }
    }

    private void bulkInsertValues(List<ContentValues> batch) {
        // An empty list is skipped, so no empty bulk insert is issued.
        if (batch.isEmpty()) return;
        ContentValues[] cvs = batch.toArray(new ContentValues[batch.size()]);
        final long batchStartTime = Calendar.getInstance().getTimeInMillis();
        Logger.verbose("bulk insert start: %d", cvs.length);
        final int bulked = getContentResolver().bulkInsert(HitsContract.CONTENT_URI, cvs);
        final long runTime = Calendar.getInstance().getTimeInMillis() - batchStartTime;
        Logger.verbose("bulk inserted count: %d, run time: %d", bulked, runTime);
        batch.clear();
    }

    private static Intent createIndexIntent(Context context, String componentId) {
        final Intent intent = new Intent(context, ComponentIndexService.class);
        intent.putExtra("component_id", componentId);
        return intent;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        final Calendar calendar = Calendar.getInstance();
        final long startTime = calendar.getTimeInMillis();
        // Must be assigned before indexComponents, because flushBatch reads this field.
        resolver = getContentResolver();
        indexComponents(intent.getStringExtra("component_id"), intent.getBooleanExtra("force", false));
        Logger.debug("finished run time: %d", Calendar.getInstance().getTimeInMillis()-startTime);
    }

}
