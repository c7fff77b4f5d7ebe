/*
 * Extends the licence settings with the values a DRMtoday licence server needs, reusing the base
 * constructor, parcel layout and equality. getCustomDataJSON turns the user, session and merchant
 * into a JSON string, and the remaining ids and token are held for the code that builds the
 * request. The own fields follow the base ones in the parcel, in the order writeToParcel lists
 * them, and the Parcel constructor must read them in that same order.
 */
package com.branovex.android.drm;

import android.os.Parcel;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Objects;

/**
 * A {@link DrmConfiguration} for a DRMtoday licence server: the user, session and merchant sent
 * as custom data, the ids sent in the licence URL and an optional upfront auth token.
 */
public class DrmTodayConfiguration extends DrmConfiguration {
    public final String userId;
    public final String sessionId;
    public final String merchant;
    public final String assetId;
    public final String variantId;
    public final String requestId;
    public final String authToken;

    /**
     * The mobile service takes Widevine requests at the configured URL itself
     */
    public final boolean isDRMTodayMobile;

    protected DrmTodayConfiguration(Builder builder) {
        // The base constructor runs first and resolves the DRM choices from the same builder.
        super(builder);
        userId = builder.userId;
        sessionId = builder.sessionId;
        merchant = builder.merchant;
        assetId = builder.assetId;
        variantId = builder.variantId;
        requestId = builder.requestId;
        authToken = builder.authToken;
        isDRMTodayMobile = builder.isDRMTodayMobile;
    }

    protected DrmTodayConfiguration(Parcel in) {
        // The base fields come first in the parcel, so they must be read before the DRMtoday ones.
        super(in);
        userId = in.readString();
        sessionId = in.readString();
        merchant = in.readString();
        assetId = in.readString();
        variantId = in.readString();
        requestId = in.readString();
        authToken = in.readString();
        isDRMTodayMobile = in.readInt() != 0;
    }

    /**
     * @return the custom data of a licence request, e.g.
     * {"userId":"u","sessionId":"s","merchant":"m"}
     */
    public String getCustomDataJSON() {
        // JSONObject.put with a null value removes the key, so userId "u", sessionId null and
        // merchant "m" give {"userId":"u","merchant":"m"}.
        JSONObject customData = new JSONObject();
        try {
            customData.put("userId", userId);
            customData.put("sessionId", sessionId);
            customData.put("merchant", merchant);
        } catch (JSONException e) {
            // The checked JSONException is rethrown unchecked, so callers need not handle it.
            throw new IllegalStateException(e);
        }
        return customData.toString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(userId);
        dest.writeString(sessionId);
        dest.writeString(merchant);
        dest.writeString(assetId);
        dest.writeString(variantId);
        dest.writeString(requestId);
        dest.writeString(authToken);
        dest.writeInt(isDRMTodayMobile ? 1 : 0);
    }

    @Override
    public boolean equals(Object o) {
        // super.equals already returned false for any other class, so the cast below only sees
        // DrmTodayConfiguration objects.
        if (!super.equals(o)) return false;
        DrmTodayConfiguration that = (DrmTodayConfiguration) o;
        return isDRMTodayMobile == that.isDRMTodayMobile
                && Objects.equals(userId, that.userId)
                && Objects.equals(sessionId, that.sessionId)
                && Objects.equals(merchant, that.merchant)
                && Objects.equals(assetId, that.assetId)
                && Objects.equals(variantId, that.variantId)
                && Objects.equals(requestId, that.requestId)
                && Objects.equals(authToken, that.authToken);
    }

    @Override
    public int hashCode() {
        // authToken and isDRMTodayMobile are left out of the hash, and objects equal under equals
        // still share a hash code.
        return 31 * super.hashCode() + Objects.hash(userId, sessionId, merchant, assetId, variantId, requestId);
    }

    public static final Creator<DrmTodayConfiguration> CREATOR = new Creator<DrmTodayConfiguration>() {
        @Override
        public DrmTodayConfiguration createFromParcel(Parcel source) {
            return new DrmTodayConfiguration(source);
        }

        @Override
        public DrmTodayConfiguration[] newArray(int size) {
            return new DrmTodayConfiguration[size];
        }
    };

    /**
     * The DRMtoday values are set before the general ones, whose setters return the base builder.
     */
    public static class Builder extends DrmConfiguration.Builder {
        private String userId;
        private String sessionId;
        private String merchant;
        private String assetId;
        private String variantId;
        private String requestId;
        private String authToken;
        private boolean isDRMTodayMobile;

        /**
         * The three custom data values are required constructor arguments. The URL goes to the
         * base builder, which keeps its own defaults.
         */
        public Builder(String url, String userId, String sessionId, String merchant) {
            super(url);
            this.userId = userId;
            this.sessionId = sessionId;
            this.merchant = merchant;
        }

        public Builder assetId(String assetId) {
            this.assetId = assetId;
            return this;
        }

        public Builder variantId(String variantId) {
            this.variantId = variantId;
            return this;
        }

        public Builder requestId(String requestId) {
            this.requestId = requestId;
            return this;
        }

        public Builder authToken(String authToken) {
            this.authToken = authToken;
            return this;
        }

        public Builder drmTodayMobile(boolean isDRMTodayMobile) {
            this.isDRMTodayMobile = isDRMTodayMobile;
            return this;
        }

        @Override
        public DrmTodayConfiguration get() {
            // Base setters return this same object, so get still builds a DrmTodayConfiguration
            // after them, though the chain's static type is then DrmConfiguration.
            return new DrmTodayConfiguration(this);
        }
    }
}
