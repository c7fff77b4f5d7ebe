/*
 * An immutable value of four final fields set once by the constructor; getValue returns the same
 * object as the public value field.
 */
package com.branovex.android.player;

/**
 * A descriptor of a DASH adaptation set (role, accessibility, ...).
 */
public class DashDescriptor {

    /**
     * The list of the adaptation set the descriptor came from.
     */
    public final int type;
    public final String schemeIdUri;
    public final String value;
    public final String id;

    /**
     * Stores all four arguments unchecked, so any of them can be null.
     */
    public DashDescriptor(int type, String schemeIdUri, String value, String id) {
        this.type = type;
        this.schemeIdUri = schemeIdUri;
        this.value = value;
        this.id = id;
    }

    public String getValue() {
        return value;
    }
}
