/*
 * Registers the default player plugins with PlayerSDK: renderers for clear, Widevine and PlayReady
 * tracks, a subtitle renderer and subtitle view, a subtitle preview builder, and player plugins
 * for DASH, HLS, Smooth Streaming and extractor playback. The nested view plugin creates a
 * component that builds an ExoPlayer SubtitleView and adds it to the player's root view under a
 * fixed view id.
 */
package com.branovex.android.player;

import com.branovex.android.PlayerSDK;
import com.branovex.android.Plugin;
import com.branovex.android.subtitles.ExoSubtitlesPreviewBuilder;
import com.branovex.android.views.SubtitlesViewComponent;
import com.branovex.sdk.R;
import com.branovex.utils.Log;
import com.google.android.exoplayer2.ui.SubtitleView;

public final class DefaultPlayerPlugin extends Plugin {

	public static final int EXO_SUBTITLE_VIEW_ID = R.id.presto_exo_subtitle_view;

	public DefaultPlayerPlugin() {
	}

	@Override
	public void register() {
		PlayerSDK.register(new ClearTrackRendererPlugin());
		PlayerSDK.register(new WidevineTrackRendererPlugin());
		PlayerSDK.register(new PlayreadyTrackRendererPlugin());
		PlayerSDK.register(new ExoSubtitlesRendererPlugin());
		PlayerSDK.register(new ExoSubtitlesPlayerViewPlugin());
		// This is assigned to a static field rather than registered, so a later assignment
		// replaces it.
		PlayerSDK.SUBTITLE_PREVIEW_BUILDER = new ExoSubtitlesPreviewBuilder();
		PlayerSDK.register(new DashPlayerPlugin());
		PlayerSDK.register(new HlsPlayerPlugin());
		PlayerSDK.register(new SmoothStreamingPlayerPlugin());
		PlayerSDK.register(new ExtractorPlayerPlugin());
	}

	static class ExoSubtitlesPlayerViewPlugin implements PlayerViewPlugin {

		private ExoSubtitlesPlayerViewPlugin() {
		}

		@Override
		public PlayerViewComponent create() {
			return new ExoSubtitlesViewComponentImpl();
		}

		@Override
		public String toString() {
			return "DefaultSubtitlesViewComponent";
		}
	}

	static class ExoSubtitlesViewComponentImpl extends SubtitlesViewComponent<SubtitleView> {
		private static final String TAG = "SubtitlesPlugin";

		private ExoSubtitlesViewComponentImpl() {
		}

		@Override
		protected SubtitleView createView(final PlayerView playerView) {
			// Each call builds a new SubtitleView from the player view's context.
			return new SubtitleView(playerView.getContext());
		}

		/**
		 * Return the ID that the subtitles view is registered under.
		 *
		 * @return the subtitles view id
		 */
		@Override
		protected int getViewId() {
			return EXO_SUBTITLE_VIEW_ID;
		}

		@Override
		protected void attachView(final PlayerView playerView, final SubtitleView view) {
			// The view is added with default layout parameters after the root view's existing
			// children.
			playerView.getRootView().addView(view);
		}

		@Override
		public Class id() {
			// The id is the base SubtitlesViewComponent class rather than this subclass.
			return SubtitlesViewComponent.class;
		}

		@Override
		public int getViewElevation() {
			return 0;
		}

		@Override
		public void setSubtitlesMargins(int left, int top, int right, int bottom) {
			// Only logs a warning; the requested margins are not applied to the view.
			Log.w(TAG, "Subtitles margins are not implemented");
		}
	}
}
