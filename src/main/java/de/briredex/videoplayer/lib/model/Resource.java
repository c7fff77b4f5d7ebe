package de.briredex.videoplayer.lib.model;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import com.google.gson.internal.LinkedTreeMap;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

/**
 * Shared lookup and download logic for language and theme resources. hmCurrent is tried before
 * hmDefault, and getValue picks the lookup by subclass type.
 */
public abstract class Resource {
	/**
	 * Both timeouts are in milliseconds, so 5000 means 5 seconds.
	 */
	static final int READ_TIME_OUT = 5000;
	static final int CONNECTION_TIME_OUT = 5000;

	protected String LOG_TITLE = "Resource";
	String baseResourceUrl;
	String baseUrlFilePrefix;
	HashMap<String, ?> hmCurrent;
	HashMap<String, ?> hmDefault;
	private String defaultFileName;
	String resourceFileNamePrefix;

	/**
	 * An exact key match wins. Otherwise the id is treated as a dotted path into nested maps.
	 */
	private String fetchStringForlanguage(HashMap hashMap, String id) {
		if (hashMap.containsKey(id)) {
			return (String) hashMap.get(id);
		} else {
			return traverseNodesAndFetchValue(hashMap, id);
		}
	}

	/**
	 * 1) first check in the current resource
	 * 2) if not find then fall back to default resource
	 * 3) if not then return an empty string
	 *
	 * @param id text ID
	 * @return Text string
	 */

	private String getLanguageString(String id) {

		HashMap hashMapToUse = null;
		// An empty string in the current map counts as missing and falls through to the default
		// map.
		if ((hmCurrent == null) || (fetchStringForlanguage(hmCurrent, id).isEmpty())) {
			if (hmDefault != null && !fetchStringForlanguage(hmDefault, id).isEmpty()) {
				hashMapToUse = hmDefault;
			} else {
				// Language lookups return "" rather than null when no map has the text.
				return "";
			}
		} else {
			hashMapToUse = hmCurrent;
		}

		return fetchStringForlanguage(hashMapToUse, id);

	}

	/**
	 * 1) first check in the current resource
	 * 2) if not find then fall back to default resource
	 * 3) if not then return null
	 *
	 * @param id Theme ID
	 * @return Theme string
	 */
	private String getThemeString(String id) {
		// Theme lookups use flat keys only, with no dotted-path traversal. They return null when
		// neither map has the id.
		if (hmCurrent != null) {
			if ((hmCurrent.get(id)) != null) {
				String ret = hmCurrent.get(id).toString();
				if (ret != null) {
					return ret;
				}
			}
		}
		if (hmDefault != null) {
			if (hmDefault.get(id) != null) {
				String ret = hmDefault.get(id).toString();
				if (ret != null) {
					return ret;
				}
			}

		}

		return null;
	}

	/**
	 * Let's say id is: "String.App.UpdatingPleaseWait"
	 * We first split the string based on delimiter "."
	 * In this case:
	 * [String, App, UpdatingPleaseWait]
	 * The first token is looked up in the map, then each following token
	 * descends into the nested map until a non-map value is found.
	 * That value is returned if it is a string, otherwise an empty string.
	 *
	 * @param hashMap
	 * @param id
	 * @return
	 */
	private String traverseNodesAndFetchValue(HashMap hashMap, String id) {
		// "String.App.UpdatingPleaseWait" gives three tokens. split takes a regex, so the dot must
		// be escaped.
		String[] arrayTokens = id.split("\\.");//'.' needs escape
		// traverse each key
		LinkedTreeMap linkedTreeMap = (LinkedTreeMap) hashMap.get(arrayTokens[0]);
		if (linkedTreeMap == null) return "";
		Object finalObject = null;
		// A single-token id, or a path that ends on a nested map, leaves finalObject null and
		// yields "".
		for (int i = 1; i < arrayTokens.length; i++) {
			String currentToken = arrayTokens[i];
			Object obj = linkedTreeMap.get(currentToken);
			if (obj instanceof LinkedTreeMap) {
				linkedTreeMap = (LinkedTreeMap) obj;
			} else {
				finalObject = obj;
				break;
			}
		}
		if (finalObject instanceof String) {
			return finalObject.toString();
		} else {
			return "";
		}
	}

	public String getValue(String id) {
		// Any other subclass gets "".
		if (this instanceof LanguageResource) {
			return getLanguageString(id);
		} else if (this instanceof ThemeResource) {
			return getThemeString(id);
		}
		return "";
	}

	public boolean isDefaultLanguageAvailable() {
		return hmDefault != null;
	}

	/**
	 * Copies in 2048-byte chunks until read returns -1, then closes both streams.
	 */
	protected void readAndSaveResourceFile(InputStream in, OutputStream os) throws IOException {
		byte buf[] = new byte[2048];
		int len;
		do {
			len = in.read(buf);
			if (len > 0) {
				os.write(buf, 0, len);
			}
		} while (len >= 0);
		in.close();
		os.close();
	}

	/**
	 * This method is used to retrieving the locally saved resource file.
	 *
	 * @param context
	 * @param resourceLanguage
	 * @return
	 */
	public HashMap<String, ?> readFromSavedFile(Context context, String resourceLanguage) {
		try {
			// For prefix "AppLanguage_" and language "en", this opens "AppLanguage_en".
			FileInputStream fileInputStream = context.openFileInput(resourceFileNamePrefix + resourceLanguage);
			return readFromStream(context, fileInputStream);
		} catch (FileNotFoundException e) {
			Log.e(LOG_TITLE, e.toString() + " local language resource file not found: " + resourceFileNamePrefix + resourceLanguage);
		} // catch
		return null;
	}

	/**
	 * The base class returns an empty map; subclasses override this to parse the stream.
	 */
	protected HashMap<String, ?> readFromStream(Context context, InputStream inputStream) {
		return new HashMap<>();
	}

	public void removeDefaultResource() {
		hmDefault = null;
	}

	/**
	 * This method retrieves Theme resource from web assets and loads in Hashmap.
	 * First checks if there is local resource available, if not then read from the web service
	 *
	 * @param context    Mostly the activity context, to get the local resource
	 * @param resourceID This is used query the resource from the web service, ex: en
	 * @return A HashMap of language resources
	 */
	public HashMap<String, ?> retrieveAndLoadResource(Context context, String resourceID) {
		//First try to get the locally saved file
		HashMap<String, ?> hashMap = null;
		HttpURLConnection conn;
		int response;
		try {
			// A saved file always wins, so this method never refreshes an existing local copy from
			// the network.
			hashMap = readFromSavedFile(context, resourceID);
			if (hashMap != null) {
				return hashMap;
			}
			// Unlike LanguageResource, the URL puts a dot between the prefix and the ID and uses a
			// ".xml" extension.
			String baseUrl = baseResourceUrl + baseUrlFilePrefix + "." + resourceID + ".xml";
			Log.i(LOG_TITLE, "Resource URL: " + baseUrl);
			URL url = new URL(baseUrl);
			conn = (HttpURLConnection) url.openConnection();
			conn.setReadTimeout(READ_TIME_OUT);
			conn.setConnectTimeout(CONNECTION_TIME_OUT);
			conn.setRequestMethod("GET");
			conn.setDoInput(true);
			response = conn.getResponseCode();
		} catch (Exception e) {
			Log.e(LOG_TITLE, e.toString());
			// hashMap is null at this point, because a non-null saved map has already been
			// returned.
			return hashMap;
		}
		if (response == HttpURLConnection.HTTP_OK) {
			String fileForLang = resourceFileNamePrefix + resourceID;
			try {
				FileOutputStream fileOutputStream = context.openFileOutput(fileForLang, Context.MODE_PRIVATE);
				InputStream inputStream = conn.getInputStream();
				readAndSaveResourceFile(inputStream, fileOutputStream);
				// read the saved file back
				hashMap = readFromSavedFile(context, resourceID);
				Log.i(LOG_TITLE, "Service file is created: " + resourceFileNamePrefix + resourceID);
			} catch (FileNotFoundException e) {
				Log.e(LOG_TITLE, "file not found");
				context.deleteFile(fileForLang);
			} catch (Exception e) {
				Log.e(LOG_TITLE, e.toString());
				context.deleteFile(fileForLang);
			}
		}
		return hashMap;

	}

	/**
	 * Sets the current Resources
	 *
	 * @param hashMap The HashMap of the current theme
	 */
	public void setCurrentResource(HashMap<String, ?> hashMap) {
		this.hmCurrent = hashMap;
	}

	/**
	 * This method should be called before using default resource.
	 *
	 * @param defaultFileName
	 */
	public void setDefaultFileName(String defaultFileName) {
		this.defaultFileName = defaultFileName;
	}

	/**
	 * Loads the default resource from the assets if it is not loaded yet.
	 *
	 * @param context The activity context to read local resource
	 */
	public void setDefaultResource(Context context) {
		// Loaded only once. A later setDefaultFileName has no effect until removeDefaultResource
		// clears hmDefault.
		if (this.hmDefault == null) {
			// read from local path
			try {
				// Without an explicit name, each subclass falls back to its bundled default asset.
				if (defaultFileName == null) {
					if (this instanceof LanguageResource) {
						this.defaultFileName = "locale-en.json"; //Default language file
					} else if (this instanceof ThemeResource) {
						this.defaultFileName = "player.theme.xml";
					}
				}

				AssetManager assetManager = context.getAssets();
				InputStream stream = assetManager.open(defaultFileName);
				// hmDefault stays null if opening or reading the asset fails.
				hmDefault = readFromStream(context, stream);
			} catch (FileNotFoundException e) {
				Log.e(LOG_TITLE, e.toString() + " Resource file is not found at local location");
			} catch (IOException e) {
				Log.e(LOG_TITLE, e.toString() + " Unable to read language resource file");
			}
		}
	}
}
