package com.lanrato.riversdk.core.constant;

/**
 * Error codes shared by every channel.
 */
public class BaseErrorCode {
}
