/*
 * Lists the tags of a component, each with a delete button, and reads the tag name from column 2
 * of PROJECTION. bindView records each delete button's cursor position in a weak map keyed by the
 * button. onClick looks that position up, reads the tag id from column 0, and passes both to the
 * TagDeleteListener.
 */
package net.garsatix.myappfinder.ui.adapter;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Map;
import java.util.WeakHashMap;

import net.garsatix.myappfinder.R;
import net.garsatix.myappfinder.data.Analytics;

public class TagAdapter extends CursorAdapter implements View.OnClickListener {
    /**
     * Column order matters here: getTagName reads index 2 and onClick reads the id at index 0.
     */
    public static final String[] PROJECTION = new String[]{"_id", "component_id", "tag_name"};
    private final LayoutInflater inflater;
    private final TagDeleteListener listener;
    /**
     * Weak keys let dropped row views be collected without cleanup, and rebinding a recycled row
     * overwrites its button's entry.
     */
    private Map<View, Integer> positionsByView = new WeakHashMap<View, Integer>();

    public TagAdapter(Context context, Cursor c, TagDeleteListener listener) {
        super(context, c, true);

        inflater = LayoutInflater.from(context);
        this.listener = listener;
    }

    private String getTagName(Cursor cursor) {
        return cursor.getString(2);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View v = inflater.inflate(R.layout.list_item_tag, parent, false);
        TagViewHolder holder = new TagViewHolder(v);
        v.setTag(holder);
        // One listener serves every row; the position map tells the rows apart.
        holder.deleteButton.setOnClickListener(this);
        return v;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        TagViewHolder holder = (TagViewHolder) view.getTag();
        String tagName = getTagName(cursor);
        holder.titleView.setText(tagName);
        positionsByView.put(holder.deleteButton, cursor.getPosition());
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.delete:
                // The position recorded at this button's last bind picks the cursor row.
                int position = positionsByView.get(view);
                Cursor cursor = (Cursor) getItem(position);
                long tagId = cursor.getLong(0);

                Analytics.trackButtonPress(R.string.t_label_tag_delete_button);
                listener.onTagDelete(position, tagId);
                break;
        }
    }

    private static class TagViewHolder {
        final ImageView deleteButton;
        final TextView titleView;

        public TagViewHolder(View v) {
            deleteButton = (ImageView) v.findViewById(R.id.delete);
            titleView = (TextView) v.findViewById(android.R.id.title);
        }
    }

    public interface TagDeleteListener {
        void onTagDelete(int position, long tagId);
    }
}
