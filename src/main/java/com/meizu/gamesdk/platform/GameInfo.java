/*
 * Holds a game's id and key as an immutable value. equals and hashCode both use the two fields
 * through Objects, so nulls are tolerated and two instances with the same pair match.
 */
package com.meizu.gamesdk.platform;

import java.util.Objects;

/**
 * The game's id and key, as the first init2 received them.
 */
public final class GameInfo {
    private final String appId;
    private final String appKey;

    public GameInfo(String appId, String appKey) {
        this.appId = appId;
        this.appKey = appKey;
    }

    public final String getAppId() {
        return appId;
    }

    public final String getAppKey() {
        return appKey;
    }

    @Override
    public final boolean equals(Object obj) {
        // Also false for null, since instanceof never matches it.
        if (!(obj instanceof GameInfo)) {
            return false;
        }
        GameInfo other = (GameInfo) obj;
        return Objects.equals(appId, other.appId) && Objects.equals(appKey, other.appKey);
    }

    @Override
    public final int hashCode() {
        return Objects.hash(appId, appKey);
    }
}
