package com.lanrato.riversdk.limit;

/**
 * Marks a purchase with an open purchase limit; the limit itself is kept by the server.
 */
public class OpenLimitedParams {
}
