package com.lanrato.riversdk.core.constant;

/**
 * Constants shared by every channel.
 */
public class ChannelConstants {
}
