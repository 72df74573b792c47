/*
 * A null method is sent as GET, and a null or empty body sends no request body.
 */
package com.welbelia.common;

/**
 * An HTTP request from the game. callbackId comes back in its GSHttpResult.
 */
public class GSHttpParams {
    public String url;
    public String method;
    public String body;
    public int callbackId;
}
