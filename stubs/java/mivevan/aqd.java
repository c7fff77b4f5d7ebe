// Stand-in for the obfuscated Piwik tracker SDK's Tracker: keeps the tracker URL, site id, token,
// user id and visit custom variables, adds them to each event and hands the event to Piwik to send.
package mivevan;

import com.google.gson.Gson;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class aqd {

    private final URL apiUrl;
    private final int siteId;
    private final String authToken;
    private final apz piwik;
    private final Map<String, List<String>> visitCustomVariables = new TreeMap<String, List<String>>();
    private String userId;

    public aqd(String url, int siteId, String authToken, apz piwik) throws MalformedURLException {
        this.apiUrl = new URL(url);
        this.siteId = siteId;
        this.authToken = authToken;
        this.piwik = piwik;
    }

    public aqd setUserId(String userId) {
        this.userId = userId;
        return this;
    }

    public aqd setVisitCustomVariable(int index, String name, String value) {
        visitCustomVariables.put(String.valueOf(index), Arrays.asList(name, value));
        return this;
    }

    public aqd track(aqc trackMe) {
        trackMe.set("idsite", String.valueOf(siteId))
                .set("rec", "1")
                .set("apiv", "1")
                .set("uid", userId)
                .set("token_auth", authToken);
        if (!visitCustomVariables.isEmpty())
            trackMe.set("_cvar", new Gson().toJson(visitCustomVariables));
        piwik.dispatch(apiUrl, trackMe.a());
        return this;
    }
}
