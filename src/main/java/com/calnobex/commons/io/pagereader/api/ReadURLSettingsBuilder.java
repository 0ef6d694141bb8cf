/*
 * Fluent builder whose defaults give a GET that follows redirects, sends no extra headers and has
 * no body; each setter returns this for chaining.
 */
package com.calnobex.commons.io.pagereader.api;

import com.calnobex.commons.io.pagereader.api.post.PostData;

import java.util.Collections;
import java.util.Map;

public class ReadURLSettingsBuilder {

    private ReadURLSettings.RequestMethod requestMethod = ReadURLSettings.RequestMethod.GET;
    private boolean followRedirect = true;
    /**
     * Collections.emptyMap() is read-only, so a default build carries an immutable empty header
     * map.
     */
    private Map<String, String> headers = Collections.emptyMap();
    private PostData postData;

    public ReadURLSettingsBuilder setFollowRedirect( boolean followRedirect ) {

        this.followRedirect = followRedirect;
        return this;
    }

    public ReadURLSettingsBuilder setRequestMethod( ReadURLSettings.RequestMethod requestMethod ) {

        this.requestMethod = requestMethod;
        return this;
    }

    public ReadURLSettingsBuilder setHeaders( Map<String, String> headers ) {

        // Must not be null, since DefaultPageReader iterates the map's entries without a check.
        this.headers = headers;
        return this;
    }

    public ReadURLSettingsBuilder setPostData( PostData postData ) {

        this.postData = postData;
        return this;
    }

    /**
     * May be called repeatedly; each call makes a new settings object that shares the same headers
     * map and PostData.
     */
    public ReadURLSettings build() {

        return new ReadURLSettings( requestMethod, followRedirect, headers, postData );
    }
}
