/*
 * Holds one HTTP response in final fields, keeping the given headers and byte array as they are,
 * with no copying.
 */
package com.calnobex.commons.io.pagereader.api;

import okhttp3.Headers;

public class PageReaderContent {

    private final int responseCode;
    private final String responseMessage;
    private final Headers headers;
    private final byte[] pageBytes;

    public PageReaderContent( int responseCode, String responseMessage, Headers headers, byte[] pageBytes ) {

        this.responseCode = responseCode;
        this.responseMessage = responseMessage;
        this.headers = headers;
        this.pageBytes = pageBytes;
    }

    public int getResponseCode() {

        return responseCode;
    }

    public String getResponseMessage() {

        return responseMessage;
    }

    public String getContentType() {

        // Headers.get matches names case-insensitively, returns the last value when repeated, and
        // returns null when absent.
        return headers.get( "Content-Type" );
    }

    public long getContentLength( long defaultValue ) {

        String contentLength = headers.get( "Content-Length" );
        // A missing header gives defaultValue and a non-numeric one throws NumberFormatException;
        // after DefaultPageReader unpacks gzip the header is gone, so the default applies.
        return contentLength == null ? defaultValue : Long.parseLong( contentLength );
    }

    public byte[] getPageBytes() {

        return pageBytes;
    }

    public Headers getHeaders() {

        return headers;
    }
}
