/*
 * IOException for HTTP error statuses that keeps the full response, so callers can still read the
 * error body and headers.
 */
package com.calnobex.commons.io.pagereader.api.exception;

import com.calnobex.commons.io.pagereader.api.PageReaderContent;

import java.io.IOException;

public class HttpResponseIOExeption extends IOException {

    private final PageReaderContent errorContentRaw;

    public HttpResponseIOExeption( PageReaderContent errorContentRaw ) {

        // The message reads "HTTP", code and reason, for example "HTTP 404 Not Found".
        super( "HTTP " + errorContentRaw.getResponseCode() + " " + errorContentRaw.getResponseMessage() );
        this.errorContentRaw = errorContentRaw;
    }

    public PageReaderContent getErrorContentRaw() {

        return errorContentRaw;
    }
}
