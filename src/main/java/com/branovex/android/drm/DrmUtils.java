package com.branovex.android.drm;

import android.annotation.TargetApi;
import android.media.MediaCrypto;
import android.net.Uri;
import android.os.Build;
import android.util.Base64;

import com.branovex.android.PlayerSDK;
import com.branovex.android.SdkConsts;
import com.branovex.android.network.UserAgent;
import com.branovex.utils.IOUtils;
import com.branovex.utils.Log;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;

import mivevan.DrmCryptoException;
import mivevan.IndexedStringMap;
import mivevan.PsshParser;

import lombok.SneakyThrows;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Static DRM helpers. The supported DRM list and the security levels are computed once and cached
 * under LOCK for the life of the process.
 */
public class DrmUtils {
    private static final String TAG = "DrmUtils";

    private static final Object LOCK = new Object();

    private static List<Drm> supportedDrmCached = null;
    private static IndexedStringMap<Drm, SecurityLevel> deviceSecurityLevel;

    /**
     * Converts a Base64 encoded Playready KID into a Cenc UUID.
     *
     * @param playReadyKID The playready KID converted to Base64.
     * @return The cenc from the the Playready.
     */
    public static UUID cencFromPlayreadyKID(String playReadyKID) {
        byte[] value = Base64.decode(playReadyKID, Base64.DEFAULT);
        // A PlayReady KID must decode to exactly 16 bytes. Any other length is rejected here,
        // before the byte swap.
        if (value.length != 16) {
            throw new IllegalArgumentException("Expected a byte array of length 16 after " +
                    "decoding KID!. Got " + value.length + " bytes!");
        }

        return createUuid(playreadyToCenc(value));
    }

    /**
     * Generates a Cenc UUID from the given playready KID. Playready KID is BigEndian/LittleEndian
     * format while Cenc is BigEndian. So we actually need to shuffle bytes
     *
     * @param playReadyKID the byte representation of the KID
     * @return Cenc UUID
     */
    public static UUID cencFromPlayreadyKID(byte[] playReadyKID) {
        return createUuid(playreadyToCenc(playReadyKID));
    }

    /**
     * Creates a new Android MediaDrm instance. For Widevine the L3 security level is forced
     * if {@link PlayerSDK#FORCE_WIDEVINE_L3} or the force flag is set. The force flag is
     * ignored for other drms.
     *
     * @param uuid                the UUID of the Drm scheme
     * @param forceSoftwareDecode flag to force software decoding. This only applies if
     *                            it's supported by that drm
     * @return The MediaDrm instance constructed with the UUID of the Drm scheme
     * @throws DrmCryptoException if the MediaDrm instance can not be created.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public static BranovexMediaDrm createMediaDrm(UUID uuid, boolean forceSoftwareDecode) throws DrmCryptoException {
        // A new instance is made even for non-Widevine schemes, and the force flag is simply not
        // applied to them.
        BranovexMediaDrm mediaDrm = BranovexMediaDrm.newInstance(uuid);

        if (SdkConsts.WIDEVINE_UUID.equals(uuid)) {
            if (PlayerSDK.FORCE_WIDEVINE_L3 || forceSoftwareDecode) {
                // If setting L3 fails, the instance may be left in an unusable state. A fresh
                // instance is opened and playback goes on at the default level.
                try {
                    mediaDrm.setPropertyString("securityLevel", "L3");
                } catch (Exception ex) {
                    Log.e(TAG, "Unable to force Widevine L3: " + ex.getMessage());

                    // Reopen the drm
                    mediaDrm = BranovexMediaDrm.newInstance(uuid);
                }
            }
        }

        return mediaDrm;
    }

    /**
     * Creates a UUID from a Base64 encoded byte array.
     *
     * @param data the Base64 encoded byte array
     * @return the UUID represented by the given byte array.
     */
    public static UUID createUuid(String data) {
        return createUuid(Base64.decode(data, Base64.DEFAULT));
    }

    /**
     * Creates a UUID from a byte array.
     *
     * @param data the byte array.
     * @return the UUID represented by the given byte array.
     */
    public static UUID createUuid(byte[] data) {
        // Reads the first 16 bytes as two big-endian longs. Fewer than 16 bytes throws
        // BufferUnderflowException; extra bytes are ignored.
        ByteBuffer byteBuffer = ByteBuffer.wrap(data);
        long mostSigBits = byteBuffer.getLong();
        long leastSigBits = byteBuffer.getLong();
        return new UUID(mostSigBits, leastSigBits);
    }

    public static byte[] executePost(Uri uri, byte[] body, Map<String, String> requestProperties) {
        return executePost(uri.toString(), body, requestProperties);
    }

    public static byte[] executePost(String url, byte[] body, Map<String, String> requestProperties) {
        // -1 means the connection timeouts are left at their defaults.
        return executePost(url, body, requestProperties, null, -1, -1);
    }


    /**
     * SneakyThrows lets the IOException escape without being declared, so callers must still
     * expect it.
     */
    @SneakyThrows
    public static byte[] executePost(String url, byte[] body, Map<String, String> requestProperties, Map<String, List<String>> outHeaders, int connectTimeout, int readTime) {
        HttpURLConnection urlConnection = null;
        try {
            urlConnection = (HttpURLConnection) new URL(url).openConnection();
            urlConnection.setRequestMethod("POST");
            // Output is enabled only when there is a body to send.
            urlConnection.setDoOutput(body != null);
            urlConnection.setDoInput(true);
            if (connectTimeout != -1) {
                urlConnection.setConnectTimeout(connectTimeout);
            }
            if (readTime != -1) {
                urlConnection.setReadTimeout(readTime);
            }

            // Set first, so a User-Agent entry in requestProperties replaces it.
            urlConnection.setRequestProperty("User-Agent", new UserAgent().toString());

            if (requestProperties != null) {
                for (Map.Entry<String, String> entry : requestProperties.entrySet()) {
                    urlConnection.setRequestProperty(entry.getKey(), entry.getValue());
                }
            }

            if (body != null) {
                BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(urlConnection.getOutputStream());
                bufferedOutputStream.write(body);
                bufferedOutputStream.close();
            }

            try {
                BufferedInputStream bufferedInputStream = new BufferedInputStream(urlConnection
                        .getInputStream());
                byte[] result = null;

                if (outHeaders != null) {
                    // Headers are copied only on success; on error they go to DrmTodayException
                    // instead.
                    outHeaders.putAll(urlConnection.getHeaderFields());
                }

                result = IOUtils.toByteArray(bufferedInputStream);

                return result;
            } catch (IOException ex) {
                String responseMessage = IOUtils.toString(new BufferedInputStream(urlConnection.getErrorStream()));
                Map<String, List<String>> headers = urlConnection.getHeaderFields();
                DrmTodayException drmTodayException = DrmTodayException.create(urlConnection.getResponseCode(), responseMessage, headers);

                IOException exceptionToThrow;
                if (drmTodayException != null) {
                    exceptionToThrow = new IOException(drmTodayException);
                } else {
                    exceptionToThrow = ex;
                }

                Log.e(TAG, "Drm error: " + urlConnection.getResponseCode() + ", message: " + responseMessage);

                throw exceptionToThrow;
            }
        } finally {
            // Disconnect runs on every path, including when the error is rethrown.
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
    }


    public static byte[] extractPsshData(UUID drmSchemeUUID, byte[] rawStoredPsshData) {
        if (rawStoredPsshData == null) {
            return null;
        }

        if (drmSchemeUUID == null) {
            throw new NullPointerException("DRM scheme can not be null!");
        }

        // If no PSSH box for the scheme is found, the raw data is returned unchanged, on the
        // assumption that it is already the scheme's payload.
        byte[] psshData = PsshParser.getPsshDataForUuid(rawStoredPsshData, drmSchemeUUID);
        if (psshData == null) {
            psshData = rawStoredPsshData;
        }

        return psshData;
    }

    /**
     * Generates a Playready Header with LA_URL from a given Widevine Header
     *
     * @param widevineCencHeader the byte representation of the corresponding header
     * @param licenseServerUrl   the URL where the (Playready) License can be acquired
     * @return a byte array with the corresponding header
     */
    static byte[] generatePlayreadyHeader(WidevineHeader.WidevineCencHeader widevineCencHeader, String licenseServerUrl) {
        if (widevineCencHeader.keyId == null || widevineCencHeader.keyId.length == 0) {
            Log.e(TAG, "No KeyID found in Widevine header! Can not create Playready Header");
            return null;
        }

        // Only keyId[0] goes into the PlayReady header.
        if (widevineCencHeader.keyId.length > 1) {
            Log.w(TAG, "More than one KeyID found in Widevine Header! Using only the first one!");
        }

        // licenseServerUrl is put in without XML escaping, so a URL containing & or < yields
        // malformed XML.
        String wrmHeader = "<WRMHEADER xmlns=\"http://schemas.microsoft.com/DRM/2007/03/PlayReadyHeader\" version=\"4.0.0.0\">" +
                "<DATA>" +
                "<PROTECTINFO>" +
                "<KEYLEN>16</KEYLEN>" +
                "<ALGID>AESCTR</ALGID>" +
                "</PROTECTINFO>" +
                "<KID>" + Base64.encodeToString(playreadyToCenc(widevineCencHeader.keyId[0]), Base64.NO_WRAP) + "</KID>" +
                "<LA_URL>" + licenseServerUrl + "</LA_URL>" +
                "</DATA>" +
                "</WRMHEADER>";


        // getBytes() uses the default charset. The widening below assumes one byte per character,
        // which holds only for ASCII text.
        byte[] wrmHeaderBytes = wrmHeader.getBytes();

        // Layout: 4-byte length, 2-byte count, 2-byte type, 2-byte value size, then UTF-16LE text.
        // For a 300-char header: 10 + 600 = 610 bytes. The short size field overflows above 32767
        // characters.
        int size = 10 + wrmHeaderBytes.length * 2;
        ByteBuffer buff = ByteBuffer.allocate(size);
        buff.order(ByteOrder.LITTLE_ENDIAN);

        buff.putInt(size);                            // Object length
        buff.putShort((short) 1);                    // Record Count (Always one)
        buff.putShort((short) 1);                    // Record Type
        buff.putShort((short) (wrmHeaderBytes.length * 2));       // Record Value Size;

        // Each ASCII byte is followed by a zero byte to widen it to UTF-16LE.
        for (int i = 0; i < wrmHeaderBytes.length; i++) {   // Record value
            buff.put(wrmHeaderBytes[i]);
            buff.put((byte) 0);
        }

        return buff.array();
    }

    /**
     * Converts the byte representation of a Widevine PSSH Header into a Playready one by injecting the
     * LA_URL into the header.
     *
     * @param widevineCencHeaderBytes the bytes of the Widevine PSSH header
     * @param licenseServerUrl        the URL where the (Playready) License can be acquired
     * @return the Playready header, or null if the Widevine header can not be read
     */
    public static byte[] generatePlayreadyHeader(byte[] widevineCencHeaderBytes, String licenseServerUrl) {
        try {
            WidevineHeader.WidevineCencHeader widevineCencHeader = WidevineHeader.WidevineCencHeader.parseFrom(widevineCencHeaderBytes);
            return generatePlayreadyHeader(widevineCencHeader, licenseServerUrl);
        } catch (InvalidProtocolBufferNanoException ex) {
            Log.w(TAG, "Unable to read Widevine PSSH Header!");
        }

        return null;
    }

    /**
     * Generate a Widevine header from the given KeyID.
     *
     * @param keyId the KID
     * @return the header as an byte array
     */
    public static byte[] generateWidvineCencHeader(UUID keyId, String contentProviderName) {
        byte[] contentId = getBytes(keyId);
        // The key id bytes also serve as the content id.
        return generateWidvineCencHeader(contentId, contentProviderName, contentId, "default");
    }

    /**
     * Generates a Widevine Cenc Header from the given values
     *
     * @param keyId           the KeyID
     * @param contentProvider the name of the content provider
     * @param contentId       the content ID(s)
     * @param policy          the policy to use
     * @return the header as byte array
     */
    public static byte[] generateWidvineCencHeader(byte[] keyId, String contentProvider, byte[] contentId, String policy) {
        WidevineHeader.WidevineCencHeader h = new WidevineHeader.WidevineCencHeader();

        h.algorithm = 1;
        h.policy = policy;
        h.contentId = contentId;
        h.provider = contentProvider;
        h.keyId = new byte[1][];
        h.keyId[0] = keyId;

        return MessageNano.toByteArray(h);
    }

    public static byte[] getBytes(UUID uuid) {
        long msb = uuid.getMostSignificantBits();
        long lsb = uuid.getLeastSignificantBits();

        byte[] buffer = new byte[16];

        // Big-endian output, the inverse of createUuid: byte 0 is the top byte of msb. In the
        // second loop, 7 - i is negative, and Java masks the shift count to its low 6 bits. For i
        // = 8 that gives 8 * (-1) & 63 = 56, so lsb is written big-endian as well.
        for (int i = 0; i < 8; i++) {
            buffer[i] = (byte) (msb >>> 8 * (7 - i));
        }
        for (int i = 8; i < 16; i++) {
            buffer[i] = (byte) (lsb >>> 8 * (7 - i));
        }

        return buffer;
    }

    public static SecurityLevel getDeviceSecurityLevel(Drm drm) {
        synchronized (LOCK) {
            if (deviceSecurityLevel == null) {
                // Filled once. If Oma support or the V18 probe changes later, the values are not
                // recomputed.
                deviceSecurityLevel = new IndexedStringMap<>(3);
                if (isDrmSupported(Drm.Oma)) {
                    deviceSecurityLevel.put(Drm.Oma, SecurityLevel.SOFTWARE);
                }

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    DrmUtilsV18.initSecurityLevelsV18(deviceSecurityLevel);
                }

                // On Amazon AFT models, PlayReady is marked as secure media path whatever was
                // found above.
                if (Build.MANUFACTURER.equals("Amazon") && Build.MODEL.startsWith("AFT")) {
                    // Enable Playready regardless of the reported Android security level.
                    deviceSecurityLevel.put(Drm.Playready, SecurityLevel.SECURE_MEDIA_PATH);
                }

            }

            return deviceSecurityLevel.get(drm);
        }
    }

    /**
     * Extracts the Key ID from a Playready CENC/PSSH public box payload. The payload starts
     * with the object length followed by the record count.
     *
     * @param playreadySchemeData the PSSH payload of a CENC public box.
     * @return the Key id encoded in the given playready data.
     */
    public static UUID getKIDFromPlayreadySchemeData(byte[] playreadySchemeData) {
        ByteBuffer buff = ByteBuffer.wrap(playreadySchemeData);
        buff.order(ByteOrder.LITTLE_ENDIAN);

        // The leading length must match the whole array, otherwise the data is rejected. This is
        // how a PlayReady object is told apart from other data.
        int objectLength = buff.getInt();
        if (objectLength != playreadySchemeData.length) {
            throw new IllegalArgumentException("Data length and expected length do not match: " + playreadySchemeData.length + " != " + objectLength);
        }

        short totalRecords = buff.getShort();

        for (int i = 0; i < totalRecords; i++) {
            // getChar reads an unsigned 16-bit value. Records of any type other than 1 are not
            // skipped by their length, so later records are misread.
            int recordType = buff.getChar();
            if (recordType == 0x0001) {
                int recordLength = buff.getChar();
                StringBuilder sb = new StringBuilder();
                // Keeps only the low byte of each UTF-16LE character, so only ASCII headers decode
                // correctly.
                for (int j = 0; j < recordLength; j += 2) {
                    char lo = (char) buff.get();
                    char hi = (char) buff.get();
                    sb.append(lo);
                }

                String header = sb.toString();
                // If the tags are missing, indexOf returns -1 and substring throws.
                // isPlayreadyHeader relies on that exception.
                int kidStart = header.indexOf("<KID>") + 5;
                int kidEnd = header.indexOf("</KID>");
                String kidStr = header.substring(kidStart, kidEnd);

                return cencFromPlayreadyKID(kidStr);
            }
        }
        return null;
    }

    /**
     * Extracts the Key ID from a Playready Cenc Scheme Data base64 encoded string.
     *
     * @param playreadySchemeDataBase64 The Playready Scheme data base64 encoded
     * @return the Key id encoded in the given playready data.
     */
    public static UUID getKIDFromPlayreadySchemeData(String playreadySchemeDataBase64) {
        return getKIDFromPlayreadySchemeData(Base64.decode(playreadySchemeDataBase64, Base64.DEFAULT));
    }

    public static UUID getKIDFromWidevineHeader(byte[] widevineCencHeaderBytes) {
        try {
            WidevineHeader.WidevineCencHeader widevineCencHeader = WidevineHeader.WidevineCencHeader.parseFrom(widevineCencHeaderBytes);
            if (widevineCencHeader.keyId != null && widevineCencHeader.keyId.length > 0) {
                return createUuid(widevineCencHeader.keyId[0]);
            }
        } catch (InvalidProtocolBufferNanoException ex) {
            Log.e(TAG, "Unable to parse Widevine header from given data!");
        }

        return null;
    }

    /**
     * Determines which drms are supported by the SDK and device
     *
     * @return the list of supported drms
     */
    public static List<Drm> getSupportedDRM() {
        synchronized (LOCK) {
            if (supportedDrmCached == null) {
                supportedDrmCached = new ArrayList<Drm>();

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    boolean supportsWideVine = MediaCrypto.isCryptoSchemeSupported(SdkConsts.WIDEVINE_UUID);
                    if (supportsWideVine) {
                        supportedDrmCached.add(Drm.Widevine);
                    }

                    boolean supportsPlayReady = MediaCrypto.isCryptoSchemeSupported(SdkConsts.PLAYREADY_UUID);
                    if (supportsPlayReady) {
                        supportedDrmCached.add(Drm.Playready);
                    }
                }

                boolean supportsOma = PlayerSDK.isPluginRegistered(Drm.Oma);
                if (supportsOma) {
                    supportedDrmCached.add(Drm.Oma);
                }
            }

            return Collections.unmodifiableList(supportedDrmCached);
        }
    }

    /**
     * Checks if a drm is supported
     *
     * @param drm the drm to check
     * @return true if the given drm is supported, otherwise false
     */
    public static boolean isDrmSupported(Drm drm) {
        return getSupportedDRM().contains(drm);
    }

    /**
     * Determines if the given data of the PSSH box belongs to a Playready private header.
     *
     * @param playreadySchemeData the bytes of the PSSH box payload.
     * @return true if the data is a Playready private header, otherwise false.
     */
    public static boolean isPlayreadyHeader(byte[] playreadySchemeData) {
        boolean isPlayreadyHeader = false;
        try {
            UUID uuid = getKIDFromPlayreadySchemeData(playreadySchemeData);
            if (uuid != null) {
                isPlayreadyHeader = true;
            }
        } catch (Exception ex) { /* Cannot parse playready header */ }

        return isPlayreadyHeader;
    }

    /**
     * Checks if the given PSSH payload belongs to a Widevine header. It does this by trying to
     * parse the given payload as if it's a Widevine header.
     *
     * @param psshBoxData the PSSH payload
     * @return true if the given data is a Widevine header.
     */
    public static boolean isWidevineHeader(byte[] psshBoxData) {
        // Starts as true, so a null result from the parser with no exception counts as "not
        // Widevine" only through the assignment below.
        boolean isWidevineHeader = true;
        try {
            WidevineHeader.WidevineCencHeader widevineCencHeader = WidevineHeader.WidevineCencHeader.parseFrom(psshBoxData);
            isWidevineHeader = widevineCencHeader != null;
        } catch (InvalidProtocolBufferNanoException ex) {
            isWidevineHeader = false;
        }

        return isWidevineHeader;
    }

    /**
     * Converts between 16 bytes playready and 16 bytes cenc kid.
     *
     * @param keyId the source kid in either LE (playready KID) or BE (cenc KID)
     * @return the other format's KID
     */
    private static byte[] playreadyToCenc(byte[] keyId) {
        byte[] value = new byte[16];

        System.arraycopy(keyId, 0, value, 0, 16);

        // Reverses the first 4-byte group and swaps each of the next two 2-byte groups. Bytes 8 to
        // 15 are kept as they are. Applying it twice gives back the input.
        value[0] = keyId[3];
        value[1] = keyId[2];
        value[2] = keyId[1];
        value[3] = keyId[0];
        value[4] = keyId[5];
        value[5] = keyId[4];
        value[6] = keyId[7];
        value[7] = keyId[6];

        return value;
    }

    /**
     * Selects the Drm to use for Audio playback. Normally the Audio Drm is the same
     * as for Video but on certain devices (like the Fire TV with Playready video)
     * another DRM is selected just for Audio. In such a case the audio DRM given
     * by the user is overridden.
     */
    public static Drm selectAudioDrm(Drm videoDrm, Drm audioDrm) {
        Drm newDrm;

        // The user's audio DRM wins unless it is null, in which case the video DRM is used.
        newDrm = audioDrm != null ? audioDrm : videoDrm;

        if (newDrm == Drm.BestAvailable) {
            newDrm = selectBestDrm(newDrm);
        }

        if (videoDrm == Drm.Playready) {
            // On Amazon AFT devices with PlayReady video, audio is switched to Widevine, or else
            // to Oma, even if the user asked for something else.
            if (Build.MANUFACTURER.equals("Amazon") && Build.MODEL.startsWith("AFT")) {
                List<Drm> supportedDrms = DrmUtils.getSupportedDRM();

                if (supportedDrms.contains(Drm.Widevine)) {
                    newDrm = Drm.Widevine;
                } else if (supportedDrms.contains(Drm.Oma)) {
                    newDrm = Drm.Oma;
                }

            }
        }

        return newDrm;
    }

    /**
     * Selects the best available DRM. If Drm is anything other than
     * BestAvailable the Drm is the already the best.
     *
     * @param drm the requested drm, null is treated as BestAvailable
     * @return the selected drm
     */
    public static Drm selectBestDrm(Drm drm) {
        if (drm == null) {
            drm = Drm.BestAvailable;
        }

        if (drm == Drm.BestAvailable) {
            List<Drm> supportedDrms = DrmUtils.getSupportedDRM();
            if (supportedDrms.contains(Drm.Widevine)) {
                SecurityLevel widevineSecurityLevel = DrmUtils.getDeviceSecurityLevel(Drm.Widevine);

                if (widevineSecurityLevel == SecurityLevel.SECURE_MEDIA_PATH) {
                    // Widevine with SMP is the best
                    drm = Drm.Widevine;
                } else if (supportedDrms.contains(Drm.Playready)) {
                    // Widevine with less than SMP can be improved by a Playready with SMP
                    SecurityLevel playreadySecurityLevel = DrmUtils.getDeviceSecurityLevel(Drm.Playready);
                    if (playreadySecurityLevel != null && widevineSecurityLevel != null) {
                        // A lower level value is treated as better here. On a tie, or when either
                        // level is unknown, Widevine is chosen.
                        drm = (playreadySecurityLevel.level < widevineSecurityLevel.level) ? Drm.Playready : Drm.Widevine;
                    } else {
                        drm = Drm.Widevine;
                    }
                } else {
                    drm = Drm.Widevine;
                }

            } else if (supportedDrms.contains(Drm.Playready)) {
                drm = Drm.Playready;
            } else {
                // Oma is the fallback even when it is not in the supported list.
                drm = Drm.Oma;
            }
        }

        return drm;
    }
}
