package com.branovex.android.player;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.branovex.utils.Log;

/**
 * {@link PlayerService} is used as a default to background the player.
 * It keeps a backgrounded {@link PlayerController} alive as a foreground service
 * while the app is not visible.
 */
public class PlayerService extends Service {

    private static final String TAG = "PlayerService";

    /**
     * There is only one controller at a time
     * that is kept alive outside the active module's state.
     */
    private PlayerController backgroundedController;

    @Override
    public IBinder onBind(Intent intent) {
        Log.i(TAG, "Binding to player service");
        return new Binder();
    }

    public class Binder extends android.os.Binder {

        /**
         * Binds the {@link PlayerController} that has been backgrounded to the given {@code playerView}.
         *
         * @return {@code true} if there was a {@link PlayerController}
         * which could be associated with the {@code playerView}, else {@code false}.
         */
        public boolean init(IPlayerView playerView) {
            // This must be captured before the field is cleared below, since it decides both the
            // surface preparation and the return value.
            boolean reconnect = backgroundedController != null;
            if (backgroundedController != null) {
                Log.i(TAG, "Reconnecting to background player");
                playerView.setPlayerController(backgroundedController);
                // Un-backgrounding before the field is cleared hands the controller back to the
                // view; after this the service no longer owns it.
                backgroundedController.setBackgrounded(false);
                backgroundedController = null;
            }

            if (reconnect) {
                playerView.prepareSurface();
            }
            // The service is stopped in every case, even when there was nothing to reconnect.
            stopForeground(true);
            stopSelf();
            return reconnect;
        }

        /**
         * Destroys the backgrounded player if existent
         *
         * @param removeNotification {@code true} if the notification associated with the player should be removed.
         */
        public void killBackgroundPlayer(boolean removeNotification) {
            if (backgroundedController != null) {
                backgroundedController.destroy();
                backgroundedController = null;
            }
            stopForeground(removeNotification);
            stopSelf();
        }

        /**
         * Removes the player from the {@link PlayerView}. The player is released first
         * only if {@code performActualRelease} is {@code true}.
         */
        public void release(IPlayerView playerView, boolean performActualRelease) {
            if (performActualRelease) {
                playerView.getLifecycleDelegate().releasePlayer(false);
            }
            playerView.setPlayerController(null);
        }

        /**
         * Transfers the player of the {@link PlayerView} to the Service and runs the Service
         * in the foreground with the given notification.
         */
        public void releaseToBackground(IPlayerView playerView, int notificationId,
                                           Notification notification, boolean performActualRelease) {
            // The controller is taken before the view drops it; getPlayerController creates a new
            // one if none is set.
            background(playerView.getPlayerController(), notificationId, notification);
            if (performActualRelease) {
                // Background player
                playerView.getLifecycleDelegate().releasePlayer(true);
            }
            playerView.setPlayerController(null);
        }
    }

    /**
     * Only one controller is held, so backgrounding a second one replaces the first without
     * destroying it.
     */
    private void background(PlayerController controller, int notificationId,
                            Notification notification) {
        // Make the foreground service alive
        backgroundedController = controller;
        backgroundedController.setBackgrounded(true);
        // The service is started as well as bound, so it keeps running after unbinding until
        // stopSelf is called.
        startService(new Intent(getApplicationContext(), PlayerService.class));
        startForeground(notificationId, notification);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i(TAG, "Created PlayerService [" + hashCode() + "]");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "Destroyed PlayerService [" + hashCode() + "]");
        // Also removes the notification when the system destroys the service.
        stopForeground(true);
    }
}
