/*
 * Adapts a page-reader result into the low-level response the Google HTTP client reads;
 * NetHttpRequest.execute builds it both from a normal fetch and from the raw error content of a
 * failed one. The constructor copies the header multimap into two parallel lists, so getHeaderName
 * and getHeaderValue share one index. Body, length, type, status code and reason are read from the
 * wrapped content on each call.
 */
package com.calnobex.commons.analytics.transport;

import com.calnobex.commons.analytics.GoogleAnalyticsChecker;
import com.calnobex.commons.io.pagereader.api.PageReaderContent;
import com.google.api.client.http.LowLevelHttpResponse;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class NetHttpResponse extends LowLevelHttpResponse {
    private final PageReaderContent content;
    /**
     * Kept index-aligned with headerValues: a name with several values is added once per value, so
     * two Set-Cookie values give two entries with the same name.
     */
    private final ArrayList<String> headerNames;
    private final ArrayList<String> headerValues;

    public NetHttpResponse(PageReaderContent content) {
        int flag = NetHttpRequest.hitCount;
        this.headerNames = new ArrayList<>();
        this.headerValues = new ArrayList<>();
        this.content = content;
        Iterator<Map.Entry<String, List<String>>> iterator = content.getHeaders().toMultimap().entrySet().iterator();

        while(iterator.hasNext()) {
            Map.Entry<String, List<String>> header = iterator.next();
            String headerName = header.getKey();
            // Entries with a null name are skipped, as are null values within a header.
            headerBlock:
            if(headerName != null) {
                Iterator<String> values = header.getValue().iterator();
                do {
                    if(!values.hasNext()) {
                        break headerBlock;
                    }
                    String headerValue = values.next();
                    if(headerValue != null) {
                        this.headerNames.add(headerName);
                        this.headerValues.add(headerValue);
                    }
                } while(flag == 0);
                ++GoogleAnalyticsChecker.hitCount;
            }
            if(flag != 0) {
                break;
            }
        }
    }

    public InputStream getContent() throws IOException {
        // A fresh stream over the stored page bytes is built on each call.
        return new ByteArrayInputStream(this.content.getPageBytes());
    }

    public String getContentEncoding() throws IOException {
        // Null leaves the client with no content encoding to apply.
        return null;
    }

    public long getContentLength() throws IOException {
        // Passes -1 as the fallback, the value the client reads as an unknown length.
        return this.content.getContentLength(-1L);
    }

    public String getContentType() throws IOException {
        return this.content.getContentType();
    }

    public String getStatusLine() throws IOException {
        return null;
    }

    public int getStatusCode() throws IOException {
        return this.content.getResponseCode();
    }

    public String getReasonPhrase() throws IOException {
        return this.content.getResponseMessage();
    }

    public int getHeaderCount() throws IOException {
        return this.headerNames.size();
    }

    public String getHeaderName(int index) throws IOException {
        return this.headerNames.get(index);
    }

    public String getHeaderValue(int index) throws IOException {
        return this.headerValues.get(index);
    }
}
