package de.briredex.videoplayer.lib.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class VideoDetail implements Serializable
{

    /**
     * Integer, not int, so a missing "nid" stays null instead of 0.
     */
    @SerializedName("nid")
    @Expose
    private Integer nid;
    @SerializedName("title")
    @Expose
    private String title;
    @SerializedName("type")
    @Expose
    private String type;

    /**
     * 
     * @return
     * The nid
     */
    public Integer getNid() {
        return nid;
    }

    /**
     * 
     * @param nid
     * The nid
     */
    public void setNid(Integer nid) {
        this.nid = nid;
    }

    /**
     * 
     * @return
     * The title
     */
    public String getTitle() {
        return title;
    }

    /**
     * 
     * @param title
     * The title
     */
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * 
     * @return
     * The type
     */
    public String getType() {
        return type;
    }

    /**
     * 
     * @param type
     * The type
     */
    public void setType(String type) {
        this.type = type;
    }

}
