/*
 * Holds the string settings for a player session (video, client, theme, three language choices,
 * playlist path and DRM path) as a Serializable bean. Its setters return the same object, so
 * values can be set in one chain such as new ServerData().setVideoId(id).setTheme(t) and the
 * result passed on whole.
 */
package de.briredex.videoplayer.lib.model;

import java.io.Serializable;

public class ServerData implements Serializable
{
    /**
     * Every field starts null and stays null until its setter runs, and each getter returns the
     * stored value unchanged, so callers must handle null for any value never set.
     */
    private String videoId;
    private String clientId;
    private String theme;
    private String videoLanguage;
    private String guiLanguage;
    private String subTitleLanguage;
    private String clientType;
    private String playListPath;
    private String drmPath;

    public String getClientId()
    {
        return clientId;
    }

    public String getClientType()
    {
        return clientType;
    }

    public String getDrmPath()
    {
        return drmPath;
    }

    public String getGuiLanguage()
    {
        return guiLanguage;
    }

    public String getPlayListPath()
    {
        return playListPath;
    }

    public String getSubTitleLanguage()
    {
        return subTitleLanguage;
    }

    public String getTheme()
    {
        return theme;
    }

    public String getVideoId()
    {
        return videoId;
    }

    public String getVideoLanguage()
    {
        return videoLanguage;
    }

    /**
     * Each setter stores the value as given, with no check for null or empty, and returns this so
     * calls can be chained.
     */
    public ServerData setClientId(String clientId)
    {
        this.clientId = clientId;
        return this;
    }

    public ServerData setClientType(String clientType)
    {
        this.clientType = clientType;
        return this;
    }

    public ServerData setDrmPath(String drmPath)
    {
        this.drmPath = drmPath;
        return this;
    }

    public ServerData setGuiLanguage(String guiLanguage)
    {
        this.guiLanguage = guiLanguage;
        return this;
    }

    public ServerData setPlayListPath(String playListPath)
    {
        this.playListPath = playListPath;
        return this;
    }

    public ServerData setSubTitleLanguage(String subTitleLanguage)
    {
        this.subTitleLanguage = subTitleLanguage;
        return this;
    }

    public ServerData setTheme(String theme)
    {
        this.theme = theme;
        return this;
    }

    public ServerData setVideoId(String videoId)
    {
        this.videoId = videoId;
        return this;
    }

    public ServerData setVideoLanguage(String videoLanguage)
    {
        this.videoLanguage = videoLanguage;
        return this;
    }

}
