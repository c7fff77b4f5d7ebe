/*
 * Loads a language's string map from a bundled JSON asset into the shared LanguageResource
 * singleton, then passes an "action_langauge_received" intent to me.a(context).a. A non-English
 * code is tried first as "locale-<code>.json". English is loaded when the code is "en" or when
 * that file yields nothing. A null code only clears the selected language.
 */
package de.briredex.videoplayer.lib.service;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import de.briredex.videoplayer.lib.model.LanguageResource;

import mivevan.me;

import java.util.HashMap;

public class LanguageResourceService {

    protected String LOG_TITLE = "LanguageDownloadService";
    private Context context;

    public LanguageResourceService(Context context) {
        this.context = context;
    }

    /**
     * The function helps to load the language that the end user selects.
     *
     * @param langResource - language selected
     */
    public void loadResources(String langResource) {

        Log.i(LOG_TITLE, "Service started Language received: " + langResource);
        // This runs on every call, before the null check, so the default resource is in place even
        // when langResource is null.
        if(!LanguageResource.getInstance(context).isDefaultLanguageAvailable())
            LanguageResource.getInstance(context).setDefaultResource(context);

        if (langResource != null) {
            // Trimming matters because the code is compared with "en" and put into the asset name;
            // " fr " would otherwise look up "locale- fr .json".
            langResource = langResource.trim();
            LanguageResource languageResource = LanguageResource.getInstance(context);

            HashMap<String, ?> resource = null;
            HashMap<String, ?> defaultResource = null;

            Intent intent = new Intent("action_langauge_received");
            //English will be the default language, so checking for another language first. Then english will be loaded.
            if ("en".compareTo(langResource) != 0) {
                // Example: "fr" reads "locale-fr.json". A null result marks no language as
                // selected and leaves resource null, which triggers the English fallback below.
                resource = languageResource.readFromAssets(context, "locale-" + langResource + ".json");
                if (resource != null) {
                    LanguageResource.getInstance(context).setCurrentLangaugeSelected(langResource);
                    LanguageResource.getInstance(context).setCurrentResource(resource);
                    me.a(context).a(intent);
                } else
                    LanguageResource.getInstance(context).setCurrentLangaugeSelected(null);
            }

            // Reached both for "en" itself and after a failed non-English load, since resource
            // stays null in either case.
            if (resource == null) {
                defaultResource = languageResource.readFromAssets(context, "locale-en.json");
            }

            if (defaultResource != null) {
                LanguageResource.getInstance(context).setCurrentResource(defaultResource);
                // The requested code, not "en", is recorded here, so after a failed "fr" load the
                // selection reads "fr" while the English map is current.
                LanguageResource.getInstance(context).setCurrentLangaugeSelected(langResource);
                me.a(context).a(intent);
            }

            me.a(context).a(intent);
        } else {
            LanguageResource.getInstance(context).setCurrentLangaugeSelected(null);
            me.a(context).a(new Intent("action_langauge_received"));
        }


        Log.i(LOG_TITLE, "Service is stopped");
    }
}
