// Stand-in for the media engine's SsManifestParser: parses nothing (throws qj).
package mivevan;

import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

/** Parsing a Smooth Streaming manifest is the engine's and not part of the stand-in, so it throws qj. */
public class SsManifestParser {
    public SsManifest parse(Uri uri, InputStream inputStream) throws IOException {
        throw new qj("Parsing a Smooth Streaming manifest is not part of the engine stand-in");
    }
}
