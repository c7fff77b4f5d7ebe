/*
 * Static helpers for languages and network text: they give a language's display name, check a code
 * against a resource array of right-to-left languages, run a blocking HTTP GET that returns the
 * body as text, and match two-letter against three-letter language codes. These methods keep no
 * state of their own and do not modify the public static fields.
 */
package de.briredex.videoplayer.lib.utils;

import android.content.Context;
import android.util.Log;

import de.briredex.videoplayer.lib.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

public class AppUtils {
    /**
     * Both timeouts are 60000 milliseconds, the unit that HttpURLConnection's timeout setters
     * take.
     */
    public static final int CONNECTION_TIME_OUT = 60000;//60 sec

    public static final int READ_TIME_OUT = 60 * 1000;


    public static final String LOG_TITLE = "AppUtils";
    public static String PING_URL = "https://www.google.co.in/";
    public static String guilanguage = "";

    public static String getPingUrl() {

        return "https://www.google.co.in/";
    }

    // Name of the given language, written in the display language
    public static String getLocaleSpecificLanguageName(String displayLanguage, String language) {
        // Both arguments become language-only locales; for example, display "de" and language "fr"
        // asks for the name of French written in German.
        return new Locale(language).getDisplayName(new Locale(displayLanguage));
    }


    /**
     * A null code returns false without reading resources. Otherwise the code is trimmed and must
     * equal an array entry exactly, case included, so " he " can match "he" but "HE" cannot.
     */
    public static boolean isRTL(Context context, String selectedLanguageCode) {

        if (selectedLanguageCode != null) {
            String[] rtlLanguageList = context.getResources().getStringArray(R.array.rtl_language_list);
            for (String str : rtlLanguageList) {
                if (selectedLanguageCode.trim().compareTo(str) == 0) {
                    return true;
                }
            }
        }
        return false;
    }

    public static String retrieveResponse(String url) throws IOException {

        URL urlToRequest = new URL(url);
        Log.i(LOG_TITLE, "Query url: " + urlToRequest.toString());
        HttpURLConnection urlConnection = (HttpURLConnection) urlToRequest.openConnection();
        urlConnection.setReadTimeout(READ_TIME_OUT);
        urlConnection.setConnectTimeout(CONNECTION_TIME_OUT);
        urlConnection.setRequestMethod("GET");
        urlConnection.setDoInput(true);

        // getResponseCode performs the request. Only status 200 yields a body, and any other
        // status, such as 204, 404 or 500, returns null; connect or read failures and timeouts
        // throw IOException.
        if(urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {

            BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
            StringBuilder response = new StringBuilder();

            String line;
            // readLine drops line breaks and they are not added back, so a body of "a\nb" comes
            // back as "ab".
            while ((line = reader.readLine()) != null) {
                response.append(line);
            }
            return response.toString();
        }

        return null;
    }

   public static boolean isLanguageMatch(String language, String rightLangCode) {
        // Matches case-insensitively, either as identical codes or as a two-letter code paired
        // with one of its listed three-letter codes. For example, ("ZH", "yue") is true, while
        // ("eng", "en") is false because the pairing is one-way. language must be non-null.
        if (language.equalsIgnoreCase(rightLangCode)){
            return true;
        }
       if (language.equalsIgnoreCase("en") && rightLangCode.equalsIgnoreCase("eng")){
           return true;
       }
        if (language.equalsIgnoreCase("de") && rightLangCode.equalsIgnoreCase("deu")){
            return true;
        }
        if (language.equalsIgnoreCase("it") && rightLangCode.equalsIgnoreCase("ita")){
            return true;
        }
        if (language.equalsIgnoreCase("fr") && rightLangCode.equalsIgnoreCase("fra")){
            return true;
        }
        if (language.equalsIgnoreCase("he") && rightLangCode.equalsIgnoreCase("heb")){
            return true;
        }
        if (language.equalsIgnoreCase("es") && rightLangCode.equalsIgnoreCase("spa")){
            return true;
        }
        if (language.equalsIgnoreCase("zh") && (rightLangCode.equalsIgnoreCase("zho")
                        || rightLangCode.equalsIgnoreCase("chi")
                        || rightLangCode.equalsIgnoreCase("cmn")
                        || rightLangCode.equalsIgnoreCase("yue"))){
            return true;
        }
        if (language.equalsIgnoreCase("ja") && rightLangCode.equalsIgnoreCase("jpn")){
            return true;
        }
        if (language.equalsIgnoreCase("ru") && rightLangCode.equalsIgnoreCase("rus")){
            return true;
        }
        if (language.equalsIgnoreCase("ar") && (rightLangCode.equalsIgnoreCase("ara") || rightLangCode.equalsIgnoreCase("arb"))){
            return true;
        }
        if (language.equalsIgnoreCase("ko") && rightLangCode.equalsIgnoreCase("kor")){
            return true;
        }
        if (language.equalsIgnoreCase("hi") && rightLangCode.equalsIgnoreCase("hin")){
            return true;
        }
        return language.equalsIgnoreCase("el") && rightLangCode.equalsIgnoreCase("ell");
   }
}
