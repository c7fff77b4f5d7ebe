/*
 * Builds Android color selectors and state-list drawables for the checked, pressed and enabled
 * states. It also parses comma-separated color strings and recolors existing progress-bar and
 * selector drawables in place. The state arrays are matched in order, so the first entry whose
 * states all match a view's current state wins. The recoloring helpers change the passed drawable
 * and return that same object, and they skip any drawable of another type.
 */
package de.briredex.videoplayer.lib.utils;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableContainer;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ScaleDrawable;
import android.graphics.drawable.StateListDrawable;

import java.util.StringTokenizer;

public class DrawableUtils {
    /**
     * The checked entry comes first, so a view whose state set includes state_checked gets
     * checked_state, and every other state set gets default_state.
     */
    public static ColorStateList getCheckStateColor(int checked_state, int default_state) {
        int[][] drawableState = new int[][]{
                new int[]{android.R.attr.state_checked,}, // checked
                new int[]{-android.R.attr.state_checked,}, // unchecked
        };

        int drawableColor[] = new int[]{
                checked_state,
                default_state
        };
        return new ColorStateList(drawableState, drawableColor);
    }

    public static Drawable getCheckStateDrawable(int checked_state, int default_state) {
        int[] checkedState = new int[]{android.R.attr.state_checked};
        int[] unCheckedState = new int[]{-android.R.attr.state_checked};

        StateListDrawable stateListDrawable = new StateListDrawable();
        stateListDrawable.addState(checkedState, new ColorDrawable(checked_state));
        stateListDrawable.addState(unCheckedState, new ColorDrawable(default_state));
        // An empty state array matches any state set. Added last, it is the fallback when neither
        // entry above matches.
        stateListDrawable.addState(new int[]{}, new ColorDrawable(default_state));

        return stateListDrawable;
    }

    /**
     * Matched top to bottom: checked+pressed, unchecked+pressed, checked+not pressed. Every
     * remaining combination, such as unchecked and not pressed, falls through to the empty-state
     * entry.
     */
    public static Drawable getCheckedAndPressedDrawable(int checked_pressed, int unchecked_pressed,
                                                        int checked_unpressed,
                                                        int unchecked_unpressed)
    {
        StateListDrawable stateListDrawable = new StateListDrawable();

        stateListDrawable.addState(new int[]{android.R.attr.state_checked, android.R.attr.state_pressed}, new ColorDrawable(checked_pressed));
        stateListDrawable.addState(new int[]{-android.R.attr.state_checked, android.R.attr.state_pressed}, new ColorDrawable(unchecked_pressed));
        stateListDrawable.addState(new int[]{android.R.attr.state_checked, -android.R.attr.state_pressed}, new ColorDrawable(checked_unpressed));
        stateListDrawable.addState(new int[]{}, new ColorDrawable(unchecked_unpressed));

        return stateListDrawable;
    }

    /**
     * Parses "r,g,b" or "r,g,b,a" with each part a plain integer from 0 to 255. For example,
     * "255,0,0,128" gives argb(128,255,0,0), and "0,128,0" gives an opaque green. Spaces around
     * parts make parseInt throw NumberFormatException, and fewer than three parts throws
     * NoSuchElementException.
     */
    public static int getColor(String color_text) {

        StringTokenizer tokens = new StringTokenizer(color_text, ",");

        // With four or more tokens the first four are used and any extras are ignored. The fourth
        // token is read as alpha.
        if (tokens.countTokens() > 3) {
            int red = Integer.parseInt(tokens.nextToken());
            int green = Integer.parseInt(tokens.nextToken());
            int blue = Integer.parseInt(tokens.nextToken());
            int alpha = Integer.parseInt(tokens.nextToken());

            // Color.argb takes alpha first, while the string gives it last.
            return Color.argb(alpha, red, green, blue);
        } else {


            int red = Integer.parseInt(tokens.nextToken());
            int green = Integer.parseInt(tokens.nextToken());
            int blue = Integer.parseInt(tokens.nextToken());

            return Color.rgb(red, green, blue);
        }
    }

    /**
     * An enabled state gives the enable color; every other state set gives the disable color.
     */
    public static ColorStateList getEnableDisableSelectorColor(int enable, int disable) {
        int[][] drawableState = new int[][]{
                new int[]{android.R.attr.state_enabled,}, // enabled
                new int[]{-android.R.attr.state_enabled,}, // disabled
        };

        int drawableColor[] = new int[]{
                enable,
                disable
        };

        return new ColorStateList(drawableState, drawableColor);
    }

    /**
     * Expects a LayerDrawable whose background layer is a ColorDrawable. Its secondaryProgress and
     * progress layers must be ScaleDrawables whose inner drawables, if any, are GradientDrawables.
     * A missing layer or another type there throws NullPointerException or ClassCastException. Any
     * drawable that is not a LayerDrawable comes back unchanged.
     */
    public static Drawable getProgressDrawableColor(Drawable background, int remaining_state, int primary_state, int secondary_state) {
        if ((background instanceof LayerDrawable)) {
            LayerDrawable progressDrawable = (LayerDrawable) background;
            background = progressDrawable;
            ((ColorDrawable) ((LayerDrawable) background).findDrawableByLayerId(android.R.id.background)).setColor(remaining_state);
            ScaleDrawable secondaryProgress = (ScaleDrawable) ((LayerDrawable) background).findDrawableByLayerId(android.R.id.secondaryProgress);
            if (secondaryProgress.getDrawable() != null)
                ((GradientDrawable) secondaryProgress.getDrawable()).setColor(secondary_state);
            ScaleDrawable progressOverlay = (ScaleDrawable) ((LayerDrawable) background).findDrawableByLayerId(android.R.id.progress);
            if (progressOverlay.getDrawable() != null)
                ((GradientDrawable) progressOverlay.getDrawable()).setColor(primary_state);
        }
        return background;

    }

    /**
     * Recolors the child drawables of the StateListDrawable's container state directly. Only
     * ColorDrawable children at positions 0 and 1 change; later children and children of other
     * types keep their colors.
     */
    public static Drawable getSelectorDrawable(Drawable background, int color) {
        if (background instanceof StateListDrawable) {
            StateListDrawable stateListDrawable = (StateListDrawable) background;
            background = stateListDrawable;
            DrawableContainer.DrawableContainerState drawableContainerState = (DrawableContainer.DrawableContainerState) ((StateListDrawable) background).getConstantState();
            Drawable[] children = drawableContainerState.getChildren();

            for (int i = 0; i < children.length; i++) {
                if (children[i] instanceof ColorDrawable && (i == 1 || i == 0)) {
                    ((ColorDrawable) children[i]).setColor(color);
                }
            }
        }
        return background;
    }

    /**
     * ColorDrawable children at positions 0 and 1 take color, and every later one takes
     * backgroundColor. For example, three ColorDrawable children become color, color,
     * backgroundColor.
     */
    public static Drawable getSelectorWithBackgroundDrawable(Drawable background, int color, int backgroundColor) {
        if (background instanceof StateListDrawable) {
            StateListDrawable stateListDrawable = (StateListDrawable) background;
            background = stateListDrawable;
            DrawableContainer.DrawableContainerState drawableContainerState = (DrawableContainer.DrawableContainerState) ((StateListDrawable) background).getConstantState();
            Drawable[] children = drawableContainerState.getChildren();

            for (int i = 0; i < children.length; i++) {
                if (children[i] instanceof ColorDrawable) {
                    ((ColorDrawable) children[i]).setColor((i < 2) ? color : backgroundColor);
                }
            }
        }
        return background;
    }

}
