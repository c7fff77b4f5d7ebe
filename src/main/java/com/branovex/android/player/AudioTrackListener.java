/*
 * Turns audio renderer failures into BranovexPlayerException errors, passes the original exception
 * along, and hands each one to the shared PlayerListeners through fireError. The enabled,
 * disabled, format, session id, underrun and decoder-initialized callbacks do nothing.
 */
package com.branovex.android.player;

import android.media.MediaCodec;

import com.branovex.android.player.exceptions.BranovexPlayerException;

import mivevan.qc;
import mivevan.ra;
import mivevan.rb;
import mivevan.ru;
import mivevan.vz;

/**
 * Listener for the audio track renderers.
 */
public class AudioTrackListener implements MediaTrackEventListener, ra {
	/**
	 * One fixed message per failure kind; audio track configuration errors and initialization
	 * errors share the same message.
	 */
	private static final String MSG_AUDIO_DECODER_INITIALIZATION = "Error while initializing the audio decoder";
	private static final String MSG_AUDIO_TRACK_INITIALIZATION = "Error while initializing the audio track";
	private static final String MSG_AUDIO_CRYPTO_ERROR = "Error decrypting audio data";
	private static final String MSG_AUDIO_WRITE = "Error while writing data to the audio track";
	private final PlayerListeners playerListeners;

	public AudioTrackListener(PlayerListeners playerListeners) {
		this.playerListeners = playerListeners;
	}

	@Override
	public void onAudioEnabled(ru counters) {

	}

	@Override
	public void onAudioDecoderInitialized(String decoderName, long initializedTimestampMs, long initializationDurationMs) {
	}

	@Override
	public void onAudioInputFormatChanged(qc format) {

	}

	/**
	 * Reported with the same type and message as an initialization error, so listeners cannot tell
	 * the two apart by type or message.
	 */
	public void onAudioTrackConfigurationError(rb.a e) {
		final BranovexPlayerException playerException = new BranovexPlayerException(BranovexPlayerException.SEVERITY_ERROR, BranovexPlayerException.TYPE_AUDIO_TRACK_INITIALIZATION, MSG_AUDIO_TRACK_INITIALIZATION, e);
		playerListeners.fireError(playerException);
	}

	public void onAudioTrackInitializationError(rb.b e) {
		final BranovexPlayerException playerException = new BranovexPlayerException(BranovexPlayerException.SEVERITY_ERROR, BranovexPlayerException.TYPE_AUDIO_TRACK_INITIALIZATION, MSG_AUDIO_TRACK_INITIALIZATION, e);
		playerListeners.fireError(playerException);
	}

	public void onAudioTrackWriteError(rb.d e) {
		// Passes raw numbers for severity and type, where the other handlers use the named
		// constants.
		final BranovexPlayerException playerException = new BranovexPlayerException(1, 2, MSG_AUDIO_WRITE, e);
		playerListeners.fireError(playerException);
	}

	@Override
	public void onCryptoError(MediaCodec.CryptoException e) {
		// info stays null when the exception has no message; otherwise it is the message, a space
		// and the numeric error code, so message "x" with code 2 gives "x 2".
		String info = null;
		if (e.getMessage() != null) {
			info = e.getMessage() + " " + e.getErrorCode();
		}
		final BranovexPlayerException playerException = new BranovexPlayerException(BranovexPlayerException.SEVERITY_ERROR, BranovexPlayerException.TYPE_AUDIO_DECRYPTION_ERROR, MSG_AUDIO_CRYPTO_ERROR, e, info);
		playerListeners.fireError(playerException);
	}

	@Override
	public void onAudioDisabled(ru counters) {

	}

	@Override
	public void onAudioSessionId(int audioSessionId) {

	}

	/**
	 * Underruns are only observed here and raise no player error.
	 */
	@Override
	public void onAudioSinkUnderrun(int bufferSize, long bufferSizeMs, long elapsedSinceLastFeedMs) {

	}

	@Override
	public void onDecoderInitializationError(vz.a e) {
		final BranovexPlayerException playerException = new BranovexPlayerException(BranovexPlayerException.SEVERITY_ERROR, BranovexPlayerException.TYPE_AUDIO_DECODER_INITIALIZATION, MSG_AUDIO_DECODER_INITIALIZATION, e);
		playerListeners.fireError(playerException);
	}

}
