package com.meizu.gamesdk.online.db;

/**
 * One row of channel.dat: the channel a package was shipped under.
 */
public final class GameChannelBean {
    public String pkg_name;
    public String channel;
}
