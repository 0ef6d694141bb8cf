/*
 * Carries the settings for one read: verb, redirect policy, request headers and an optional body.
 * Its package-private constructor leaves ReadURLSettingsBuilder as the way for other packages to
 * make one.
 */
package com.calnobex.commons.io.pagereader.api;

import com.calnobex.commons.io.pagereader.api.post.PostData;

import java.util.Map;

public class ReadURLSettings {

    /**
     * These seven names double as the HTTP verbs DefaultPageReader sends via name().
     */
    public enum RequestMethod { GET, POST, PUT, DELETE, HEAD, OPTIONS, TRACE }

    private final RequestMethod requestMethod;
    private final boolean followRedirect;
    private final Map<String, String> headers;
    private final PostData postData;

    /**
     * The map and PostData are kept as given, so later changes to the caller's map show through.
     */
    ReadURLSettings( RequestMethod requestMethod, boolean followRedirect, Map<String, String> headers, PostData postData ) {

        this.requestMethod = requestMethod;
        this.followRedirect = followRedirect;
        this.headers = headers;
        this.postData = postData;
    }

    public RequestMethod getRequestMethod() {

        return requestMethod;
    }

    public boolean isFollowRedirect() {

        return followRedirect;
    }

    public Map<String, String> getHeaders() {

        return headers;
    }

    public PostData getPostData() {

        return postData;
    }
}
