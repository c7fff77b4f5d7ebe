package com.branovex.sdk.subtitles;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.branovex.android.player.PlayerController;

/**
 * A wrapper class that is used to provide a {@link SubtitlesView} which is bound to a player controller.
 */
public class SubtitleViewWrapper extends FrameLayout {

    private SubtitlesView view;
    private PlayerController playerController;

    public SubtitleViewWrapper(Context context) {
        super(context);
        init();
    }

    public SubtitleViewWrapper(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SubtitleViewWrapper(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public SubtitleViewWrapper(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        // set transparent
        setBackgroundColor(Color.TRANSPARENT);
    }

    public void bindToPlayerController(PlayerController playerController) {
        this.playerController = playerController;
        // The view is created with the controller's context and registered under SUBTITLES_VIEW_ID
        // so the renderer can find it.
        view = new SubtitlesView(playerController.getContext());
        addView(view);
        playerController.setComponentView(SubtitlesPlugin.SUBTITLES_VIEW_ID, view);
    }

    public SubtitlesView getSubtitlesView() {
        return view;
    }

    /**
     * Passes the measured video size to the subtitles view to scale the subtitles accordingly.
     *
     * @param width the measured width (needs to apply to the video aspect ratio)
     * @param height the measured height (needs to apply to the video aspect ratio)
     */
    public void setMeasuredVideoDimensions(int width, int height) {
        if (view != null) {
            view.setMeasuredVideoDimensions(width, height);
        }
    }

    public void unbindFromPlayerController() {
        // Must be called only after bindToPlayerController, because playerController is
        // dereferenced without a null check.
        this.removeView(view);
        playerController.unsetComponentView(SubtitlesPlugin.SUBTITLES_VIEW_ID);
        this.view = null;
        this.playerController = null;
    }
}
