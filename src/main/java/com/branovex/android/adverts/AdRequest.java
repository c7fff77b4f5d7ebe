/*
 * Wraps an Android Bundle of ad options, with the provider name stored under one fixed key.
 * Equality and hash code depend only on that name, so requests that differ in other bundle entries
 * compare equal.
 */
package com.branovex.android.adverts;

import android.os.Bundle;

import mivevan.afs;

public class AdRequest {

    private static final String KEY_PROVIDER_NAME = "KEY_PROVIDER_NAME";

    private Bundle bundle;

    public AdRequest(String providerName) {
        this.bundle = new Bundle();
        this.bundle.putString(KEY_PROVIDER_NAME, providerName);
    }

    public AdRequest(Bundle bundle) {
        this.bundle = bundle;
    }

    /** The bundle holding the options of this request */
    public Bundle getBundle() {
        return bundle;
    }

    public String getProviderName() {
        // Returns an empty string when the key is absent or maps to null, so hashCode never
        // dereferences null.
        return bundle.getString(KEY_PROVIDER_NAME, "");
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        AdRequest that = (AdRequest) o;
        return afs.a(getProviderName(), that.getProviderName());
    }

    @Override
    public int hashCode() {
        int result = 0;
        result = 31 * result + getProviderName().hashCode();
        return result;
    }
}
