package com.meizu.gamesdk.utils;

import android.content.Context;

/**
 * The channel this package was shipped under, as init2 read it from channel.dat.
 */
public final class ChannelUtils {
    public static final String DEFAULT_CHANNEL = "default";
    private static String channel;

    public static void setChannel(String value) {
        channel = value;
    }

    /**
     * @return the channel init2 set, or DEFAULT_CHANNEL before it
     */
    public static String getChannel(Context context) {
        return channel == null ? DEFAULT_CHANNEL : channel;
    }
}
