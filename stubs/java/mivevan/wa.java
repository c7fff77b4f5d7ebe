// Stand-in for the media engine's MediaCodecSelector (obfuscated name wa; readable alias MediaCodecSelector).
package mivevan;

import java.util.List;

public interface wa {
    List<vy> getDecoderInfos(String mimeType, String codecs, boolean requiresSecureDecoder, boolean requiresTunnelingDecoder)
            throws MediaCodecUtil.DecoderQueryException;

    vy getPassthroughDecoderInfo() throws MediaCodecUtil.DecoderQueryException;
}
