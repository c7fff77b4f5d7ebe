/*
 * Adds to sg queries about the most recent request and a reset operation.
 */
package com.branovex.android.player;

import mivevan.sg;

import java.util.List;
import java.util.UUID;

interface ExtendedMediaDrmCallback extends sg {
    long getServerDateForLastRequest();

    List<UUID> getSupportedKeyIdsForLastRequest();

    void reset();
}
