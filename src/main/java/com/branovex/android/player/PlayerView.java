package com.branovex.android.player;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.SurfaceTexture;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.branovex.android.PlayerSDK;
import com.branovex.sdk.R;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * <strong>WARNING</strong>
 * This class is not thread save.
 */
public class PlayerView extends FrameLayout implements IPlayerView {

    /**
     * Aspect ratios that differ by at most 1% are treated as equal, so the video fills the view
     * instead of leaving thin bars.
     */
    private static final float MAX_ASPECT_RATIO_DEFORMATION_FRACTION = 0.01f;

    /**
     * Standard surface type.
     */
    public static final int SURFACE_SURFACE_VIEW = 0;
    /**
     * Texture view surface type.
     */
    public static final int SURFACE_TEXTURE_VIEW = 1;

    /**
     * Video is fit to the {@link PlayerView} and has black bars on the sides.
     * This is the default scaling mode.
     */
    public static final int SCALING_MODE_FIT = 0;

    /**
     * Video is cropped to the {@link PlayerView}.
     */
    public static final int SCALING_MODE_CROP = 1;

    /**
     * Video is stretched without consideration of aspect ratio.
     */
    public static final int SCALING_MODE_STRETCH = 2;

    private static final String TAG = "PlayerView";

    protected PlayerController playerController;
    protected Surface surface;
    private float videoAspectRatio;
    protected View surfaceView;
    private int surfaceType;
    protected FrameLayout videoContainer;
    private int scalingMode;

    private boolean disableAnalytics;
    private List<View> componentViews;

    private PlayerViewPluginProxy playerViewPluginProxy;
    private boolean surfaceHidden;
    private PlayerViewLifecycleDelegate lifecycleDelegate;

    private final SurfaceHolder.Callback surfaceHolderCallback = new SurfaceHolder.Callback() {

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            surface = holder.getSurface();
            if (playerController != null) {
                playerController.setSurface(holder.getSurface());
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width,
                                   int height) {
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            if (playerController != null) {
                playerController.setSurface(null);
            }

            surface = null;
        }
    };

    public PlayerView(Context context) {
        this(context, null, 0);
    }

    public PlayerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PlayerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        this.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT));

        parseAttributeSet(context, attrs);

        // Measures the container, then measures again with exact sizes when measureSize asks for a
        // different size than the parent gave.
        videoContainer = new FrameLayout(context, null, 0) {
            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                int width = getMeasuredWidth();
                int height = getMeasuredHeight();
                Pair<Integer, Integer> size = measureSize(width, height);
                if (width != size.first || height != size.second) {
                    super.onMeasure(
                            MeasureSpec.makeMeasureSpec(size.first, MeasureSpec.EXACTLY),
                            MeasureSpec.makeMeasureSpec(size.second, MeasureSpec.EXACTLY));
                }

                // if we have an aspect ratio and our player container is currently invisible - show it
                if (videoAspectRatio != 0 && videoContainer.getVisibility() == View.INVISIBLE) {
                    videoContainer.setVisibility(View.VISIBLE);
                }
            }
        }
        ;

        // Initially hide the video container until the video aspect ratio is known
        videoContainer.setVisibility(View.INVISIBLE);
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT, Gravity.CENTER);
        this.addView(videoContainer, 0, lp);

        // Plugin setup is skipped in the layout editor; componentViews then stays null, which
        // setPlayerController would fail on.
        if (!this.isInEditMode()) {
            // We check the edit mode because the SingleTon may not be initialized
            // correctly for a proper preview!
            init();
        }
    }

    public PlayerView(Context context, AttributeSet attrs, int defStyleAttr, boolean enableAnalytics) {
        this(context, attrs, defStyleAttr);
        this.disableAnalytics = !enableAnalytics;
    }

    private void createSurfaceView() {
        SurfaceView surfaceView = new SurfaceView(getContext());
        surfaceView.getHolder().addCallback(surfaceHolderCallback);
        videoContainer.addView(surfaceView, 0, new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT, Gravity.CENTER));

        // setSecure exists only from API 17; a secure surface keeps the video out of screenshots
        // unless that is disabled in PlayerSDK.
        if (!isInEditMode() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            surfaceView.setSecure(!PlayerSDK.SECURE_SURFACE_VIEW_DISABLED);
        }


        this.surfaceView = surfaceView;
        // The holder surface may not be valid yet; surfaceCreated sets it again once it is.
        surface = surfaceView.getHolder().getSurface();
    }

    private void createTextureView() {
        TextureView textureView = new TextureView(getContext(), null);
        textureView.setSurfaceTextureListener(textureListener);
        videoContainer.addView(textureView, 0, new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT, Gravity.CENTER));
        this.surfaceView = textureView;
    }

    private TextureView.SurfaceTextureListener textureListener = new TextureView.SurfaceTextureListener() {
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
            // This Surface is owned here and released when the texture is destroyed or the surface
            // is removed.
            surface = new Surface(surfaceTexture);
            if (playerController != null) {
                playerController.setSurface(surface);
            }
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {

        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
            if (playerController != null) {
                playerController.setSurface(null);
            }
            if (surface != null) {
                surface.release();
                surface = null;
            }
            // Returning true lets the TextureView release the SurfaceTexture itself.
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {

        }
    };

    private void init() {
        createPlayerViewPluginProxy();

        componentViews = new LinkedList<>();

        List<PlayerViewPlugin.PlayerViewComponent> sortedComponents = new ArrayList<>(playerViewPluginProxy.getPlugins().values());
        Collections.sort(sortedComponents, new Comparator<PlayerViewPlugin.PlayerViewComponent>() {
            @Override
            public int compare(PlayerViewPlugin.PlayerViewComponent lhs, PlayerViewPlugin.PlayerViewComponent rhs) {
                // Lower elevation comes first, so components with a higher elevation are attached
                // later and appear on top.
                return lhs.getViewElevation() - rhs.getViewElevation();
            }
        });

        for (PlayerViewPlugin.PlayerViewComponent viewComponent : sortedComponents) {
            componentViews.addAll(viewComponent.attachToPlayerView(this));
        }
    }

    private void parseAttributeSet(Context context, AttributeSet attrs) {
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.PlayerView, 0, 0);
        try {
            surfaceType = a.getInt(R.styleable.PlayerView_surface, SURFACE_SURFACE_VIEW);
        } finally {
            a.recycle();
        }
    }

    private void setAspectRatio(float aspectRatio) {
        if (this.videoAspectRatio != aspectRatio) {
            this.videoAspectRatio = aspectRatio;
            if (surfaceView != null) {
                // Trigger a re-layout of the surface view.
                surfaceView.requestLayout();
            }
        }
    }

    void createPlayerViewPluginProxy() {
        if (playerViewPluginProxy == null) {
            // Created lazily and only once; later calls keep the same proxy.
            playerViewPluginProxy = PlayerViewPluginProxy.create();
        }
    }

    protected void createSurface() {
        // Does nothing while a surface view exists; removeSurface must run before a new surface
        // type takes effect.
        if (surfaceView != null) {
            return;
        }
        if (surfaceType == SURFACE_TEXTURE_VIEW) {
            createTextureView();
        } else {
            createSurfaceView();
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Focus is requested while the player reports d(), so key events keep reaching this view.
        if (playerController != null && playerController.getPlayer() != null &&
                playerController.getPlayer().d()) {
            requestFocus();
        }
        return super.dispatchKeyEvent(event);
    }

    public <T> T getComponent(Class<T> componentId) {
        if (playerViewPluginProxy == null) {
            return null;
        }
        Map<Class,PlayerViewPlugin.PlayerViewComponent> components = playerViewPluginProxy.getPlugins();
        for (Map.Entry<Class, PlayerViewPlugin.PlayerViewComponent> component : components.entrySet()) {

            Class id = component.getValue().id();
            // Note: Classes are singletons, therefore == would actually work as well.
            if (id != null && id.equals(componentId)) {
                return (T)component.getValue();
            }
        }
        return null;
    }

    public View getComponentView(int index) {
        // Throws for an index out of range, and fails if init was skipped in edit mode.
        return componentViews.get(index);
    }

    /**
     * Returns a delegate which is used for lifecycle event to provide an android like experience.
     *
     * @return The delegate and lazy instantiation thereof.
     */
    @Override
    public PlayerViewLifecycleDelegate getLifecycleDelegate() {
        if (lifecycleDelegate == null) {
            lifecycleDelegate = new PlayerViewLifecycleDelegate(this);
        }
        return lifecycleDelegate;
    }

    /**
     * Gets the associated player controller.
     * <p/>
     * The player controller is used to control the player attached to the
     * {@link PlayerView} and to get information about it's internal state
     *
     * @return The associated {@link PlayerController}, created if there is none yet
     */
    @Override
    public PlayerController getPlayerController() {
        if (playerController == null) {
            // Make sure we initialize this correctly
            setPlayerController(new PlayerController(this.getContext()));
        }
        return playerController;
    }

    @Override
    public ViewGroup getRootView() {
        return this;
    }

    @Override
    public int getScalingMode() {
        return scalingMode;
    }

    @Override
    public ViewGroup getVideoView() {
        return videoContainer;
    }

    public Pair<Integer, Integer> measureSize(int width, int height) {
        // A hidden surface asks for a 0x0 container.
        if (surfaceHidden) {
            // only the videocontainer remains and its required size is zero
            return new Pair<Integer, Integer>(0, 0);
        }
        float videoAspectRatio = this.videoAspectRatio;
        if (videoAspectRatio == 0 || scalingMode == SCALING_MODE_STRETCH) {
            // Not measured yet or stretch
            return new Pair<Integer, Integer>(width, height);
        }

        // A height of 0 gives an infinite or NaN ratio here.
        float surfaceAspectRatio = (float) width / height;
        float changeFactor = videoAspectRatio;
        // For example, 16:9 video (1.78) in a 4:3 view (1.33) gives a change factor of about 0.33,
        // so the video is wider than the view.
        changeFactor /= surfaceAspectRatio;
        changeFactor -= 1.0f;

        if (Math.abs(changeFactor) <= MAX_ASPECT_RATIO_DEFORMATION_FRACTION) {
            // Both have roughly the same ratio
            return new Pair<Integer, Integer>(width, height);
        }

        if (changeFactor > 0) {
            // video aspectRatio is higher than the view's one.
            // scale video according to views width
            int scaledHeight = (int) (width / videoAspectRatio);
            changeFactor = height / (float) scaledHeight;
            changeFactor -= 1.0f;
            height = scaledHeight;
        } else {
            // video aspectRatio is lower than the view's one.
            // scale video according to views height
            int scaledWidth = (int) (height * videoAspectRatio);
            changeFactor = width / (float) scaledWidth;
            changeFactor -= 1.0f;
            width = scaledWidth;
        }

        if (scalingMode == SCALING_MODE_CROP) {
            // Rescale to fill the container. Cropping will take place, but no black bars will be visible.
            width += width * changeFactor;
            height += height * changeFactor;
            return new Pair<Integer, Integer>(width, height);
        }

        return new Pair<Integer, Integer>(width, height);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        if (lifecycleDelegate != null) {
            lifecycleDelegate.destroy();
        }
    }

    /**
     * Prepare the {@link android.view.Surface} for playback
     */
    @Override
    public void prepareSurface() {
        createSurface();
    }

    @Override
    public void removeSurface() {
        if (surfaceView == null) {
            return;
        }

        // Only a Surface held here is released; the player must let go of it first, so its
        // setSurface(null) comes before the release.
        if (surface != null) {
            if (playerController != null) {
                playerController.setSurface(null);
            }

            surface.release();
            surface = null;
        }

        if (surfaceView instanceof SurfaceView) {
            ((SurfaceView)surfaceView).getHolder().removeCallback(surfaceHolderCallback);
        } else if (surfaceView instanceof TextureView) {
            ((TextureView)surfaceView).setSurfaceTextureListener(null);
        }
        videoContainer.removeView(surfaceView);
        surfaceView = null;
    }

    /**
     * This method sets the {@link PlayerController} which is used to control the current player
     * state and issue player commands.
     *
     * @param playerController The {@link PlayerController} to be used or null to unset it
     */
    @Override
    public void setPlayerController(PlayerController playerController) {
        // The old controller is detached only when a different one is set, so setting the same
        // controller again does not drop its surface.
        if (this.playerController != null && playerController != this.playerController) {
            this.playerController.removePlayerListener(videoSizeChangeListener);
            this.playerController.setPlayerView(null);
            this.playerController.setSurface(null);
            this.playerController.unsetComponentViews();
        }
        this.playerController = playerController;

        if (this.playerController != null) {
            this.playerController.setPlayerView(this);
            this.playerController.addPlayerListener(videoSizeChangeListener);
            this.playerController.setDisableAnalytics(disableAnalytics);

            // componentViews is null when init was skipped in edit mode.
            for(View componentView : componentViews) {
                this.playerController.setComponentView(componentView.getId(), componentView);
            }

            // A surface that already exists is handed over at once, because its creation callback
            // has already fired.
            if (surface != null) {
                playerController.setSurface(surface);
            }
        }
    }

    @Override
    public void setScalingMode(@ScalingMode int scalingMode) {
        if (this.scalingMode != scalingMode) {
            this.scalingMode = scalingMode;
            if (surfaceView != null) {
                // Trigger a re-layout of the surface view.
                surfaceView.requestLayout();
            }
        }
    }

    /**
     * Sets the surface view which should belong the the {@link PlayerController} and the
     * {@link PlayerView}.
     *
     * @param surfaceType {@link #SURFACE_SURFACE_VIEW} or {@link #SURFACE_TEXTURE_VIEW}
     */
    public void setSurfaceType(@SurfaceType int surfaceType) {
        // Takes effect only at the next createSurface; an existing surface view is kept.
        if (surfaceType != SURFACE_SURFACE_VIEW && surfaceType != SURFACE_TEXTURE_VIEW) {
            throw new IllegalArgumentException(surfaceType + " is not a valid surface type!");
        }
        this.surfaceType = surfaceType;
    }

    public void setSurfaceVisibility(boolean visible) {
        surfaceHidden = !visible;
        if (surfaceView != null) {
            surfaceView.requestLayout();
        }
    }

    @Override
    public void setVisible(boolean visible) {
        this.setVisibility(visible ? VISIBLE : INVISIBLE);
    }

    /**
     * Returns the current bound playerController or {@code null} if nothing is set.
     * See {@link #getPlayerController()} for a version that never returns nothing.
     *
     * @return The bound player controller or {@code null}.
     */
    @Override
    public PlayerController tryPlayerController() {
        return playerController;
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface ScalingMode {
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface SurfaceType {
    }

    private final AbstractPlayerListener videoSizeChangeListener = new AbstractPlayerListener() {

        @Override
        public void onVideoSizeChanged(int width, int height, float pixelWidthHeightRatio) {
            // The width is scaled by the pixel ratio, so non-square pixels give the displayed
            // ratio; a height of 0 falls back to 1.
            setAspectRatio(height == 0 ? 1 : (width * pixelWidthHeightRatio) / height);
        }

    };
}
