package com.lanrato.riversdk.core.constant;

/**
 * Server paths shared by every channel.
 */
public interface ApiPaths {
}
