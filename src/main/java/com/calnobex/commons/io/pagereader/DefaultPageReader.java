/*
 * Performs one blocking HTTP call per getContent through OkHttp and turns a UnicodeURL plus
 * ReadURLSettings into a PageReaderContent with status, reason, headers and the whole body. The
 * settings supply headers, verb, an optional PostData body and the redirect policy, and PostData
 * is streamed through an adapter RequestBody. The body is read fully into memory. A gzip body is
 * unpacked and its encoding headers are dropped so they match the bytes. Statuses of 400 and up
 * throw HttpResponseIOExeption carrying the same content, so callers that want error bodies read
 * them from the exception.
 */
package com.calnobex.commons.io.pagereader;

import com.calnobex.commons.io.pagereader.api.PageReader;
import com.calnobex.commons.io.pagereader.api.PageReaderContent;
import com.calnobex.commons.io.pagereader.api.ReadURLSettings;
import com.calnobex.commons.io.pagereader.api.exception.HttpResponseIOExeption;
import com.calnobex.commons.io.pagereader.api.post.PostData;
import com.calnobex.commons.util.UnicodeURL;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.BufferedSink;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Map;
import java.util.zip.GZIPInputStream;

/**
 * Reads pages over HTTP with OkHttp.
 */
public class DefaultPageReader implements PageReader {

    /**
     * The base client is shared; each call derives a client from it with newBuilder, which keeps
     * its connection pool and dispatcher and changes only the redirect flags.
     */
    private final OkHttpClient client = new OkHttpClient();

    @Override
    public PageReaderContent getContent( UnicodeURL url, ReadURLSettings settings ) throws IOException {

        Request.Builder requestBuilder = new Request.Builder().url( url.toString() );
        // header() replaces any earlier value with the same name, case-insensitively, so map keys
        // differing only in case collapse to the last one.
        for ( Map.Entry<String, String> header : settings.getHeaders().entrySet() ) {
            requestBuilder.header( header.getKey(), header.getValue() );
        }
        ReadURLSettings.RequestMethod method = settings.getRequestMethod();
        RequestBody body = null;
        // PostData is used whenever present, whatever the verb; OkHttp's method() rejects a body
        // on GET or HEAD with IllegalArgumentException.
        if ( settings.getPostData() != null ) {
            body = toRequestBody( settings.getPostData() );
        } else if ( method == ReadURLSettings.RequestMethod.POST || method == ReadURLSettings.RequestMethod.PUT ) {
            // OkHttp refuses POST and PUT without a body, so an empty one is sent, giving
            // Content-Length 0.
            body = RequestBody.create( new byte[0] );
        }
        // name() of the enum constant, such as PUT, is exactly the HTTP verb string.
        requestBuilder.method( method.name(), body );

        // One flag drives both plain and cross-scheme redirects; with false, a 3xx comes back as
        // the response itself and, being below 400, returns normally.
        OkHttpClient readClient = client.newBuilder().followRedirects( settings.isFollowRedirect() )
                .followSslRedirects( settings.isFollowRedirect() ).build();
        try ( Response response = readClient.newCall( requestBuilder.build() ).execute() ) {
            Headers headers = response.headers();
            // The whole body is read before the try block closes the response and frees the
            // connection.
            byte[] pageBytes = response.body().bytes();
            // The caller asks for gzip itself, so OkHttp leaves the body packed: hand on the decoded page.
            if ( "gzip".equalsIgnoreCase( headers.get( "Content-Encoding" ) ) && pageBytes.length > 0 ) {
                // The length check skips empty bodies, such as HEAD replies that still carry
                // Content-Encoding: gzip, which GZIPInputStream would reject with EOFException.
                try ( GZIPInputStream gzip = new GZIPInputStream( new ByteArrayInputStream( pageBytes ) ) ) {
                    pageBytes = gzip.readAllBytes();
                }
                // Both headers describe the packed bytes: a 30-byte gzip body unpacking to 13
                // bytes would otherwise make getContentLength report 30.
                headers = headers.newBuilder().removeAll( "Content-Encoding" ).removeAll( "Content-Length" ).build();
            }
            // Built before the status check so the error path carries the same status, headers and
            // decoded body.
            PageReaderContent content = new PageReaderContent( response.code(), response.message(), headers, pageBytes );
            if ( response.code() >= 400 ) {
                throw new HttpResponseIOExeption( content );
            }
            return content;
        }
    }

    /**
     * Adapts PostData to OkHttp without buffering: every call delegates afresh, so each writeTo
     * asks PostData to write its bytes again.
     */
    private static RequestBody toRequestBody( final PostData postData ) {

        return new RequestBody() {

            @Override
            public MediaType contentType() {

                String contentType = postData.getContentType();
                // MediaType.parse also yields null for an unparsable string, so in either case no
                // body content type is given to OkHttp.
                return contentType == null ? null : MediaType.parse( contentType );
            }

            @Override
            public long contentLength() {

                // OkHttp treats -1 as unknown and sends the body chunked; any other value becomes
                // Content-Length and must equal the bytes execute writes.
                return postData.getContentLength();
            }

            @Override
            public void writeTo( BufferedSink sink ) throws IOException {

                // PostData writes straight into OkHttp's buffered sink through a plain
                // OutputStream view.
                postData.execute( sink.outputStream() );
            }
        };
    }
}
