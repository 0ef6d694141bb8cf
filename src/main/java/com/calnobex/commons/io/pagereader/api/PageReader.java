/*
 * Declares the single-call contract for fetching a URL with given settings into PageReaderContent.
 */
package com.calnobex.commons.io.pagereader.api;

import com.calnobex.commons.util.UnicodeURL;

import java.io.IOException;

public interface PageReader {

    PageReaderContent getContent( UnicodeURL url, ReadURLSettings settings ) throws IOException, InterruptedException;
}
