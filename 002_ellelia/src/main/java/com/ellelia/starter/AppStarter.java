/*
 * Declares accessors for a host, an application name and a version.
 */
package com.ellelia.starter;

public interface AppStarter {
    public abstract String getHost();

    public abstract String getAppName();

    public abstract String getVersion();
}
