// Stand-in for the media engine's XmlPullParserUtil (obfuscated name aft).
package mivevan;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class aft {
    private aft() {
    }

    /** isEndTag */
    public static boolean a_4(XmlPullParser xpp, String name) {
        return eventIs(xpp, XmlPullParser.END_TAG) && name.equals(xpp.getName());
    }

    /** isStartTag */
    public static boolean b_3(XmlPullParser xpp, String name) {
        return eventIs(xpp, XmlPullParser.START_TAG) && name.equals(xpp.getName());
    }

    private static boolean eventIs(XmlPullParser xpp, int type) {
        try {
            return xpp.getEventType() == type;
        } catch (XmlPullParserException e) {
            return false;
        }
    }
}
