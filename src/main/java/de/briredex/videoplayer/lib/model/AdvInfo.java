/*
 * Serializable value object for one advertising campaign item: its id, teaser text, link target, a
 * map of image entries, a manifest URL, and insertion points kept as an unparsed string. It only
 * stores and returns what it is given, and it also defines three shared string constants for
 * ad-related keys.
 */
package de.briredex.videoplayer.lib.model;

import java.io.Serializable;
import java.util.HashMap;

public class AdvInfo implements Serializable {

	/**
	 * These are public and static so callers can build or compare keys without an instance;
	 * nothing in this class reads them.
	 */
	public static final String adKeyPrefix = "CampaignItemImage";
	public static final String PREROLL_AD = "VideoPreRoll";
	public static final String POSTROLL_AD = "VideoPostRoll";

	private String campaignItemId;
	private String teaserText;
	private String insertionPointsStr;
	private String linkTarget;
	private HashMap<String, String> adItemImageMap;
	private String AdvManifestUrl;

	/**
	 * The map reference is stored as given, so later changes to the caller's map show up here; no
	 * argument is checked for null.
	 */
	public AdvInfo(String campaignItemId, String teaserText, String insertionPointsStr, String linkTarget, HashMap<String, String> adItemImageMap, String AdvManifestUrl) {
		this.campaignItemId = campaignItemId;
		this.teaserText = teaserText;
		this.insertionPointsStr = insertionPointsStr;
		this.linkTarget = linkTarget;
		this.adItemImageMap = adItemImageMap;
		this.AdvManifestUrl = AdvManifestUrl;
	}

	public HashMap<String, String> getAdItemImageMap() {
		return adItemImageMap;
	}

	public String getAdvManifestUrl() {
		return AdvManifestUrl;
	}

	public String getCampaignItemId() {
		return campaignItemId;
	}

	public String getInsertionPointsStr() {
		return insertionPointsStr;
	}

	public String getLinkTarget() {
		return linkTarget;
	}

	public String getTeaserText() {
		return teaserText;
	}

	public void setAdItemImageMap(HashMap<String, String> adItemImageMap) {
		this.adItemImageMap = adItemImageMap;
	}

	public void setAdvManifestUrl(String advManifestUrl) {
		AdvManifestUrl = advManifestUrl;
	}

	public void setCampaignItemId(String campaignItemId) {
		this.campaignItemId = campaignItemId;
	}

	public void setInsertionPointsStr(String insertionPointsStr) {
		this.insertionPointsStr = insertionPointsStr;
	}

	public void setLinkTarget(String linkTarget) {
		this.linkTarget = linkTarget;
	}

	public void setTeaserText(String teaserText) {
		this.teaserText = teaserText;
	}
}
