// Stand-in for the media engine's TextOutput (obfuscated name abw).
package mivevan;

import java.util.List;

public interface abw {
    void onCues(List<abn> cues);
}
