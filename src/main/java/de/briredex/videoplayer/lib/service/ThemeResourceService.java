/*
 * Loads the selected theme's resources into the shared ThemeResource singleton, then passes an
 * "action_theme_received" intent to me.a(context).a. The load runs only when the requested theme
 * differs from the current one, so repeating the same name just sends the intent again. A null
 * name clears the selection and sends nothing.
 */
package de.briredex.videoplayer.lib.service;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import de.briredex.videoplayer.lib.model.ThemeResource;

import mivevan.me;

import java.util.HashMap;

public class ThemeResourceService {
    protected String LOG_TITLE = "ThemeDownloadService";
    private Context context;

    public ThemeResourceService(Context context) {
        this.context = context;
    }

    /**
     * The function helps to load the theme that the end user selects.
     *
     * @param themeReceived - theme selected
     */
    public void loadResources(String themeReceived) {

        Log.i(LOG_TITLE, "Service started Language received: " + themeReceived);
        if(!ThemeResource.getInstance(context).isDefaultLanguageAvailable())
            ThemeResource.getInstance(context).setDefaultResource(context);


        if (themeReceived != null) {
            themeReceived = themeReceived.trim();
            ThemeResource themeResource = ThemeResource.getInstance(context);

            HashMap<String, ?> resource = null;

            // The null check comes first so compareTo is never called on null. The received name
            // is already trimmed, so " blue " matches a current "blue".
            if (themeResource.getCurrentThemeSelected() == null || themeResource.getCurrentThemeSelected().compareTo(themeReceived) != 0) {
                resource = themeResource.retrieveAndLoadResource(context, themeReceived);

                if (resource != null)
                   themeResource.setCurrentThemeSelected(themeReceived);
                else
                    themeResource.setCurrentThemeSelected(null);

                // A failed load clears both the selection and the resource, so a later call with
                // the same name tries loading again.
                themeResource.setCurrentResource(resource);//Setting null also to state no URL present for the selected theme
            }
            Intent intent = new Intent("action_theme_received");
            me.a(context).a(intent);
        } else {
            ThemeResource.getInstance(context).setCurrentThemeSelected(null);
        }


        Log.i(LOG_TITLE, "Service is stopped");
    }
}
