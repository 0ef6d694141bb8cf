/*
 * Command-line driver that sends one request through NetHttpTransport and DefaultPageReader and
 * prints the status line, every header value and the body.
 */
package com.calnobex.commons.analytics.transport;

import com.calnobex.commons.io.pagereader.DefaultPageReader;
import com.google.api.client.http.ByteArrayContent;
import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpResponse;

/**
 * Sends one request through NetHttpTransport and DefaultPageReader: {@code METHOD URL [BODY]}.
 */
public class TransportExample {

    public static void main( String[] args ) throws Exception {

        // args[0] and args[1] are read without checks, so at least two arguments are needed; a
        // third becomes a UTF-8 text/plain body, otherwise the body is null.
        ByteArrayContent content = args.length > 2 ? ByteArrayContent.fromString( "text/plain; charset=UTF-8", args[2] ) : null;
        HttpRequest request = new NetHttpTransport( new DefaultPageReader() ).createRequestFactory()
                .buildRequest( args[0], new GenericUrl( args[1] ), content );
        // Error statuses print like any other reply instead of ending in an exception.
        request.setThrowExceptionOnExecuteError( false );
        HttpResponse response = request.execute();
        System.out.println( response.getStatusCode() + " " + response.getStatusMessage() );
        for ( String name : response.getHeaders().keySet() ) {
            // Each value of a repeated header prints on its own "name: value" line.
            for ( String value : response.getHeaders().getHeaderStringValues( name ) ) {
                System.out.println( name + ": " + value );
            }
        }
        System.out.println();
        System.out.print( response.parseAsString() );
    }
}
