package com.branovex.android.player;

import android.app.Activity;
import android.os.Bundle;
import android.view.WindowManager;

import com.branovex.android.adverts.AdLoader;
import com.branovex.android.subtitles.SubtitlesStyle;
import com.branovex.utils.Log;

/**
 * This class keeps the player state while the containing
 * {@link PlayerView} is possibly destroyed and recreated. It is
 * tied to the activity lifecycle.
 */
public class PlayerViewLifecycleDelegate {

    private static final String TAG = "PlayerLifecycle";
    private Bundle savedState;

    private boolean released;

    private LifecycleListener lifecycleListener;

    SubtitlesStyle subtitlesStyle;

    private final IPlayerView playerView;
    private AdLoader adLoader;
    private SourceSelector sourceSelector;

    public interface LifecycleListener {

        /**
         * Called right after a {@code start} was run
         */
        void onPostStart();

        /**
         * Called right after {@code resume} has run.
         */
        void onPostResume(PlayerController controller);

        /**
         * Called right after {@code releasePlayer} ran.
         * @param backgroundPlayback {@code true} if the player was released for background playback.
         */
        void onPostRelease(boolean backgroundPlayback);

        /**
         * Called when the underlying {@link PlayerView} has been destroyed.
         */
        void onPostDestroy();

    }

    public PlayerViewLifecycleDelegate(IPlayerView playerView) {
        if (playerView == null) {
            throw new NullPointerException("NULL player view not permitted!");
        }
        this.playerView = playerView;
    }

    private void acquireScreensaverLock(Activity activity) {
        // Keep screen on while the app active
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    private PlayerController savePlayerState() {
        Log.i(TAG, "Saving player state");
        Bundle bundle = new Bundle();
        PlayerController controller = playerView.getPlayerController();
        // The saved bundle is replaced only when saving succeeds; otherwise any earlier state is
        // kept.
        if (controller.saveState(bundle)) {
            this.savedState = bundle;
        }
        this.subtitlesStyle = controller.getSubtitlesStyle();
        return controller;
    }

    /**
     * Called when the view is detached. It releases with no background playback, so the controller
     * is destroyed unless it was already released.
     */
    void destroy() {
        releasePlayer(false);

        if (adLoader != null) {
            adLoader.release();
        }

        adLoader = null;

        // Notify listeners
        callPostDestroy();
    }

    private void callPostDestroy() {
        if (lifecycleListener != null) {
            lifecycleListener.onPostDestroy();
        }
    }

    /**
     * Releases the {@link PlayerController} and saves its internal state.
     * The player is destroyed unless it is released for background playback.
     */
    public void releasePlayer(boolean backgroundPlayback) {
        // The release guard makes repeated calls a no-op until start or resume clears the flag.
        if (released) {
            return;
        }

        Log.i(TAG, "Release [background playback: " + backgroundPlayback + "]");

        released = true;
        savePlayerState();

        if (!backgroundPlayback) {
            // The ad loader and source selector are kept before destroy, so resume can put them on
            // the new controller.
            adLoader = playerView.getPlayerController().getAdLoader();
            sourceSelector = playerView.getPlayerController().getSourceSelector();
            playerView.getPlayerController().destroy();
        }

        // Notify listeners
        callPostRelease(backgroundPlayback);
    }

    private void callPostRelease(boolean backgroundPlayback) {
        if (lifecycleListener != null) {
            lifecycleListener.onPostRelease(backgroundPlayback);
        }
    }

    /**
     * Reinstates the previously saved player state.
     */
    public void resume() {
        Log.i(TAG, "Resume");
        released = false;
        // Without saved state nothing is restored and the resume listener is not called.
        if (savedState != null) {
            PlayerController controller = playerView.getPlayerController();
            controller.setAdLoader(adLoader);
            controller.setSourceSelector(sourceSelector);
            // A backgrounded controller is still playing, so its state is not reopened on top of
            // it; the saved state is then kept for a later resume.
            if (!controller.isBackgrounded()) {
                // Copy persisted state if this is not a background player if any
                controller.setSubtitlesStyle(subtitlesStyle);
                try {
                    controller.openState(savedState);

                } catch (Exception e) {
                    Log.e(TAG, "Unable to resume playback: " + e.getMessage(), e);
                } finally {
                    // The state is consumed even when opening fails, so a broken state is never
                    // replayed.
                    savedState = null;
                }

            }

            if (lifecycleListener != null) {
                lifecycleListener.onPostResume(controller);
            }
        }
    }

    /**
     * Associate as {@link LifecycleListener} to get notified about matching events.
     *
     * @param lifecycleListener the listener to notify
     */
    public void setLifecycleListener(LifecycleListener lifecycleListener) {
        this.lifecycleListener = lifecycleListener;
    }

    /**
     * Invoked when "onStart()" is called or when the user navigates back to the Activity.
     *
     * @param activity The activity in which the {@link PlayerView}
     *                 is placed in. Needed to register/clear resources.
     */
    public void start(Activity activity) {
        Log.i(TAG, "Start");
        released = false;
        // The keep-screen-on flag is added on every start and never cleared here.
        acquireScreensaverLock(activity);

        // Notify listeners
        callPostStart();
    }

    private void callPostStart() {
        if (lifecycleListener != null) {
            lifecycleListener.onPostStart();
        }
    }

}
