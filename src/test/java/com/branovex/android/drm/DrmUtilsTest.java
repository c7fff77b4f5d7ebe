/*
 * Checks DrmUtils conversions between key ID forms and DRM headers. A key ID moves between
 * PlayReady byte order, CENC UUID form, raw bytes and Base64. A generated Widevine CENC header
 * parses back to its fields and converts into a PlayReady header that carries the same key ID.
 * extractPsshData takes the payload out of a box only when the box's system ID matches the
 * requested scheme.
 */
package com.branovex.android.drm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.util.Base64;

import com.branovex.android.SdkConsts;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class DrmUtilsTest {

    private static final UUID KID = UUID.fromString("12345678-9abc-def0-1234-56789abcdef0");
    /**
     * The PlayReady byte form of KID, as the conversion assertions below expect it.
     */
    private static final byte[] PLAYREADY_KID = {0x78, 0x56, 0x34, 0x12, (byte) 0xbc, (byte) 0x9a, (byte) 0xf0, (byte) 0xde,
            0x12, 0x34, 0x56, 0x78, (byte) 0x9a, (byte) 0xbc, (byte) 0xde, (byte) 0xf0};

    @Test
    public void keyIdsConvertBetweenPlayreadyAndCenc() {
        // Both the Base64 string and the raw byte form of the PlayReady key ID have to give the
        // same UUID.
        assertEquals(KID, DrmUtils.cencFromPlayreadyKID(Base64.encodeToString(PLAYREADY_KID, Base64.NO_WRAP)));
        assertEquals(KID, DrmUtils.cencFromPlayreadyKID(PLAYREADY_KID));
        // getBytes and createUuid undo each other, whether the bytes are passed directly or as a
        // Base64 string.
        assertEquals(KID, DrmUtils.createUuid(DrmUtils.getBytes(KID)));
        assertEquals(KID, DrmUtils.createUuid(Base64.encodeToString(DrmUtils.getBytes(KID), Base64.NO_WRAP)));
        try {
            // Eight bytes is too short for a key ID, so an IllegalArgumentException is expected.
            DrmUtils.cencFromPlayreadyKID(Base64.encodeToString(new byte[8], Base64.NO_WRAP));
            fail("a KID must be 16 bytes");
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void widevineHeaderEncodesAndDecodesAndConvertsToPlayready() throws Exception {
        // The header is a protobuf message; parsing it back shows AES-CTR, the given provider, a
        // "default" policy and the key ID bytes as content ID.
        byte[] widevine = DrmUtils.generateWidvineCencHeader(KID, "provider-1");
        WidevineHeader.WidevineCencHeader header = WidevineHeader.WidevineCencHeader.parseFrom(widevine);
        assertEquals(WidevineHeader.WidevineCencHeader.AESCTR, header.algorithm);
        assertEquals("provider-1", header.provider);
        assertEquals("default", header.policy);
        assertArrayEquals(DrmUtils.getBytes(KID), header.contentId);
        assertEquals(KID, DrmUtils.getKIDFromWidevineHeader(widevine));
        assertTrue(DrmUtils.isWidevineHeader(widevine));

        byte[] playready = DrmUtils.generatePlayreadyHeader(widevine, "http://127.0.0.1/la");
        // The first four bytes, read little-endian, hold the total length of the generated
        // PlayReady header.
        assertEquals(playready.length, ByteBuffer.wrap(playready).order(java.nio.ByteOrder.LITTLE_ENDIAN).getInt());
        // The XML starts after the first ten bytes and is UTF-16LE encoded, so it is decoded from
        // that offset.
        String xml = new String(playready, 10, playready.length - 10, StandardCharsets.UTF_16LE);
        assertTrue(xml, xml.contains("<LA_URL>http://127.0.0.1/la</LA_URL>"));
        assertEquals(KID, DrmUtils.getKIDFromPlayreadySchemeData(playready));
        assertEquals(KID, DrmUtils.getKIDFromPlayreadySchemeData(Base64.encodeToString(playready, Base64.NO_WRAP)));
        assertTrue(DrmUtils.isPlayreadyHeader(playready));

        // Each header check rejects the other format, and three 0xff bytes are not a valid
        // Widevine header.
        assertFalse(DrmUtils.isPlayreadyHeader(widevine));
        assertFalse(DrmUtils.isWidevineHeader(new byte[]{(byte) 0xff, (byte) 0xff, (byte) 0xff}));
        // An empty Widevine header has no content ID, so no PlayReady header can be made and null
        // comes back.
        assertNull(DrmUtils.generatePlayreadyHeader(com.google.protobuf.nano.MessageNano.toByteArray(new WidevineHeader.WidevineCencHeader()), "x"));
    }

    @Test
    public void psshDataIsTakenFromTheBoxOfTheScheme() {
        byte[] payload = {1, 2, 3};
        // The box is 32 bytes of header (three 4-byte words, the 16-byte system UUID and a 4-byte
        // length) plus the 3-byte payload: 35 bytes in total.
        ByteBuffer box = ByteBuffer.allocate(32 + payload.length);
        // The first word is the whole box size, 35; the third word is zero.
        box.putInt(32 + payload.length).putInt(0x70737368).putInt(0);
        box.putLong(SdkConsts.WIDEVINE_UUID.getMostSignificantBits()).putLong(SdkConsts.WIDEVINE_UUID.getLeastSignificantBits());
        box.putInt(payload.length).put(payload);

        assertArrayEquals(payload, DrmUtils.extractPsshData(SdkConsts.WIDEVINE_UUID, box.array()));
        // Asking for PlayReady from a Widevine box returns the input array unchanged, not null.
        assertArrayEquals(box.array(), DrmUtils.extractPsshData(SdkConsts.PLAYREADY_UUID, box.array()));
        // A null input gives null rather than throwing.
        assertNull(DrmUtils.extractPsshData(SdkConsts.WIDEVINE_UUID, null));
    }
}
