/*
 * Read-only pair of version strings, the current one and the newest one, set at construction and
 * exposed only through getters.
 */
package com.dalterel.babydating.events;

public class VersionMismatchEvent {

    private String currentVersion;
    private String newestVersion;

    public VersionMismatchEvent(String currentVersion, String newestVersion) {
        this.currentVersion = currentVersion;
        this.newestVersion = newestVersion;
    }

    public String getCurrentVersion() {
        return currentVersion;
    }

    public String getNewestVersion() {
        return newestVersion;
    }
}
