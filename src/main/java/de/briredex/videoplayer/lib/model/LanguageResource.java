package de.briredex.videoplayer.lib.model;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import de.briredex.videoplayer.lib.utils.AppConstants;
import de.briredex.videoplayer.lib.utils.Config;
import de.briredex.videoplayer.lib.utils.JsonUtils;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

/**
 * Process-wide singleton for UI strings. Downloads locale JSON files, caches them in app storage,
 * and falls back to a bundled asset.
 */
public class LanguageResource extends Resource {
    private static LanguageResource instance;
    private String currentLangaugeSelected;

    /**
     * The domain comes from Config under DOMAIN_NAME_KEY, then "domain_constant_key", then the
     * built-in default. "/src/resources/languages/" is appended to it.
     */
    private LanguageResource(Context context) {
        baseResourceUrl = Config.getInstance(context).getString(AppConstants.DOMAIN_NAME_KEY,
                Config.getInstance(context).getString("domain_constant_key", "https://www.portal.example"))
                + "/src/resources/languages/";
        // LOG_TITLE still holds the superclass value "Resource" here. It is reassigned only at the
        // end of the constructor.
        Log.i(LOG_TITLE, "LanguageResource base URL: " + baseResourceUrl);
        baseUrlFilePrefix = "locale-";
        resourceFileNamePrefix = "AppLanguage_";
        LOG_TITLE = "LanguageResource";
    }


    /**
     * Not synchronized. Only the first call's context is used to build the base URL; contexts
     * passed later are ignored.
     */
    public static LanguageResource getInstance(Context context) {
        if (instance == null) {
            instance = new LanguageResource(context);
        }
        return instance;
    }

    /**
     * Clearing the instance makes the next getInstance read Config again and rebuild the base URL.
     */
    public static void removeInstance() {
        if (instance != null) instance = null;
    }

    public String getCurrentLangaugeSelected() {
        return currentLangaugeSelected;
    }

    @Override
    public boolean isDefaultLanguageAvailable() {
        return hmDefault != null;
    }

    /**
     * Returns null if the asset is missing or cannot be read.
     */
    public HashMap<String, ?> readFromAssets(Context context, String resourceName) {
        try {
            AssetManager assetManager = context.getAssets();
            InputStream stream = assetManager.open(resourceName);
            return readFromStream(context, stream);
        } catch (FileNotFoundException e) {
            Log.e(LOG_TITLE, e.toString() + " Resource file is not found in assets");
            return null;
        } catch (IOException e) {
            Log.e(LOG_TITLE, e.toString() + " Unable to read language resource file");
            return null;
        }
    }


    @Override
    protected HashMap<String, ?> readFromStream(Context context, InputStream stream) {
        return JsonUtils.getLanguageResourceValues(stream);
    }


    /**
     * This method retrieves Language resource from the web service via the passed language string,
     * saves it locally and reads it back from the saved file.
     *
     * @param context          Mostly the activity context, used to save and read the local resource
     * @param languageSelected This is used query the resource from the web service, ex: en
     * @return A HashMap of language resources
     */
    @Override
    public HashMap<String, ?> retrieveAndLoadResource(Context context, String languageSelected) {
        // Unlike the base class, this always downloads and never reads the saved file first. It
        // returns null on connection errors or any status other than 200.
        HashMap<String, ?> hm = null;
        // ex: <baseResourceUrl>locale-en.json
        String baseUrl = baseResourceUrl + baseUrlFilePrefix + languageSelected + ".json";
        Log.i(LOG_TITLE, "Resource URL: " + baseUrl);
        HttpURLConnection conn;
        int response;
        try {
            URL url = new URL(baseUrl);
            conn = (HttpURLConnection) url.openConnection();
            conn.setReadTimeout(READ_TIME_OUT);
            conn.setConnectTimeout(CONNECTION_TIME_OUT);
            conn.setRequestMethod("GET");
            conn.setDoInput(true);
            response = conn.getResponseCode();
        } catch (Exception e) {
            Log.e(LOG_TITLE, e.toString());
            return hm;
        }
        if (response == HttpURLConnection.HTTP_OK) {
            try {
                // save the stream to a local file, then parse it from there
                FileOutputStream outStream = context.openFileOutput(resourceFileNamePrefix + languageSelected, Context.MODE_PRIVATE);
                InputStream is = conn.getInputStream();
                readAndSaveResourceFile(is, outStream);
                // The returned map is parsed from the saved copy, not from the network stream.
                hm = readFromSavedFile(context, languageSelected);
                Log.i(LOG_TITLE, "Service file is created: " + resourceFileNamePrefix + languageSelected);
            } catch (FileNotFoundException e) {
                Log.e(LOG_TITLE, "file not found");
            } catch (Exception e) {
                Log.e(LOG_TITLE, e.toString());
            }
        }
        return hm;

    }

    /**
     * Sets the current language; a null language also clears the current resource.
     *
     * @param selectedLang The language which is selected by the user as current
     */
    public void setCurrentLangaugeSelected(String selectedLang) {
        // A null language clears the current map, so lookups fall back to the default. A non-null
        // language leaves hmCurrent untouched; setCurrentResource must be called separately.
        if (selectedLang == null) hmCurrent = null;
        this.currentLangaugeSelected = selectedLang;
    }
}
