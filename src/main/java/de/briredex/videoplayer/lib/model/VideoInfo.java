/*
 * Describes one video to play: its URL, content and page ids, whether controls show, a skip value,
 * DRM and spot flags, and an optional VideoDetail. Gson's @SerializedName maps JSON keys such as
 * contentID and pageID onto these fields. The constructor sets only url and controlEnable, so the
 * other fields stay null or false until they are set or filled by Gson.
 */
package de.briredex.videoplayer.lib.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class VideoInfo implements Serializable
{

    @SerializedName("contentID")
    private String contentId;
    @SerializedName("pageID")
    private String deepContentId;
    @SerializedName("url")
    private String url;
    @SerializedName("enableControls")
    private boolean controlEnable;
    /**
     * Kept as the raw string from the skippable key; nothing here parses it as a number.
     */
    @SerializedName("skippable")
    private String SkipDuration;
    @SerializedName("drmProtected")
    private boolean isDrmProtected;
    /**
     * Holds the JSON spot flag and is read through isNotMovie.
     */
    @SerializedName("spot")
    private boolean isNotMovie;
    /**
     * Without an annotation, Gson matches this field by its own name, videoDetail.
     */
    private VideoDetail videoDetail;

    public VideoInfo(String url, boolean controlEnable)
    {
        this.url = url;
        this.controlEnable = controlEnable;
    }

    public String getContentId()
    {
        return contentId;
    }

    public String getDeepContentId()
    {
        return deepContentId;
    }

    public String getSkipDuration()
    {
        return SkipDuration;
    }

    public String getUrl()
    {
        return url;
    }

    public VideoDetail getVideoDetail()
    {
        return videoDetail;
    }

    public boolean isControlEnable()
    {
        return controlEnable;
    }

    public boolean isDrmProtected()
    {
        return isDrmProtected;
    }

    public boolean isNotMovie()
    {
        return isNotMovie;
    }

    public void setContentId(String contentId)
    {
        this.contentId = contentId;
    }

    public void setControlEnable(boolean controlEnable)
    {
        this.controlEnable = controlEnable;
    }

    public void setDeepContentId(String deepContentId)
    {
        this.deepContentId = deepContentId;
    }

    public void setDrmProtected(boolean isDrmProtected)
    {
        this.isDrmProtected = isDrmProtected;
    }

    public void setNotMovie(boolean isNotMovie)
    {
        this.isNotMovie = isNotMovie;
    }

    public void setSkipDuration(String skipDuration)
    {
        SkipDuration = skipDuration;
    }

    public void setUrl(String url)
    {
        this.url = url;
    }

    public void setVideoDetail(VideoDetail videoDetail)
    {
        this.videoDetail = videoDetail;
    }


}
