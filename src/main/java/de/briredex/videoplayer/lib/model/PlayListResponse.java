/*
 * Gson-mapped playlist: the JSON key "playlist" fills items, and currentPosition selects the entry
 * that getCurrentItem returns.
 */
package de.briredex.videoplayer.lib.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class PlayListResponse implements Serializable {

	@SerializedName("playlist")
	private ArrayList<VideoInfo> items;

	private int currentPosition;

	public PlayListResponse() {
		this.items = new ArrayList<VideoInfo>();
	}

	public void addItem(VideoInfo info) {
		items.add(info);
	}

	/**
	 * The position starts at 0 and is never range-checked, so an empty list or an out-of-range
	 * index makes ArrayList.get throw.
	 */
	public VideoInfo getCurrentItem() {
		return items.get(currentPosition);
	}

	public ArrayList<VideoInfo> getItems() {
		return items;
	}

	public void setCurrentItem(int currentPosition) {
		this.currentPosition = currentPosition;
	}

	public void setCurrentPosition(int currentPosition) {
		this.currentPosition = currentPosition;
	}

	public void setItems(ArrayList<VideoInfo> items) {
		this.items = items;
	}

}
