package com.branovex.utils;

import android.os.Bundle;

import mivevan.ObjectEquality;

import java.util.Set;

public class Validate {

    /**
     * <p>Validate that the specified argument is not {@code null};
     * otherwise throwing an exception.
     *
     * <p>The message of the exception is &quot;The validated object is
     * null&quot;.</p>
     *
     * @param obj  the object to check
     * @throws IllegalArgumentException if the object is {@code null}
     */
    public static void notNull(final Object obj) {
        notNull(obj, "The validated object is null");
    }

    /**
     * <p>Validate that the specified argument is not {@code null};
     * otherwise throwing an exception with the specified message.
     *
     * <pre>Validate.notNull(myObject, "The object must not be null");</pre>
     *
     * @param obj  the object to check
     * @param message  the exception message if invalid
     * @throws IllegalArgumentException if the object is {@code null}
     */
    public static void notNull(final Object obj, final String message) {
        if (obj == null) {
            throw new IllegalArgumentException(message);
        }
    }

    /**
     * Throws IllegalArgumentException with the given message when the expression is false.
     */
    public static void isTrue(final boolean expression, final String message) {
        if (expression == false) {
            throw new IllegalArgumentException(message);
        }
    }

    /**
     * Null-tolerant deep equality: nested Bundles are compared recursively, every other value goes
     * through ObjectEquality.equal. Two nulls are equal, one null against a Bundle is not.
     */
    static public boolean areEqual(Bundle b1, Bundle b2) {
        if (b1 == null && b2 == null)
            return true;
        if (b1 == b2)
            return true;
        if (b1 == null || b2 == null)
            return false;
        Set<String> s1 = b1.keySet();
        Set<String> s2 = b2.keySet();
        // Equal sizes plus containsAll means both key sets are identical, so walking s1 alone
        // covers every key of b2.
        if (s1.size() != s2.size() || !s1.containsAll(s2))
            return false;

        for (String key : s1) {
            Object v1 = b1.get(key);
            Object v2 = b2.get(key);
            // Only when both values are Bundles is recursion used; a Bundle against a non-Bundle
            // falls through to ObjectEquality.equal.
            if (v1 instanceof Bundle && v2 instanceof Bundle) {
                if (!areEqual((Bundle) v1, (Bundle) v2))
                    return false;
            } else if (!ObjectEquality.equal(v1, v2))
                return false;
        }
        return true;
    }

}
