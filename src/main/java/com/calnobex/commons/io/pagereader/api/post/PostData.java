/*
 * Request body source: content type, declared length, a text form, and a method that writes the
 * bytes.
 */
package com.calnobex.commons.io.pagereader.api.post;

import java.io.IOException;
import java.io.OutputStream;

public interface PostData {

    String getContentType();

    long getContentLength();

    String getString();

    void execute( OutputStream outputStream ) throws IOException;
}
