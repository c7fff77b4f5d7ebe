// Stand-in for the media engine's SubtitleDecoderFactory (obfuscated name abt).
package mivevan;

public interface abt {
    boolean supportsFormat(qc format);

    abr createDecoder(qc format);
}
