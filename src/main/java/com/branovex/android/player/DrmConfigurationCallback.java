/*
 * Single-method callback that hands an updated DrmConfiguration to its implementer.
 */
package com.branovex.android.player;

import com.branovex.android.drm.DrmConfiguration;

interface DrmConfigurationCallback {
	void updateDrmConfiguration(DrmConfiguration configuration);
}
