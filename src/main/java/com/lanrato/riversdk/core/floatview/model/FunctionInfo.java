package com.lanrato.riversdk.core.floatview.model;

/**
 * The float view's functions, kept by GlobalLoginDao as Gson JSON. The float view decides its
 * fields.
 */
public class FunctionInfo {
}
