/*
 * Single shared cursor reader for recent-app rows that adds launch time to AppItem's columns and
 * decides whether a row counts as recently updated. INDEXED_COLUMNS is the projection for queries
 * joined with the component index table.
 */
package net.garsatix.myappfinder.model;

import android.database.Cursor;

import java.util.Calendar;

public class RecentAppItem extends AppItem {

	public static final String[] COLUMNS = new String[] { //
	"_id", //
			"component_id", //
			"component_label", //
			"component_icon_id", //
			"component_ip_icon_id", //
			"component_package", //
			"component_activity", //
			"component_is_system", //
			"component_created_at", //
			"component_updated_at", //
			"component_launched_at", //
	//
	};

	public static final String[] INDEXED_COLUMNS = new String[COLUMNS.length + 1];
	private static final int ROW_ID_COLUMN_INDEX = INDEXED_COLUMNS.length - 1;
	private static final int LAUNCHED_AT_COLUMN_INDEX = 10;

	static {
		// COLUMNS has 11 entries, so INDEXED_COLUMNS has 12: position 0 gets the index row id,
		// positions 1 to 10 copy COLUMNS[1..10], and position 11 gets component_indices._id.
		int baseIndex = ROW_ID_COLUMN_INDEX - 1;

		INDEXED_COLUMNS[0] = "index_component_row_id";
		INDEXED_COLUMNS[baseIndex + 1] = String.format("%s.%s", "component_indices", "_id");
		System.arraycopy(COLUMNS, 1, INDEXED_COLUMNS, 1, baseIndex);
	}

	public static RecentAppItem getInstance() {
		return INSTANCE;
	}

	public long getIndexRowId(Cursor c) {
		// Gives -1 when the cursor came from the plain COLUMNS projection, which has only 11
		// columns.
		return c.getColumnCount() > ROW_ID_COLUMN_INDEX ? c.getLong(ROW_ID_COLUMN_INDEX) : -1;
	}

	public boolean isRecent() {
		long updatedAt = getUpdatedAt();

		// recent only if updated after the last launch, not at creation, and within the last day
		if (updatedAt < 1 || updatedAt <= cursor.getLong(LAUNCHED_AT_COLUMN_INDEX) || //
				updatedAt == getCreatedAt()) {
			return false;
		}

		Calendar yesterday = Calendar.getInstance();
		// The cutoff is the same clock time one calendar day ago, so an update from 20 hours ago
		// counts and one from 30 hours ago does not.
		yesterday.add(Calendar.DAY_OF_MONTH, -1);
		return updatedAt > yesterday.getTimeInMillis();
	}

	private RecentAppItem() {}

	/**
	 * Because this instance is shared, a setCursor call changes the row that every holder of it
	 * reads.
	 */
	private static final RecentAppItem INSTANCE = new RecentAppItem();

}
