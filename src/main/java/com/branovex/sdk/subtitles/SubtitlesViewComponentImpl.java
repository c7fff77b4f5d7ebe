/*
 * Creates the SubtitlesView, adds it to the player's root view and keeps its video size in step
 * with the video view's layout. A layout listener on the video view passes each new width and
 * height to the subtitles view. Margin changes are applied by rebuilding the player's subtitle
 * style, starting from the current style or, when none is set, from a builder made from the root
 * view's context. id offers the component only while the plugin is enabled.
 */
package com.branovex.sdk.subtitles;

import android.graphics.Rect;
import android.view.View;

import com.branovex.android.player.IPlayerView;
import com.branovex.android.player.PlayerView;
import com.branovex.android.subtitles.SubtitlesStyle;
import com.branovex.android.views.SubtitlesViewComponent;

class SubtitlesViewComponentImpl extends SubtitlesViewComponent<SubtitlesView> {

    private static final String TAG = "SubtitlesPlugin";

    private final SubtitlesPlugin subtitlesPlugin;

    private IPlayerView playerView;

    SubtitlesViewComponentImpl(SubtitlesPlugin subtitlesPlugin) {
        this.subtitlesPlugin = subtitlesPlugin;
    }

    @Override
    protected void attachView(PlayerView playerView, SubtitlesView view) {
        this.playerView = playerView;

        playerView.getRootView().addView(view);

        // A new listener is registered on each attach.
        playerView.getVideoView().addOnLayoutChangeListener(new VideoLayoutChangeListener());
    }

    @Override
    protected SubtitlesView createView(PlayerView playerView) {
        return new SubtitlesView(playerView.getContext());
    }

    @Override
    public int getViewElevation() {
        return 0;
    }

    @Override
    public int getViewId() {
        return SubtitlesPlugin.SUBTITLES_VIEW_ID;
    }

    @Override
    public Class id() {
        // Returns null while the plugin is disabled.
        return subtitlesPlugin.isEnabled() ? SubtitlesViewComponent.class : null;
    }

    @Override
    public void setSubtitlesMargins(int topMargin, int bottomMargin, int leftMargin, int rightMargin) {
        // Before attachView runs, playerView is null and the call does nothing.
        if (getView() != null && playerView != null) {
            SubtitlesStyle currentSubtitlesStyle = playerView.getPlayerController().getSubtitlesStyle();

            SubtitlesStyle.Builder builder = null;
            if (currentSubtitlesStyle != null) {
                // Only the four margins are replaced; every other setting of the current style is
                // kept.
                builder = SubtitlesStyle.Builder.create(currentSubtitlesStyle);
            } else {
                builder = SubtitlesStyle.Builder.create(playerView.getRootView().getContext(), true);
            }

            // Setting the style on the controller passes the new margins on to the renderer
            // through its style observers.
            playerView.getPlayerController().setSubtitlesStyle(
                    builder.topMargin(topMargin).bottomMargin(bottomMargin).leftMargin(leftMargin).rightMargin(rightMargin).
                            get()
            );
        }
    }

    final class VideoLayoutChangeListener implements View.OnLayoutChangeListener {
        private VideoLayoutChangeListener() {}

        @Override
        public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            // Layout events arriving before the view exists are ignored.
            if (getView() != null) {
                Rect rect = new Rect(left, top, right, bottom);
                // The size comes from the layout bounds, e.g. left 0 and right 1280 give a width
                // of 1280.
                SubtitlesViewComponentImpl.this.getView().setMeasuredVideoDimensions(rect.width(), rect.height());
            }
        }
    }
}
