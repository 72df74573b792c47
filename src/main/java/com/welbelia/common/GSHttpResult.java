/*
 * callbackId is copied from the request before sending, so even a failed result can be matched to
 * its request.
 */
package com.welbelia.common;

/**
 * The result of a GSHttpRequest. status is the response code, or 0 with error set when the
 * request failed.
 */
public class GSHttpResult {
    public int callbackId;
    public int status;
    public String body;
    public String error;
}
