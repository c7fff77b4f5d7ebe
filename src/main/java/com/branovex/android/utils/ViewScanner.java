/*
 * Returns the single layout view that has a given id and class, wrapped in a list of id-view
 * pairs.
 */
package com.branovex.android.utils;

import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Looks up the views that a component draws into inside a player layout.
 */
public class ViewScanner {

    private ViewScanner() {
    }

    /**
     * Finds the view with the given id in the layout. It is returned, paired with its id, only
     * when it is of the expected class; otherwise the result is empty.
     */
    public static Collection<Pair<Integer, View>> scanComponentView(ViewGroup layout, int viewId, Class<? extends View> viewClass) {
        List<Pair<Integer, View>> views = new ArrayList<>();
        View view = layout.findViewById(viewId);
        // findViewById gives null when no view has the id, and isInstance is false for null. A
        // missing view and a view of another class both leave the list empty.
        if (viewClass.isInstance(view)) {
            views.add(new Pair<>(viewId, view));
        }
        return views;
    }
}
