/*
 * A license with fixed limits: servant use allowed, at most 1000 agents and 100 hits per second.
 * Its messages are fixed strings that do not include the configured values passed in.
 */
package com.ellelia.simulator;

/**
 * License class with basic limitation functionality.
 */
public class SimpleLicense implements License {
    /*
     * Error messages.
     */
    private static final String NL_TOO_MANY = "Too many agents.";
    private static final String NL_TOO_HIGH = "Too high hit per second rate.";
    private static final String NL_NOT_ALLOWED = "'Hit per Second' mode not allowed.";

    @Override
    public boolean hasServantLicense() {
        return true;
    }

    @Override
    public int getMaxAgents() {
        return 1000;
    }

    @Override
    public int getMaxHitsPerSecond() {
        return 100;
    }

    @Override
    public String getTooManyAgentsString(int maxConfiguredAgents) {
        // The configured agent count is ignored, so the message never states how far over the
        // limit the setup is.
        return NL_TOO_MANY;
    }

    @Override
    public String getTooManyHpsString(int maxConfiguredHps) {
        return NL_TOO_HIGH;
    }

    @Override
    public String getHpsModeNotAllowedString() {
        return NL_NOT_ALLOWED;
    }
}
