/*
 * Packs a group index and a track index into one int and unpacks it. The group fills the low 16
 * bits and the track the high 16 bits, then a 0xF000 marker is ORed into bits 12 to 15. Values
 * without that marker decode to -1.
 */
package com.branovex.android.downloader;

public class TrackIndexConverter {

    private static final int MAGIC = 0xF000;

    private static int addMagic(int value) {
        return value | MAGIC;
    }

    private static int fromLSB(int value) {
        return value & 0x0000FFFF;
    }

    private static int fromMSB(int value) {
        return (value & 0xFFFF0000) >> 16;
    }

    private static boolean hasMagic(int value) {
        return (value & 0xF000) == MAGIC;
    }

    private static int removeMagic(int value) {
        return value & ~0xF000;
    }

    /**
     * Example: title 3 and track 2 give 0x20000 + 0x3 = 0x20003, marked as 0x2F003, which decodes
     * back to track 2 and group 3. A group of 0x1000 or more loses bits 12 to 15.
     */
    public static int toCompositeIndex(int title, int track) {
        return addMagic(toMSB(track) + toLSB(title));
    }

    private static int toLSB(int value) {
        return value & 0x0000FFFF;
    }

    private static int toMSB(int value) {
        return (value & 0x0000FFFF) << 16;
    }

    public static int toTrackFromCompositeIndex(int index) {
        if (hasMagic(index)) {
            return fromMSB(removeMagic(index));
        }
        return -1;
    }

    public static int toTrackGroupFromCompositeIndex(int index) {
        if (hasMagic(index)) {
            return fromLSB(removeMagic(index));
        }
        return -1;
    }
}
