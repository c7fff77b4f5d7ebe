/*
 * Builds the rows of a track selection list, each row a CheckBox showing one subtitle or audio
 * track, optionally preceded by a "none" row. When showNone is set, position 0 maps to null and
 * every later position shifts down by one. getItemId and getView both go through getItem, so the
 * shift is applied the same way everywhere. getView restyles each row on every call with theme
 * colors, a fresh copy of the state drawable placed by GUI language, and the localized or derived
 * label text.
 */
package de.briredex.videoplayer.lib.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;

import com.branovex.android.player.DashDescriptor;
import com.branovex.android.player.models.AudioTrack;
import com.branovex.android.player.models.SubtitleTrack;
import com.branovex.android.player.models.Track;

import de.briredex.videoplayer.lib.R;
import de.briredex.videoplayer.lib.model.LanguageResource;
import de.briredex.videoplayer.lib.model.ThemeResource;
import de.briredex.videoplayer.lib.utils.AppUtils;
import de.briredex.videoplayer.lib.utils.DrawableUtils;

import java.util.List;

public class TrackAdapter extends BaseAdapter {

    /**
     * Its size sets getCount, plus one when the "none" row is shown.
     */
    private List<? extends Track> mTracks;
    private LayoutInflater mLayoutInflater;
    private Context context;
    private boolean mShowNone;
    /**
     * Copied per row through getConstantState().newDrawable(), so each row gets its own Drawable
     * instance.
     */
    private StateListDrawable states;
    private String guiLanguage;
    /**
     * Applied only when a row is first inflated; recycled rows keep the direction they were given
     * then.
     */
    private boolean isRTL;

    private static final String TAG = "VideoPlayerView";

    public TrackAdapter(Context context, List<? extends Track> tracks, String lang, boolean showNone, StateListDrawable states, boolean isRTL) {
        mTracks = tracks;
        this.context = context;
        this.mShowNone = showNone;
        this.states = states;
        this.isRTL = isRTL;
        guiLanguage = lang;

        mLayoutInflater = LayoutInflater.from(context);
    }

    /**
     * True if any descriptor value contains "caption" regardless of case. For example "Caption"
     * matches; a null list or null values do not.
     */
    private boolean isSubtitleCaption(SubtitleTrack subtitleTrack) {
        List<DashDescriptor> descriptors = subtitleTrack.getDescriptors();
        if (descriptors == null) {
            return false;
        }

        for (DashDescriptor descriptor : descriptors) {
            if (descriptor.getValue() != null) {
                if (descriptor.getValue().toLowerCase().contains("caption")) {
                    return true;
                }
            }
        }
        return false;
    }

    private String getFallbackTrackTitle(Track track) {
        return "track #" + track.getTrackIndex();
    }

    @Override
    public int getCount() {
        // For example, 3 tracks with the "none" row give 4 rows.
        return mShowNone ? mTracks.size() + 1 : mTracks.size();
    }

    @Override
    public Track getItem(int position) {
        // With the "none" row, position 2 maps to mTracks.get(1).
        if (mShowNone) {
            if (position == 0) {
                //return unselected
                return null;
            }
            Log.i(TAG, "Tracks position: " + position);
            return mTracks.get(position - 1);
        } else {
            return mTracks.get(position);
        }
    }

    @Override
    public long getItemId(int position) {
        Track track = getItem(position);
        // The "none" row gets -1; every other row gets its track index, not its list position.
        return track == null ? -1 : track.getTrackIndex();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.track_selection_list_item_layout, null, false);

            if (isRTL)

                convertView.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            else
                convertView.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        }

        // The inflated layout's root must be a CheckBox, or this cast fails.
        CheckBox checkBox = (CheckBox) convertView;

        // The drawable side follows AppUtils.isRTL for guiLanguage, separately from the isRTL
        // field that set the layout direction.
        if (AppUtils.isRTL(context, guiLanguage)) {
            checkBox.setCompoundDrawablesWithIntrinsicBounds(null, null, states.getConstantState().newDrawable(), null);
        } else {
            checkBox.setCompoundDrawablesWithIntrinsicBounds(states.getConstantState().newDrawable(), null, null, null);
        }

        String list_item_background = ThemeResource.getInstance(context).getValue("Video.Player.Theme.Color.Language.Background");
        String list_item_text = ThemeResource.getInstance(context).getValue("Video.Player.Theme.Color.Language.Text");

        int background_color = DrawableUtils.getColor(list_item_background);
        int text_color = DrawableUtils.getColor(list_item_text);
        Drawable drawable = DrawableUtils.getCheckedAndPressedDrawable(background_color, background_color, background_color, background_color);
        checkBox.setTextColor(text_color);
        checkBox.setBackground(drawable);


        Track track = getItem(position);
        if (track == null) {
            // Uses the language resource text if it exists, otherwise the app string resource.
            String text = LanguageResource.getInstance(context).getValue("Video.Player.NoSubtitles.lbl");
            if (text != null)
                checkBox.setText(text);
            else
                checkBox.setText(R.string.player_track_unselected);
        } else {
            String name = null;
            if (track instanceof SubtitleTrack) {
                SubtitleTrack subtitleTrack = (SubtitleTrack) track;

                // Name, label or language is used only when the language is non-null. For example,
                // name null, label "English", language "en" gives "English". A track with no
                // language falls through to the fallback title.
                if (subtitleTrack.getLanguage() != null) {
                    if (subtitleTrack.getName() != null) {
                        name = subtitleTrack.getName();
                    } else if (subtitleTrack.getLabel() != null) {
                        name = subtitleTrack.getLabel();
                    } else if (subtitleTrack.getLanguage() != null) {
                        name = subtitleTrack.getLanguage();
                    }
                }

                if (isSubtitleCaption(subtitleTrack)) {
                    // For example, a caption track with no language and index 2 becomes "track #2
                    // [CC]".
                    name = String.format("%s %s", name != null ? name : getFallbackTrackTitle(track), "[CC]");
                }

                Log.i(TAG, "Subtitle info name: " + subtitleTrack.getName() + " language: " + subtitleTrack.getLanguage() + " label: " + subtitleTrack.getLabel());
            } else if (track instanceof AudioTrack) {
                AudioTrack audioTrack = (AudioTrack) track;

                if (audioTrack.getLanguage() != null) {
                    if (audioTrack.getName() != null) {
                        name = audioTrack.getName();
                    } else if (audioTrack.getLabel() != null) {
                        name = audioTrack.getLabel();
                    } else if (audioTrack.getLanguage() != null) {
                        name = audioTrack.getLanguage();
                    }
                }

                Log.i(TAG, "Audio info name: " + audioTrack.getName() + " language: " + audioTrack.getLanguage() + " label: " + audioTrack.getLabel());
            }


            // Tracks that are neither subtitle nor audio always get the fallback, such as "track
            // #0".
            checkBox.setText(name != null ? name : getFallbackTrackTitle(track));
        }


        // The transparent button drawable replaces the standard check mark, leaving the compound
        // drawable set above as the visible indicator.
        checkBox.setButtonDrawable(new ColorDrawable(Color.TRANSPARENT));


        return convertView;
    }


}
