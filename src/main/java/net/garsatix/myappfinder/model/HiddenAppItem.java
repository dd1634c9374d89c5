/*
 * Hidden-app row whose projection repeats the icon id at position 4 so that AppItem's fixed
 * positions still line up. It never uses an icon-pack icon, and because it has no updated-at
 * column it reports created-at instead.
 */
package net.garsatix.myappfinder.model;

public class HiddenAppItem extends AppItem {

	public static final String[] COLUMNS = new String[] { //
	"_id", //
			"component_id", //
			"component_label", //
			"component_icon_id", //
			"component_icon_id", //
			"component_package", //
			"component_activity", //
			"component_is_system", //
			"hidden_component_created_at", //
	//
	};

	@Override
	public int getFallbackIconId() {
		return 0;
	}

	@Override
	public long getUpdatedAt() {
		return getCreatedAt();
	}
}
