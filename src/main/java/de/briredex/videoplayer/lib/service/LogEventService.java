/*
 * Reports player events to an analytics endpoint through a tracker that is built lazily and then
 * cached. getTracker builds the endpoint from Config, using either "log_url_key" plus "/piwik.php"
 * or the domain key plus "/api/piwik/piwik.php". It keeps the tracker until requestUrlIsChanged
 * drops it. postLog sets five visit custom variables and the user id before passing the event to
 * the tracker, and TrackerWithLogs also logs each tracked event's query parameters. A static
 * previous-category field is shared by all calls and updated after each post.
 */
package de.briredex.videoplayer.lib.service;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import de.briredex.videoplayer.lib.utils.Config;

import mivevan.apz;
import mivevan.aqb;
import mivevan.aqc;
import mivevan.aqd;

import java.net.MalformedURLException;
import java.util.Map;

public class LogEventService {

    private static final String LOG_TITLE = "Log event Service";
    private static final String LOG_API_URL = "/piwik.php";
    private static final String SUB_LOG_API_URL = "/api/piwik";
    /**
     * One shared instance; the context given on the first getInstance call is kept, and later
     * calls ignore their context argument.
     */
    private static LogEventService logEventService;
    private Context context;
    private aqd mPiwikTracker;
    public static final String EVENT_AD_SHOW = "ad_request";
    public static final String EVENT_SKIP = "contentitem_skip";
    public static final String EVENT_PAUSE = "contentitem_pause";
    public static final String EVENT_START = "contentitem_start";
    public static final String EVENT_STOP = "contentitem_stop";
    public static final String EVENT_SEEK = "contentitem_seek";
    public static final String EVENT_SHOW = "contentitem_display";
    public static final String EVENT_PLAYER_STALLED = "contentitem_stalled";
    public static final String CATEGORY_PA = "pa";
    public static final String EVENT_PLAY_DURATION =  "contentitem_play_duration";
    public static final String EVENT_BUFFER_START = "content_buffering_start";
    public static final String EVENT_BUFFER_STOP = "content_buffering_stop";
    public static final String EVENT_HEARTBEAT = "contentitem_heartbeat";
    public static final String EVENT_BITRATE_CHANGED = "movie_bitrate_change";
    public static final String EVENT_SUBTITLE_ON = "subtitle_on";
    public static final String EVENT_SUBTITLE_OFF = "subtitle_off";
    public static final String EVENT_LANGUAGE_CHANGE = "language_changed";
    public static final String EVENT_ERROR = "contentitem_error";
    public static final String EVENT_MUTE_ON = "mute_on";
    public static final String EVENT_MUTE_OFF = "mute_off";
    public static final String EVENT_PA_ON = "pa_on";
    public static final String EVENT_PA_OFF = "pa_off";

    /**
     * Holds the category of the last posted event and starts empty; being static, it spans every
     * caller in the process.
     */
    private static String EVENT_PREVIOIUS = "";

    private LogEventService(Context context) {
        this.context = context;
    }

    /**
     * Returns null when context is null or the package lookup fails, so the "App version" variable
     * can be sent as null.
     */
    private static String getAppVersionName(Context context) {
        if (context == null) {
            return null;
        }
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static LogEventService getInstance(Context context) {

        if (logEventService == null)
            logEventService = new LogEventService(context);

        return logEventService;
    }

    /**
     * The tracker is built without an auth token; a malformed url surfaces as
     * MalformedURLException from the constructor.
     */
    private aqd getPiwikTracker(Context mContext, String url, int siteId) throws MalformedURLException {
        apz piwik = apz.a(mContext);
        return new TrackerWithLogs(url, siteId, null, piwik);
    }

    class TrackerWithLogs extends aqd {

        TrackerWithLogs(String piwikUrl, int siteId, String authToken, apz piwik) throws MalformedURLException {
            super(piwikUrl, siteId, authToken, piwik);
        }

        /**
         * Calls the parent first and returns its result unchanged, then logs the event's query
         * parameters as "key" = "value" lines under the "PiwikLogs" tag.
         */
        @Override
        public aqd track(aqc event) {
            aqd tracker = super.track(event);

            final StringBuilder logBuilder = new StringBuilder();
            logBuilder.append("{");
            Map<String, String> queryParams = event.a();
            for (Map.Entry<String, String> param: queryParams.entrySet()) {
                logBuilder.append("\n").append("\"").append(param.getKey()).append("\"").append(" = ").append("\"").append(param.getValue()).append("\"");
            }
            logBuilder.append("\n}");
            Log.i("PiwikLogs", logBuilder.toString());
            return tracker;
        }

    }

    /**
     * synchronized so concurrent postLog calls build at most one tracker. A null result after a
     * bad url is not cached, so the next call tries again.
     */
    private synchronized aqd getTracker() {

        if (mPiwikTracker != null)
            return mPiwikTracker;

        String url = Config.getInstance(context).getString("log_url_key", null);
        String baseUrl = null;
        if(null != url && !url.isEmpty()){
            baseUrl = url + LOG_API_URL;
        }else{
            url = Config.getInstance(context).getString("domain_constant_key", "https://www.inflight-portal.example");
            baseUrl = url + SUB_LOG_API_URL + LOG_API_URL;

        }
        Log.e(LOG_TITLE, "request url is : " + baseUrl);

        try {
            // The site id is always 1.
            mPiwikTracker = getPiwikTracker(context, baseUrl, 1);
        } catch (MalformedURLException e) {
            Log.w(LOG_TITLE, "request url is malformed", e);
            return null;
        }

        return mPiwikTracker;
    }

    /**
     * This method is called to log the events.
     */
    public void postLog( String eventCategory, String eventAction, String eventName, String userId, String errorCode) {
        // With no tracker (a malformed url) the event is dropped silently, and EVENT_PREVIOIUS
        // keeps its old value.
        aqd tracker = getTracker();
        if (tracker == null)
            return;

        // Category and action are required by the builder; eventName is attached only when
        // non-null.
        aqb.b eventTracking = aqb.a().a(eventCategory, eventAction);

        String versionName = getAppVersionName(context);
        tracker.setVisitCustomVariable(1, "Platform", "Android");
        tracker.setVisitCustomVariable(2, "OS version", "SDK "+ Build.VERSION.SDK_INT);
        tracker.setVisitCustomVariable(3, "App version", versionName);
        // Example: posting category "player" after a post with category "pa" sends "player-pa";
        // the very first post sends "player-".
        tracker.setVisitCustomVariable(4, "Previous event", String.format("%s-%s", eventCategory, EVENT_PREVIOIUS));
        // A null errorCode is sent as an empty string rather than null.
        tracker.setVisitCustomVariable(5, "Errors", (errorCode == null) ? "" :errorCode);
        tracker.setUserId(userId);

        if(null != eventName)
            eventTracking.a(eventName);

        ((aqb.a) eventTracking).a(tracker);

        // Updated only after the event is handed off, so the next call's "Previous event" names
        // this one.
        EVENT_PREVIOIUS = eventCategory;
    }

    /**
     * This method is called if there is config change.
     */
    public void requestUrlIsChanged(){
        this.mPiwikTracker = null; //Making the tracker object as null, so that when posting log tracker instance will be created with new url.
    }


}
