/*
 * Holds one subtitle track's identity and display data on top of the indices kept by Track. A
 * track is either created empty and filled through setters, or seeded from a format object that
 * supplies its id, mime type and language. getLabel returns the first non-empty value among a
 * string taken from the format, the name, and the language's display name, falling back to
 * "Unknown", and toString returns that label.
 */
package com.branovex.android.player.models;

import com.branovex.utils.LanguageUtils;

import mivevan.afs;
import mivevan.qc;

import java.util.Locale;

public class SubtitleTrack extends Track {
    private String language;
    private String mimeType;
    private String name;
    private String id;
    private boolean sideloaded;
    private String url;
    /**
     * Stays null for tracks made with the no-argument constructor, which getLabel checks for.
     */
    private final qc format;

    public SubtitleTrack() {
        this.format = null;
    }

    /**
     * Only id, mime type and language come from the format; name, url and sideloaded keep their
     * defaults.
     */
    public SubtitleTrack(qc format) {
        this.format = format;
        setId(format.a);
        setMimeType(format.e);
        setLanguage(format.f_3);
    }

    public qc getFormat() {
        return format;
    }

    public String getId() {
        return id;
    }

    public String getLabel() {
        if (format != null && format.b != null && !format.b.isEmpty()) {
            return format.b;
        }
        if (name != null && !name.isEmpty()) {
            return name;
        } else if (language != null) {
            final Locale locale = LanguageUtils.fromString(language);
            if (LABEL_LOCALE == null) {
                return locale.getDisplayLanguage();
            } else {
                return locale.getDisplayLanguage(LABEL_LOCALE);
            }
        }
        return "Unknown";
    }

    public String getLanguage() {
        return language;
    }

    public String getMimeType() {
        return mimeType;
    }

    public String getName() {
        return name;
    }

    public boolean getSideloaded() {
        return sideloaded;
    }

    public String getUrl() {
        return url;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSideloaded(boolean sideloaded) {
        this.sideloaded = sideloaded;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public String toString() {
        return getLabel();
    }

    @Override
    public boolean equals(Object o) {
        if (!super.equals(o)) {
            return false;
        }

        // The cast holds because Track.equals already required both objects to have the same
        // class. format is not compared.
        SubtitleTrack that = (SubtitleTrack) o;

        return sideloaded == that.sideloaded
                && afs.a(language, that.language)
                && afs.a(mimeType, that.mimeType)
                && afs.a(name, that.name)
                && afs.a(id, that.id)
                && afs.a(url, that.url);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + Boolean.valueOf(sideloaded).hashCode();
        result = 31 * result + (language != null ? language.hashCode() : 0);
        result = 31 * result + (mimeType != null ? mimeType.hashCode() : 0);
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + (id != null ? id.hashCode() : 0);
        result = 31 * result + (url != null ? url.hashCode() : 0);
        return result;
    }
}
