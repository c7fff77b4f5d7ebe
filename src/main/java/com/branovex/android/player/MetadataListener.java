/*
 * Callback receiving one batch of metadata entries as a list.
 */
package com.branovex.android.player;

import mivevan.wd;

import java.util.List;

public interface MetadataListener {
    
    void onMetadata(List<wd.a> metadata);
}
