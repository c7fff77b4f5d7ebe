/*
 * Supplies theme resources through one shared object built on Resource. It points the base URL,
 * file prefixes and log tag at theme files, parses fetched theme streams as XML into a key-value
 * map, and tracks which theme is selected. It also caches downloaded logo images as PNG files in
 * app-private storage. getInstance creates the object on first use, and removeInstance drops it so
 * the next getInstance rebuilds it from Config.
 */
package de.briredex.videoplayer.lib.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import de.briredex.videoplayer.lib.utils.AppConstants;
import de.briredex.videoplayer.lib.utils.Config;
import de.briredex.videoplayer.lib.utils.XmlUtils;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

public class ThemeResource extends Resource
{

    private String currentResourceSelected;
    private static ThemeResource instance;

    /**
     * The theme files lie under "/player/theme/" on the domain from Config.
     */
    private ThemeResource(Context context)
    {
        // The domain comes from DOMAIN_NAME_KEY; if that is absent, the value under
        // "domain_constant_key" is used, and failing both, a built-in default; "/player/theme/" is
        // then appended.
        this.baseResourceUrl = Config.getInstance(context).getString(AppConstants.DOMAIN_NAME_KEY,Config.getInstance(context).getString("domain_constant_key", "https://www.portal.example"))
                + "/player/theme/";
        this.baseUrlFilePrefix = "player.theme";
        this.resourceFileNamePrefix = "Theme_";
        this.LOG_TITLE = "ThemeResource";
    }

    public String getCurrentThemeSelected()
    {
        return currentResourceSelected;
    }

    public boolean isDefaultResourceAvailable()
    {
        // True once the inherited default map is non-null.
        return (hmDefault != null);
    }

    @Override
    protected HashMap<String, String> readFromStream(Context context, InputStream streamFileResource)
    {
        return XmlUtils.parseThemeResourceXml(context, streamFileResource);
    }

    public static ThemeResource getInstance(Context context)
    {
        if (instance == null)
        {
            instance = new ThemeResource(context);
        }
        return instance;
    }

    public static void removeInstance()
    {
        if (instance != null)
        {
            instance = null;
        }
    }

    public void setCurrentThemeSelected(String s)
    {
        // A null name also clears hmCurrent, while a non-null name leaves hmCurrent as it is.
        if (s == null)
            this.hmCurrent = null;
        this.currentResourceSelected = s;
    }

    /**
     * Returns null when the file is missing or cannot be decoded; the error is only logged.
     */
    private Bitmap retrieveLogoImage(Context context, String file)
    {
        Bitmap bitmap = null;
        try
        {
            FileInputStream fis = context.openFileInput(file);
            bitmap = BitmapFactory.decodeStream(fis);
            fis.close();
        }
        catch (Exception ex)
        {
            Log.e(this.LOG_TITLE, ex.toString());
        }

        return bitmap;
    }

    private void saveLogoImage(Context context, String file, Bitmap bitmap)
    {
        try
        {
            FileOutputStream fos = context.openFileOutput(file, Context.MODE_PRIVATE);
            // A null bitmap throws here and is caught, so no file is written and the read-back
            // that follows returns null.
            bitmap.compress(Bitmap.CompressFormat.PNG, 90, fos);
            fos.close();
        }
        catch (Exception ex)
        {
            Log.e(this.LOG_TITLE, ex.toString());
        }
    }

    /**
     * Synchronized so that only one call at a time reads, downloads or writes a cache file; the
     * file is named from uniqueTokenKey, e.g. token "a1" gives logo_image_a1.png. A cached file is
     * used before the URL. Otherwise a 200 reply is decoded, saved and read back from disk, while
     * any other status or an exception yields null.
     */
    public synchronized Bitmap retrieveLogoImageFromUrl(Context context, String url, String uniqueTokenKey)
    {
        Bitmap bitmap = null;
        try
        {
            String file = "logo_image_" + uniqueTokenKey + ".png";
            bitmap = retrieveLogoImage(context, file);
            if (bitmap == null)
            {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();

                if (connection.getResponseCode() == HttpURLConnection.HTTP_OK)
                {
                    bitmap = BitmapFactory.decodeStream(connection.getInputStream());
                    saveLogoImage(context, file, bitmap);
                    return retrieveLogoImage(context, file);
                }
            }
        }
        catch (Exception ex)
        {
            Log.e(this.LOG_TITLE, ex.toString());
        }

        return bitmap;
    }
}
