/*
 * Turns a theme resource XML document into a map from each Resource's first attribute value to its
 * text, picking either the default value or an override that matches the device type. The two
 * parseThemeResourceXml overloads set the static isTablet flag from a boolean resource, then call
 * parseThemeXml. parseThemeXml builds a pull parser without namespace processing and hands it to
 * readFeed, which walks the children of the root Resources element. readEntry resolves one
 * Resource, readText pulls an element's text, and skip steps over unwanted subtrees. Calling
 * parseThemeXml directly uses whatever isTablet was last set to, which is false until an overload
 * runs.
 */
package de.briredex.videoplayer.lib.utils;

import android.content.Context;
import android.util.Log;
import android.util.Xml;

import de.briredex.videoplayer.lib.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class XmlUtils {

    private static final String LOG_TITLE = "XmlUtils_log";

    private static String TAG_RESOURCE = "Resource";
    private static String TAG_DEFAULT_VALUE = "DefaultValue";
    private static String TAG_OVERRIDE_VALUE = "OverrideValue";
    private static String TAG_RESOURCES = "Resources";
    private static String ATTR_TYPES = "types";
    private static String ATTR_PORT = "port";
    private static String ATTR_SCHEME = "scheme";
    private static String ATTR_SUBDOMAIN = "subdomain";
    private static String TAG_STRING = "System:String";
    private static String TAG_DOMAIN = "Domain";
    private static String TAG_THROTTLE = "Throttle";
    private static String TAG_SMOOTHSTREAM = "SmoothStreaming";
    private static String TAG_SITES = "Sites";
    private static String TAG_SOFTWARE_CONFIG = "SoftwareConfigurationManifest";
    private static String TAG_RESOURCE_DIRECTORY = "ResourceDictionary";
    private static String DEVICE_TYPE_PHONE = "Android.Phone";
    private static String DEVICE_TYPE_TAB = "Android.Tab";
    /**
     * Read only in readEntry to decide which OverrideValue applies: "Android.Tab" when true,
     * "Android.Phone" when false.
     */
    private static boolean isTablet;
    /**
     * Passed to every require() call; while it is null, require() does not check the namespace at
     * all.
     */
    private static String xmlNamespace;

    /* Parse theme resource file */
    public static HashMap<String, String> parseThemeResourceXml(
            Context context, File xmlFile) {
        try {
            // Failures are logged and turned into a null return, so callers must handle null
            // instead of an exception. The stream is closed by parseThemeXml's finally block.
            isTablet = context.getResources().getBoolean(R.bool.isTablet);
            InputStream in = new FileInputStream(xmlFile);
            return parseThemeXml(in);
        } catch (IOException e) {
            Log.e(LOG_TITLE, e.toString());
        } catch (XmlPullParserException e) {
            Log.e(LOG_TITLE, e.toString());
        }
        return null;
    }

    public static HashMap<String, String> parseThemeResourceXml(
            Context context, InputStream in) {
        try {
            isTablet = context.getResources().getBoolean(R.bool.isTablet);
            return parseThemeXml(in);
        } catch (IOException e) {
            Log.e(LOG_TITLE, e.toString());
        } catch (XmlPullParserException e) {
            Log.e(LOG_TITLE, e.toString());
        }
        return null;
    }

    public static HashMap<String, String> parseThemeXml(InputStream in) throws IOException, XmlPullParserException {
        // The finally block closes the stream on success and on failure, so callers never close it
        // themselves.
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parser.setInput(in, null);
            // Moves to the root start tag, which readFeed requires to be "Resources", or it throws
            // XmlPullParserException.
            parser.nextTag();
            return readFeed(parser);
        } finally {
            in.close();
        }
    }

    private static String readDefaultTitle(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, xmlNamespace, TAG_DEFAULT_VALUE);
        String result = readText(parser);
        parser.require(XmlPullParser.END_TAG, xmlNamespace, TAG_DEFAULT_VALUE);
        return result;
    }

    private static String readEntry(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, xmlNamespace, TAG_RESOURCE);
        String title = null, type = null;
        // The loop stops at the Resource's own END_TAG, because each child is consumed up to its
        // end tag by readDefaultTitle, readTitle or skip.
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            // The first attribute of any child becomes type, and it stays set for the following
            // siblings.
            if (parser.getAttributeCount() > 0) {
                Log.i("Xml Tag", "String name is: " + name + " Attribute name: " + parser.getAttributeValue(0));
                type = parser.getAttributeValue(0);
            }
            // A later match overwrites an earlier one, so element order decides. DefaultValue
            // "#FFF" followed by an OverrideValue with types="Android.Tab" and text "#000" yields
            // "#000" on a tablet. On a phone the override is skipped and the result is "#FFF".
            if (name.compareTo(TAG_DEFAULT_VALUE) == 0) {
                title = readDefaultTitle(parser);
            } else if (name.compareTo(TAG_OVERRIDE_VALUE) == 0 && type != null && type.compareTo(isTablet ? DEVICE_TYPE_TAB : DEVICE_TYPE_PHONE) == 0) {
                title = readTitle(parser);
            } else {
                skip(parser);
            }
            Log.i("Xml tag", "This is my string: " + title);
        }
        return title;
    }

    private static HashMap<String, String> readFeed(XmlPullParser parser)
            throws IOException, XmlPullParserException {
        HashMap<String, String> entries = new HashMap<>();
        String id = null;
        parser.require(XmlPullParser.START_TAG, xmlNamespace, TAG_RESOURCES);
        // id keeps the last first-attribute value seen on any child, including elements that are
        // skipped, so a Resource without attributes is stored under the previous id.
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            if (parser.getAttributeCount() > 0) {
                Log.i("Xml Tag", "String name is: " + parser.getName() + " Attribute name: " + parser.getAttributeValue(0));
                id = parser.getAttributeValue(0);
            }
            String name = parser.getName();
            if (name.compareTo(TAG_RESOURCE) == 0) {
                if (id != null) {
                    String trans = readEntry(parser);
                    // A Resource with no DefaultValue and no matching override gives null and adds
                    // no entry.
                    if (trans != null) {
                        entries.put(id, trans);
                    }
                }
            } else {
                skip(parser);
            }
        }
        return entries;
    }

    private static String readText(XmlPullParser parser) throws IOException, XmlPullParserException {
        // An empty element gives "", because next() already returned END_TAG. When there is text,
        // nextTag() advances to the end tag so the caller's require(END_TAG) holds.
        String result = "";
        if (parser.next() == XmlPullParser.TEXT) {
            result = parser.getText();
            parser.nextTag();
        }
        return result;
    }

    private static String readTitle(XmlPullParser parser)
            throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, xmlNamespace, TAG_OVERRIDE_VALUE);
        String title = readText(parser);
        parser.require(XmlPullParser.END_TAG, xmlNamespace, TAG_OVERRIDE_VALUE);
        return title;
    }

    private static void skip(XmlPullParser parser) throws IOException, XmlPullParserException {
        // Must start on a START_TAG. depth counts open elements and the loop exits right after the
        // matching end tag. For <a><b/></a> depth goes 1, 2, 1, 0.
        if (parser.getEventType() != XmlPullParser.START_TAG) {
            throw new IllegalStateException();
        }
        int depth = 1;
        while (depth != 0) {
            switch (parser.next()) {
                case XmlPullParser.END_TAG:
                    depth--;
                    break;
                case XmlPullParser.START_TAG:
                    depth++;
                    break;
            }
        }
    }
}
