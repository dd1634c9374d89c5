/*
 * Handles Firebase data messages that carry server-side tag changes, acting only when default tags
 * are enabled in settings. The "_type" entry picks the handler. For AUTO_TAGS, every other entry
 * maps a component id to comma-separated tags, and the result is submitted as a
 * DefaultTagsResponse through TagSyncTask. For AUTO_TAG_CHANGED, one component's old tag is
 * swapped for a new one in the tag table, and that component is reindexed. Messages with a missing
 * or unknown type are ignored.
 */
package net.garsatix.myappfinder.service;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.OperationApplicationException;
import android.os.RemoteException;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Map;
import java.util.Set;

import timber.log.Timber;
import net.garsatix.myappfinder.job.TagSyncTask;
import net.garsatix.myappfinder.io.model.DefaultTagsResponse;
import net.garsatix.myappfinder.io.model.TagComponent;
import net.garsatix.myappfinder.provider.TagTable;
import net.garsatix.myappfinder.ui.SettingsFragment;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * Each map key becomes one TagComponent. For example, {"pkg/Act": "game,puzzle"} gives tags
     * ["game", "puzzle"]. The array is sized to the key count and filled in key iteration order.
     */
    private void handleAutoTags(Map<String, String> data) {
        if (SettingsFragment.isDefaultTagEnabled(getApplicationContext())) {
            Set<String> cpntIds = data.keySet();
            DefaultTagsResponse response = new DefaultTagsResponse();
            response.components = new TagComponent[cpntIds.size()];
            int i = 0;
            for (String cpntId : cpntIds) {
                String tags = data.get(cpntId);
                TagComponent tagComponent = new TagComponent();
                tagComponent.component_id = cpntId;
                tagComponent.tags = tags.split(",");
                response.components[i++] = tagComponent;
                Timber.v("onMessageReceived: data - %s, %s", cpntId, tags);
            }
            // Submission failures, including runtime ones, are logged and swallowed so the message
            // handler never throws.
            try {
                TagSyncTask.submit(response);
            } catch (RemoteException e) {
                Timber.i(e, "auto tags Apply batch Remote ERROR");
            } catch (OperationApplicationException e) {
                Timber.i(e, "auto tags Apply batch Operation ERROR");
            } catch (RuntimeException e) {
                Timber.i(e, "auto tags Apply batch Runtime ERROR");
            }
        }
    }

    /**
     * Delete comes before insert in the same batch, so when old and new tags match, the row is
     * removed and then re-added. Reindexing starts only after the batch succeeds.
     */
    private void handleTagChanged(Map<String, String> data) {
        Context context = getApplicationContext();
        if (SettingsFragment.isDefaultTagEnabled(context)) {
            String cpntId = data.get("component_id");
            String oldTag = data.get("old_tag");
            String newTag = data.get("new_tag");
            ArrayList<ContentProviderOperation> operations = new ArrayList<>();
            operations.add(ContentProviderOperation.newDelete(TagTable.CONTENT_URI)
                    .withSelection(String.format("%s = ? AND %s = ?",
                            "component_id",
                            "tag_name"
                    ), new String[] { cpntId, oldTag })
                    .build());
            operations.add(ContentProviderOperation.newInsert(TagTable.CONTENT_URI)
                    .withValue("component_id", cpntId)
                    .withValue("tag_name", newTag)
                    .withValue("tag_created_at", Calendar.getInstance().getTimeInMillis())
                    .build());
            try {
                context.getContentResolver().applyBatch("net.garsatix.myappfinder", operations);
                ComponentIndexService.startIndex(context, cpntId);
            } catch (RemoteException e) {
                Timber.i(e, "Apply batch Remote ERROR");
            } catch (OperationApplicationException e) {
                Timber.i(e, "Apply batch Operation ERROR");
            }
        }
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        super.onMessageReceived(message);
        Timber.d("onMessageReceived: from %s", message.getFrom());
        Map<String, String> data = message.getData();
        String type = data.get("_type");
        if (type != null) {
            // Removing "_type" keeps it from being read as a component id by handleAutoTags, which
            // walks every key.
            data.remove("_type");
            switch (type) {
                case "AUTO_TAGS":
                    handleAutoTags(data);
                    break;
                case "AUTO_TAG_CHANGED":
                    handleTagChanged(data);
                    break;
                default:
                    break;
            }
        }
    }
}
