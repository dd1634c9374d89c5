/*
 * Fetches default tags for a set of app components from the tag API and stores the ones not yet
 * saved in the local tag table. A job built from component ids and labels runs in the job queue;
 * onRun sends the ids, the labels and, when it can get one, a Firebase registration token, then
 * hands the response to saveTags. saveTags reads the stored tags for the response's components in
 * one query, queues an insert for each new tag, applies the inserts in one batch and then starts
 * indexing for every component in the response. submit stores an already fetched response through
 * a shared instance without enqueuing a job.
 */
package net.garsatix.myappfinder.job;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.os.RemoteException;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;
import com.google.firebase.iid.FirebaseInstanceId;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.garsatix.myappfinder.App;
import net.garsatix.myappfinder.io.ApiClient;
import net.garsatix.myappfinder.io.TagApi;
import net.garsatix.myappfinder.io.model.DefaultTagQuery;
import net.garsatix.myappfinder.io.model.DefaultTagsResponse;
import net.garsatix.myappfinder.io.model.TagComponent;
import net.garsatix.myappfinder.provider.TagTable;
import net.garsatix.myappfinder.service.AppComponent;
import net.garsatix.myappfinder.service.ComponentIndexService;

import timber.log.Timber;

public class TagSyncTask extends Job {

	/**
	 * Shared instance with null id and label arrays; submit uses it only to reach saveTags, which
	 * works because getApplicationContext falls back to the app context.
	 */
	private static final TagSyncTask instance = new TagSyncTask((String[]) null, null);

	/**
	 * Parallel arrays: entry i of componentIds and entry i of componentNames describe the same
	 * component, as the collect methods build them.
	 */
	private final String[] componentIds;
	private final String[] componentNames;

	public TagSyncTask(String componentId, String componentName) {
		this(new String[] { componentId }, new String[] { componentName });
	}

	public TagSyncTask(List<AppComponent> components) {
		this(collectComponentIds(components), collectComponentNames(components));
	}

	private TagSyncTask(String[] componentIds, String[] componentNames) {
		// requireNetwork keeps the job from running offline, and persist keeps it queued across
		// process restarts.
		super(new Params(RetryDelays.RETRY_DELAY_MS).requireNetwork().persist());
		this.componentIds = componentIds;
		this.componentNames = componentNames;
	}

	private Map<String, Set<String>> queryExistingTags(TagComponent[] components) {
		List<String> componentIds = new ArrayList<>();

		for (TagComponent component : components) {
			// ids are written into the selection literally, so quotes are doubled
			String componentId = component.component_id;
			componentIds.add(componentId == null ? null : componentId.replace("'", "''"));
		}

		Cursor c = null;
		try {
			// Builds one IN selection for all ids, so ids a and b give component_id IN ('a','b');
			// the ascending sort is what lets the loop below group rows by id.
			c = getApplicationContext().getContentResolver().query(//
					TagTable.CONTENT_URI,//
					new String[] { "_id", "component_id", "tag_name" },
					String.format("%s IN ('%s')", "component_id", TextUtils.join("','", componentIds)),
					null,
					"component_id ASC");

			Map<String, Set<String>> componentTags = new ArrayMap<>();

			Set<String> tags = new HashSet<>();
			String prevComponentId = null;
			while (c.moveToNext()) {
				String componentId = c.getString(1);
				String tag = c.getString(2);

				// Rows arrive sorted by id, so a change of id starts a new set; rows
				// (a,x),(a,y),(b,z) give the map a->{x,y}, b->{z}.
				if (!componentId.equals(prevComponentId)) {
					tags = new HashSet<>();
					componentTags.put(componentId, tags);
					prevComponentId = componentId;
				}

				tags.add(tag);
			}

			return componentTags;
		} finally {
			if (c != null) {
				c.close();
			}
		}
	}

	private void addTagOperation(ArrayList<ContentProviderOperation> operations, long createdAt, TagComponent component, String tag) {
		operations.add(ContentProviderOperation.newInsert(TagTable.CONTENT_URI).withValue("component_id",
				component.component_id).withValue("tag_name", tag).withValue("tag_created_at",
				createdAt).build());
	}

	private static String[] collectComponentIds(List<AppComponent> components) {
		int size = components.size();
		String[] ids = new String[size];

		for (int i = 0; i < size; i++) {
			ids[i] = components.get(i).getComponentId();
		}

		return ids;
	}

	public static void submit(DefaultTagsResponse response) throws RemoteException, OperationApplicationException {
		instance.saveTags(response);
	}

	private static String[] collectComponentNames(List<AppComponent> components) {
		int size = components.size();
		String[] names = new String[size];
		for (int i = 0; i < size; i++) {
			names[i] = components.get(i).getLabel();
		}
		return names;
	}

	@Override
	protected RetryConstraint shouldReRunOnThrowable(Throwable error, int runCount, int maxRunCount) {
		Timber.d("shouldReRunOnThrowable - runCount: %d, maxRunCount: %d, error: %s", runCount, maxRunCount, error);

		// A SQLiteException on the first run still gets a retry; from the second run on it cancels
		// the job.
		if (error instanceof SQLiteException && runCount > 1) {
			return RetryConstraint.CANCEL;
		}

		// Every other error retries after a delay that grows with runCount, starting from 1000 ms.
		return RetryConstraint.createExponentialBackoff(runCount, 1000L);
	}

	public void saveTags(DefaultTagsResponse response) throws RemoteException, OperationApplicationException {
		if (response.isEmpty()) {
			return;
		}

		ArrayList<ContentProviderOperation> operations = new ArrayList<>();
		// One timestamp is shared by every row inserted in this call.
		long createdAt = Calendar.getInstance().getTimeInMillis();

		Map<String, Set<String>> componentTags = queryExistingTags(response.components);
		Set<String> tags;
		for (TagComponent component : response.components) {
			// Only tags missing from the stored set are inserted; a component with no stored tags
			// gets all of its tags inserted.
			if (componentTags.containsKey(component.component_id)) {
				tags = componentTags.get(component.component_id);

				for (String tag : component.tags) {
					if (!tags.contains(tag)) {
						addTagOperation(operations, createdAt, component, tag);
					}
				}
			} else {
				for (String tag : component.tags) {
					addTagOperation(operations, createdAt, component, tag);
				}
			}
		}

		if (!operations.isEmpty()) {
			getApplicationContext().getContentResolver().applyBatch("net.garsatix.myappfinder", operations);

			// Indexing starts for every component in the response, including ones that got no new
			// tag, but only when at least one row was inserted.
			for (TagComponent component : response.components) {
				ComponentIndexService.startIndex(getApplicationContext(), component.component_id);
			}
		}
	}

	@Override
	protected void onAdded() {}

	@Override
	public void onCancel() {}

	@Override
	public Context getApplicationContext() {
		Context context = super.getApplicationContext();
		// Falls back to the app instance when the job has no context of its own, as with the
		// shared instance used by submit.
		return context == null ? App.getInstance() : context;
	}

	@Override
	public void onRun() throws Throwable {
		Timber.d("onRun");

		TagApi api = ApiClient.getService();
		DefaultTagQuery query = new DefaultTagQuery();
		query.componentIds = componentIds;
		query.componentNames = componentNames;

		try {
			// If getting the token fails, the error is logged and the query goes out without a
			// registration id.
			query.registrationId = FirebaseInstanceId.getInstance().getToken();
		} catch (Exception ex) {
			Timber.i(ex, "get token error");
		}

		// execute blocks on the job's thread; anything thrown here or in saveTags is passed to
		// shouldReRunOnThrowable.
		DefaultTagsResponse result = api.searchDefaultTags(query).execute().body();

		saveTags(result);
	}
}
