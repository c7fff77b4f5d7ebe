/*
 * Gson helpers that turn server JSON into the player's model objects: video details, playlists, ad
 * campaigns, language resources, session-update responses, and the "pa" and "ifeAccess" flags sent
 * over the sockets. Their failure behavior differs. getVideoDetail and getLanguageResourceValues
 * log errors and return null. getPAValue throws a checked Exception for a missing key. The others
 * let Gson and cast errors propagate to the caller.
 */
package de.briredex.videoplayer.lib.utils;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;

import de.briredex.videoplayer.lib.model.AdvInfo;
import de.briredex.videoplayer.lib.model.PlayListResponse;
import de.briredex.videoplayer.lib.model.SessionUpdateResponse;
import de.briredex.videoplayer.lib.model.VideoDetail;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class JsonUtils
{
    private static final String TAG = "JsonUtils";


    /**
     * Unwraps the "deep_content" object and maps it to VideoDetail. For example,
     * {"deep_content":{...}} is mapped from the inner object. Malformed JSON, a top level that is
     * not an object, or a missing or non-object "deep_content" is logged and returns null.
     */
    public static VideoDetail getVideoDetail(String json)
    {
        String errorMessage = null;
        Gson gson = new Gson();

        JsonObject jObject;

        try
        {
            JsonElement jelement = new JsonParser().parse(json);

            jObject = jelement.getAsJsonObject();

            jObject = jObject.get("deep_content").getAsJsonObject();

            return gson.fromJson(jObject.toString(), VideoDetail.class);
        }
        catch (JsonSyntaxException ex)
        {
            errorMessage = ex.toString();
        }
        catch (IllegalStateException ex)
        {
            errorMessage = ex.toString();
        }
        catch (NullPointerException ex)
        {
            errorMessage = ex.toString();
        }

        Log.i(TAG, errorMessage);
        return null;
    }

    /**
     * No error handling: invalid JSON throws JsonSyntaxException to the caller.
     */
    public static PlayListResponse getVideoInfo(String json) {
        Gson gson = new Gson();
        return gson.fromJson(json, PlayListResponse.class);
    }

    /**
     * Expects a top-level JSON array and skips elements that are not objects. Each object must
     * contain every key read below. A missing key makes get return null, and the isJsonNull call
     * then throws NullPointerException. A key present with JSON null becomes a null field in
     * AdvInfo.
     */
    public static ArrayList<AdvInfo> getAdvInfo (String json) {
        ArrayList<AdvInfo> list = new ArrayList<>();

        JsonElement jelement = new JsonParser().parse(json);
        JsonArray jArray = jelement.getAsJsonArray();

        Log.i(TAG, "adv json array size: "+ jArray.size());

        for(int i=0; i<jArray.size();i++)
        {
            if(jArray.get(i).isJsonObject())
            {
                JsonObject jObject = jArray.get(i).getAsJsonObject();
                if(jObject!=null) {
                    // CampaignItemId must be present and non-null, because getAsString on a JSON
                    // null throws.
                    String campId = jObject.get("CampaignItemId").getAsString();

                    String teaser = !jObject.get("TeaserText").isJsonNull() ? jObject.get("TeaserText").getAsString(): null;

                    String insertionPoint = !jObject.get("InsertionPointsStr").isJsonNull()?jObject.get("InsertionPointsStr").getAsString():null;

                    String linkTarget = !jObject.get("LinkTarget").isJsonNull()? jObject.get("LinkTarget").getAsString(): null;

                    JsonObject jObjectVideos = !jObject.get("Videos").isJsonNull()? jObject.get("Videos").getAsJsonObject(): null;

                    String advUrl = null;
                    if(jObjectVideos!=null)
                        advUrl = !jObjectVideos.get("Ad").isJsonNull() ? jObjectVideos.get("Ad").getAsString(): null;

                    JsonObject jObjectAdImage = !jObject.get("AdItemImage").isJsonNull()? jObject.get("AdItemImage").getAsJsonObject(): null;

                    HashMap<String, String> imageAdData= null;
                    if(jObjectAdImage!=null) {
                        Gson gson = new Gson();
                        // The ad image object becomes a String-to-String map, so its values must
                        // be strings or convertible to them.
                        Type type = new TypeToken<HashMap<String, String>>() {
                        }.getType();
                        imageAdData = gson.fromJson(jObjectAdImage, type);
                    }

                    Log.i(TAG,"Adv object: campId: "+ campId + " teaser: " + teaser + " AdvUrl: "+ advUrl);
                    Log.i(TAG,"Image ad data: "+ imageAdData);

                    list.add(new AdvInfo(campId,teaser,insertionPoint,linkTarget, imageAdData, advUrl));
                }
            }
        }
        return list;
    }

    /**
     * Reads the whole stream as one JSON object into a map. Gson maps JSON numbers in an
     * Object-valued map to Double. Any failure is logged and returns null. The stream is not
     * closed here.
     */
    public static HashMap<String, ? extends Object> getLanguageResourceValues(InputStream stream)
    {
        HashMap<String, Object> map = null;
        try
        {
            Gson gson = new Gson();
            Reader reader = new InputStreamReader(stream);

            Type typedMap = new TypeToken<HashMap<String, Object>>(){}.getType();

            JsonReader jsonReader = new JsonReader(reader);
            map = gson.fromJson(jsonReader, typedMap);

        }
        catch (Exception e)
        {
            Log.i(TAG, e.toString());
        }
        return map;
    }

    /**
     * For {"pa":true} the result is true. A missing or null "pa" throws a plain Exception. A
     * non-boolean value such as "true" as a string throws ClassCastException.
     */
    public static boolean getPAValue(String json) throws Exception {
        Gson gson = new Gson();

        Map<String, Object> map = gson.fromJson(json, Map.class);
        if(map.get("pa") != null)
            return (Boolean) map.get("pa");

        throw new Exception();
    }

    /**
     * Unlike getPAValue, a missing "ifeAccess" key is not checked: unboxing the null Boolean
     * throws NullPointerException.
     */
    public static boolean getIFEValue(String json) {
        Gson gson = new Gson();
        Map<String, Object> map = gson.fromJson(json, Map.class);
        return (Boolean) map.get("ifeAccess");
    }

    /**
     * Logs the success flag and error code when parsing gives an object, and logs "null"
     * otherwise. Parse errors propagate.
     */
    public static SessionUpdateResponse getSessionUpdateResponse(String json) {
        Gson gson = new Gson();
        SessionUpdateResponse response = gson.fromJson(json, SessionUpdateResponse.class);

        SessionUpdateResponse responseObject = response;
        Log.i(TAG," Response object value: " + (responseObject != null? " " + responseObject.getSuccess() +" " +responseObject.getErrorCode():responseObject));
        return response;
    }

}
