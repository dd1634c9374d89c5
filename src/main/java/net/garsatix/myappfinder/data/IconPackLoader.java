/*
 * Reads an icon pack's appfilter definition from another installed package, collecting a
 * component-to-drawable map, back, mask and upon drawable ids, and a scale factor. The constructor
 * runs the whole load at once; a missing package, missing file or XML error is only logged,
 * leaving empty lists, scale 1 and an empty map. Results are then read through getIconMap and
 * toIconPackInfo. Drawable names resolve against the pack's own Resources, which loadIconPack sets
 * before either parse helper runs.
 */
package net.garsatix.myappfinder.data;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.garsatix.myappfinder.io.model.IconPackInfo;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import timber.log.Timber;

public class IconPackLoader {

    /**
     * Keys are component strings such as package/activity; values are drawable ids inside the
     * pack.
     */
    private final Map<String, Integer> iconMap = new ArrayMap<String, Integer>();
    private final Context context;
    private final String packageName;
    private boolean loaded = false;
    private Resources resources;

    /**
     * These start empty so a pack without the matching tag, or a failed load, still yields usable
     * empty lists.
     */
    private List<Integer> backIds = Collections.emptyList();
    private List<Integer> maskIds = Collections.emptyList();
    private List<Integer> uponIds = Collections.emptyList();

    private float scale = 1f;

    public IconPackLoader(Context context, String packageName) {
        this.context = context;
        this.packageName = packageName;
        try {
            loadIconPack();
        } catch (PackageManager.NameNotFoundException e) {
            Timber.w("Cannot load icon pack");
        } catch (XmlPullParserException e) {
            Timber.w("Cannot parse icon pack appfilter.xml");
        } catch (IOException e) {
            Timber.w("No appfilter.xml file for %s", packageName);
        }
    }

    /**
     * Collects each attribute whose name begins with img, such as img1 and img2, in attribute
     * order, resolving its value as a drawable name in the pack; names resolving to 0 are dropped,
     * so the list can be shorter than the attributes or empty.
     */
    private List<Integer> parseIconIds(XmlPullParser parser) {
        List<Integer> ids = new ArrayList<Integer>();
        int count = parser.getAttributeCount();
        for (int i = 0; i < count; ++i) {
            if (parser.getAttributeName(i).startsWith("img")) {
                String drawableName = parser.getAttributeValue(i);

                int id = resources.getIdentifier(drawableName, "drawable", packageName);
                if (id > 0) {
                    ids.add(id);
                }
            }
        }

        return ids;
    }

    private void parseItem(XmlPullParser parser) {
        String componentName = null;
        String drawableName = null;

        for (int i = 0; i < parser.getAttributeCount(); ++i) {
            if (parser.getAttributeName(i).equals("component")) {
                componentName = parser.getAttributeValue(i);
            } else if (parser.getAttributeName(i).equals("drawable")) {
                drawableName = parser.getAttributeValue(i);
            }
        }

        // Items lacking either attribute are ignored.
        if (TextUtils.isEmpty(componentName) || TextUtils.isEmpty(drawableName)) {
            return;
        }

        int length = componentName.length();
        // Only the ComponentInfo{...} form is mapped; any other component string is skipped.
        if (componentName.startsWith("ComponentInfo{")) {
            // strip the "ComponentInfo{" prefix and the closing brace
            componentName = componentName.substring(14, length - 1).trim();

            int id = resources.getIdentifier(drawableName, "drawable", packageName);
            // When the named drawable is missing, a name is derived from the component instead:
            // com.example.app/com.example.app.Main becomes com_example_app_com_example_app_main.
            if (id < 1) {
                drawableName = componentName.toLowerCase(Locale.US);
                drawableName = drawableName.replace(".", "_").replace("/", "_");
                id = resources.getIdentifier(drawableName, "drawable", packageName);
            }
            if (id > 0) {
                // A later item for the same component overwrites the earlier id.
                iconMap.put(componentName, id);
            }
        }
    }

    public IconPackInfo toIconPackInfo() {
        return new IconPackInfo(packageName, scale, backIds, maskIds, uponIds);
    }

    /**
     * Returns the live map itself, so callers share the loader's state.
     */
    public Map<String, Integer> getIconMap() {
        return iconMap;
    }

    public void loadIconPack() throws PackageManager.NameNotFoundException, IOException, XmlPullParserException {
        PackageManager pm = context.getPackageManager();
        resources = pm.getResourcesForApplication(packageName);
        XmlPullParser parser;
        // A compiled res/xml appfilter resource is preferred; only when it is absent is
        // assets/appfilter.xml opened, and a missing asset throws IOException.
        int id = resources.getIdentifier("appfilter", "xml", packageName);
        if (id > 0) {
            parser = resources.getXml(id);
        } else {
            InputStream inputXML = resources.getAssets().open("appfilter.xml");
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            parser = factory.newPullParser();
            parser.setInput(inputXML, "utf-8");
        }

        if (parser != null) {
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {
                    // Tags are handled on their start event; a repeated iconback, iconmask or
                    // iconupon replaces the earlier list rather than appending.
                    switch (parser.getName()) {
                        case "iconback":
                            backIds = parseIconIds(parser);
                            break;
                        case "iconmask":
                            maskIds = parseIconIds(parser);
                            break;
                        case "iconupon":
                            uponIds = parseIconIds(parser);
                            break;
                        case "scale":
                            // Read only when the first attribute is named factor; otherwise scale
                            // keeps its previous value.
                            if (parser.getAttributeCount() > 0 && parser.getAttributeName(0).equals("factor")) {
                                scale = Float.valueOf(parser.getAttributeValue(0));
                            }
                            break;
                        case "item":
                            parseItem(parser);
                            break;
                    }
                }
                eventType = parser.next();
            }

            loaded = true;
        }
    }

    @Override
    public String toString() {
        return String.format(Locale.US, "IconPack(packageName=%s, scale=%s, backIds=%s, maskIds=%s, uponIds=%s, iconsCount=%d)",
                packageName, scale, backIds, maskIds, uponIds, iconMap.size());
    }
}
