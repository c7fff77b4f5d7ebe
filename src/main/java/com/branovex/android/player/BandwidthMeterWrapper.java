/*
 * Stands in front of a replaceable bandwidth meter (adx), so other components can hold one stable
 * meter and transfer listener while the real estimator is swapped out. Transfer events received
 * here go to the current delegate's transfer listener, and bitrate queries go to the delegate. The
 * delegate's bandwidth samples are re-sent through this wrapper's own dispatcher to the listeners
 * registered here. setDelegate detaches and disposes the old delegate before attaching the new
 * one.
 */
package com.branovex.android.player;

import android.os.Handler;

import com.branovex.utils.Disposable;

import mivevan.adx;
import mivevan.aea;
import mivevan.aed;
import mivevan.aeo;
import mivevan.aev;

public class BandwidthMeterWrapper implements adx, aeo {
	private adx delegate;
	private final aev<adx.a> eventDispatcher;
	private final Handler eventHandler;
	/**
	 * One listener instance is registered on each delegate in turn; it re-emits every sample to
	 * this wrapper's listeners, so their registrations outlive delegate swaps.
	 */
	private final adx.a delegateListener = new adx.a() {
		@Override
		public void onBandwidthSample(final int elapsedMs, final long bytes, final long bitrate) {
			eventDispatcher.a(new aev.a<adx.a>() {
				@Override
				public void sendTo(adx.a listener) {
					listener.onBandwidthSample(elapsedMs, bytes, bitrate);
				}
			});
		}
	};

	BandwidthMeterWrapper(Handler eventHandler) {
		this.eventHandler = eventHandler;
		this.eventDispatcher = new aev<>();
	}

	public adx getDelegate() {
		return delegate;
	}

	/**
	 * Order matters: the old delegate stops sending samples before it is disposed, and the new one
	 * is kept before it is listened to. Passing null only detaches the old delegate.
	 */
	public void setDelegate(adx delegate) {
		if (this.delegate != null) {
			this.delegate.removeEventListener(delegateListener);
			if (this.delegate instanceof Disposable) {
				((Disposable) this.delegate).dispose();
			}
		}
		this.delegate = delegate;
		if (this.delegate != null) {
			if (this.delegate instanceof Disposable) {
				((Disposable) this.delegate).keep();
			}
			this.delegate.addEventListener(eventHandler, delegateListener);
		}
	}

	/**
	 * Returns the wrapper itself, so data sources report transfers here and each event reaches
	 * whichever delegate is current when it arrives.
	 */
	@Override
	public aeo getTransferListener() {
		return this;
	}

	@Override
	public void addEventListener(Handler eventHandler, adx.a eventListener) {
		eventDispatcher.a(eventHandler, eventListener);
	}

	@Override
	public void removeEventListener(adx.a eventListener) {
		eventDispatcher.a(eventListener);
	}

	@Override
	public long getBitrateEstimate() {
		// Returns 0 while no delegate is set.
		return delegate != null ? delegate.getBitrateEstimate() : 0;
	}

	@Override
	public void onBytesTransferred(aea dataSource, aed dataSpec, boolean isNetwork, int bytesTransferred) {
		// An event that arrives with no delegate, or for a delegate without a transfer listener,
		// is dropped.
		if (delegate != null) {
			final aeo transferListener = delegate.getTransferListener();
			if (transferListener != null) {
				transferListener.onBytesTransferred(dataSource, dataSpec, isNetwork, bytesTransferred);
			}
		}
	}

	@Override
	public void onTransferEnd(aea dataSource, aed dataSpec, boolean isNetwork) {
		if (delegate != null) {
			final aeo transferListener = delegate.getTransferListener();
			if (transferListener != null) {
				transferListener.onTransferEnd(dataSource, dataSpec, isNetwork);
			}
		}
	}

	@Override
	public void onTransferInitializing(aea dataSource, aed dataSpec, boolean isNetwork) {
		if (delegate != null) {
			final aeo transferListener = delegate.getTransferListener();
			if (transferListener != null) {
				transferListener.onTransferInitializing(dataSource, dataSpec, isNetwork);
			}
		}
	}

	@Override
	public void onTransferStart(aea dataSource, aed dataSpec, boolean isNetwork) {
		if (delegate != null) {
			final aeo transferListener = delegate.getTransferListener();
			if (transferListener != null) {
				transferListener.onTransferStart(dataSource, dataSpec, isNetwork);
			}
		}
	}
}
