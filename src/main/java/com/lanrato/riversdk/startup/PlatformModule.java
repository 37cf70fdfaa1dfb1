package com.lanrato.riversdk.startup;

/**
 * A channel module, loaded by its channel code (the PTCODE setting).
 */
public interface PlatformModule {
}
