/*
 * Holds an offline DRM key set id together with timing values and a flag byte, and converts them
 * to and from one byte array. The byte-array constructor reads the layout that encode writes:
 * magic, key set id length, key set id, version, four longs and the flag byte. An array that does
 * not match this layout is kept whole as a bare key set id.
 */
package com.branovex.android.player;

import com.branovex.utils.Log;

import java.math.BigInteger;
import java.nio.ByteBuffer;

public class DrmKeyStorage {
	private static final String TAG = "DrmKeyStorage";
	private static final int MAGIC = 0xca56dab5;
	/**
	 * The control fields total 45 bytes, so an encoded 16-byte key set id takes 61 bytes.
	 */
	private static final int CONTROL_BYTES_COUNT = 4 /*magic*/ + 4 /*key set id len*/ + 4 /*version*/ + 8 /*serverToLocalOffsetMs*/ + 8 /*keyValidUntilMs*/ + 8 /*syncLocalTime*/ + 8 /*syncElapsedTime*/ + 1 /*flags*/;
	private static final int VERSION = 1;
	public final byte[] keySetId;
	public final long serverToLocalOffsetMs;
	public final long keyValidUntilMs;
	public final long syncLocalTime;
	public final long syncElapsedTime;
	public final byte flags;

	public DrmKeyStorage(byte[] keySetId) {
		ByteBuffer buffer = ByteBuffer.wrap(keySetId);

		// Needs at least 8 bytes; a shorter array throws BufferUnderflowException before the
		// format check.
		int magic = buffer.getInt();
		int offlineKeyIdLen = buffer.getInt();

		// The magic and the exact total length must both match. Otherwise the whole input becomes
		// keySetId, the offset is 0, the three times are -1 and the flags are 0.
		if (magic != MAGIC || (offlineKeyIdLen + CONTROL_BYTES_COUNT) != keySetId.length) {
			Log.i(TAG, "Magic not found or length not matching, assuming old format");
			this.keySetId = keySetId;
			serverToLocalOffsetMs = 0;
			keyValidUntilMs = -1;
			syncLocalTime = -1;
			syncElapsedTime = -1;
			flags = 0;
		} else {

			this.keySetId = new byte[offlineKeyIdLen];
			buffer.get(this.keySetId);


			int version = buffer.getInt();
			// Versions up to VERSION, including older or negative ones, are read with the current
			// field layout; only newer versions are rejected.
			if (version > VERSION) {
				throw new IllegalArgumentException("Unexpected version: " + version);
			}

			serverToLocalOffsetMs = buffer.getLong();
			keyValidUntilMs = buffer.getLong();
			syncLocalTime = buffer.getLong();
			syncElapsedTime = buffer.getLong();
			flags = buffer.get();
		}
	}

	public DrmKeyStorage(final byte[] keySetId, final long serverToLocalOffsetMs, final long keyValidUntilMs, final long syncLocalTime, final long syncElapsedTime, final byte flags) {
		this.keySetId = keySetId;
		this.serverToLocalOffsetMs = serverToLocalOffsetMs;
		this.keyValidUntilMs = keyValidUntilMs;
		this.syncLocalTime = syncLocalTime;
		this.syncElapsedTime = syncElapsedTime;
		this.flags = flags;
	}

	public byte[] encode() {
		// ByteBuffer defaults to big-endian, the same order the decoding constructor reads, so
		// encoded arrays decode back to the same values.
		return ByteBuffer.allocate(CONTROL_BYTES_COUNT + keySetId.length)
				.putInt(MAGIC)
				.putInt(keySetId.length)
				.put(keySetId)
				.putInt(VERSION)
				.putLong(serverToLocalOffsetMs)
				.putLong(keyValidUntilMs)
				.putLong(syncLocalTime)
				.putLong(syncElapsedTime)
				.put(flags)
				.array();
	}

	@Override
	public String toString() {
		return "DrmKeyStorage{" +
				"keySetId=" + new BigInteger(1, keySetId).toString(16) +
				", serverToLocalOffsetMs=" + serverToLocalOffsetMs +
				", keyValidUntilMs=" + keyValidUntilMs +
				", syncLocalTime=" + syncLocalTime +
				", syncElapsedTime=" + syncElapsedTime +
				", flags=" + new BigInteger(1, new byte[]{flags}).toString(2) +
				'}';
	}
}
