/*
 * Supplies a fixed mock API URL as the tutorial's debug domain.
 */
package de.briredex.videoplayer.lib;

public class CommonTutorialActivity extends TutorialActivity {
    public static final String DEBUG_DOMAIN_URL = "https://mock-api.example";

    @Override
    public String getDebugDomainUrl() {
        return DEBUG_DOMAIN_URL;
    }
}
