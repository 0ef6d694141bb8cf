/*
 * Drives NetHttpTransport end to end against a local MockWebServer, with the real
 * DefaultPageReader underneath. Each test queues canned responses, sends requests through the
 * transport's request factory, then checks both the client-side HttpResponse and what the server
 * recorded. Together they pin the contract: seven verbs supported and PATCH refused, bodies only
 * on POST and PUT, error statuses and redirects handed back as responses, gzip bodies decoded, and
 * InterruptedException mapped to InterruptedIOException.
 */
package com.calnobex.commons.analytics.transport;

import com.calnobex.commons.io.pagereader.DefaultPageReader;
import com.calnobex.commons.io.pagereader.api.ReadURLSettingsBuilder;
import com.calnobex.commons.io.pagereader.api.exception.HttpResponseIOExeption;
import com.calnobex.commons.util.UnicodeURL;
import com.google.api.client.http.ByteArrayContent;
import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpRequestFactory;
import com.google.api.client.http.HttpResponse;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;
import okio.GzipSink;
import okio.Okio;
import org.junit.Rule;
import org.junit.Test;

import java.io.InterruptedIOException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

public class NetHttpTransportTest {

    /**
     * As a JUnit rule the server starts before each test and shuts down after it, so every test
     * sees an empty queue and a request count of zero.
     */
    @Rule
    public final MockWebServer server = new MockWebServer();

    /**
     * Backed by a real DefaultPageReader, so requests reach the mock server over a real socket.
     */
    private final NetHttpTransport transport = new NetHttpTransport( new DefaultPageReader() );

    /**
     * Builds any verb against /page; turning off throw-on-error lets tests inspect 4xx replies
     * instead of catching the client's HttpResponseException.
     */
    private HttpResponse execute( String method, ByteArrayContent content ) throws Exception {

        HttpRequest request = transport.createRequestFactory().buildRequest( method, new GenericUrl( server.url( "/page" ).toString() ), content );
        request.setThrowExceptionOnExecuteError( false );
        return request.execute();
    }

    @Test
    public void getReturnsStatusHeadersAndBody() throws Exception {

        // MockResponse defaults to 200 OK, which the status message assertion relies on.
        server.enqueue( new MockResponse().setHeader( "X-Served", "yes" ).setBody( "page" ) );
        HttpRequestFactory factory = transport.createRequestFactory();
        HttpRequest request = factory.buildGetRequest( new GenericUrl( server.url( "/page" ).toString() ) );
        request.getHeaders().set( "X-Asked", "please" );
        HttpResponse response = request.execute();

        assertEquals( 200, response.getStatusCode() );
        assertEquals( "OK", response.getStatusMessage() );
        assertEquals( "yes", response.getHeaders().getFirstHeaderStringValue( "X-Served" ) );
        assertEquals( "page", response.parseAsString() );
        RecordedRequest recorded = server.takeRequest();
        assertEquals( "GET", recorded.getMethod() );
        assertEquals( "please", recorded.getHeader( "X-Asked" ) );
    }

    @Test
    public void postAndPutSendTheirContent() throws Exception {

        // Each pass queues one response and takes one recorded request, so the queue stays in step
        // across both verbs.
        for ( String method : new String[] { "POST", "PUT" } ) {
            server.enqueue( new MockResponse() );
            execute( method, ByteArrayContent.fromString( "text/plain; charset=UTF-8", "data" ) );

            RecordedRequest recorded = server.takeRequest();
            assertEquals( method, recorded.getMethod() );
            assertEquals( "data", recorded.getBody().readUtf8() );
            assertEquals( "text/plain; charset=UTF-8", recorded.getHeader( "Content-Type" ) );
            // 4 is the byte length of "data", showing the declared length reaches the wire rather
            // than a chunked body.
            assertEquals( "4", recorded.getHeader( "Content-Length" ) );
        }
    }

    @Test
    public void errorStatusComesBackAsResponse() throws Exception {

        server.enqueue( new MockResponse().setResponseCode( 404 ).setBody( "missing" ) );
        // DefaultPageReader throws for 404, so this passing shows the transport turns that
        // exception's content back into an ordinary response with its body.
        HttpResponse response = execute( "GET", null );

        assertEquals( 404, response.getStatusCode() );
        assertEquals( "missing", response.parseAsString() );

        // The second half calls the reader directly, confirming that it throws and that the error
        // body survives inside the exception.
        server.enqueue( new MockResponse().setResponseCode( 404 ).setBody( "missing" ) );
        HttpResponseIOExeption thrown = assertThrows( HttpResponseIOExeption.class, () -> new DefaultPageReader()
                .getContent( new UnicodeURL( server.url( "/page" ).toString() ), new ReadURLSettingsBuilder().build() ) );
        assertEquals( "missing", new String( thrown.getErrorContentRaw().getPageBytes(), "UTF-8" ) );
    }

    @Test
    public void supportsTheSevenMethodsAndRefusesOthers() throws Exception {

        for ( String method : new String[] { "GET", "POST", "PUT", "DELETE", "HEAD", "OPTIONS", "TRACE" } ) {
            assertTrue( method, transport.supportsMethod( method ) );
            server.enqueue( new MockResponse() );
            // A null body for every verb means POST and PUT depend on DefaultPageReader sending an
            // empty body, since OkHttp demands one for them.
            execute( method, null );
            assertEquals( method, server.takeRequest().getMethod() );
        }
        // PATCH is rejected before any request goes out: the count of 7 below is one per loop pass
        // and none for PATCH.
        IllegalArgumentException refused = assertThrows( IllegalArgumentException.class, () -> execute( "PATCH", null ) );
        assertEquals( "HTTP method PATCH not supported", refused.getMessage() );
        assertEquals( 7, server.getRequestCount() );
    }

    @Test
    public void refusesContentOnOtherMethods() {

        // DELETE with a non-empty body fails inside the transport; a zero request count shows
        // nothing reached the server.
        IllegalArgumentException refused = assertThrows( IllegalArgumentException.class,
                () -> execute( "DELETE", ByteArrayContent.fromString( "text/plain", "data" ) ) );
        assertEquals( "DELETE with non-zero content length is not supported", refused.getMessage() );
        assertEquals( 0, server.getRequestCount() );
    }

    @Test
    public void redirectIsHandedBack() throws Exception {

        server.enqueue( new MockResponse().setResponseCode( 302 ).setHeader( "Location", "/elsewhere" ) );
        HttpRequest request = transport.createRequestFactory().buildGetRequest( new GenericUrl( server.url( "/page" ).toString() ) );
        // Both switches are needed: otherwise the Google client would follow the 302 itself, and a
        // 3xx counts as an error status for throw-on-error.
        request.setFollowRedirects( false );
        request.setThrowExceptionOnExecuteError( false );
        HttpResponse response = request.execute();

        assertEquals( 302, response.getStatusCode() );
        assertEquals( "/elsewhere", response.getHeaders().getLocation() );
        // One recorded request shows that neither the Google client nor OkHttp went on to
        // /elsewhere.
        assertEquals( 1, server.getRequestCount() );
    }

    @Test
    public void gzipBodyArrivesDecoded() throws Exception {

        Buffer packed = new Buffer();
        // Closing the gzip sink writes the gzip trailer into packed before it becomes the body.
        try ( okio.BufferedSink gzip = Okio.buffer( new GzipSink( packed ) ) ) {
            gzip.writeUtf8( "unpacked page" );
        }
        server.enqueue( new MockResponse().setHeader( "Content-Encoding", "gzip" ).setBody( packed ) );
        // Gzip header but no body, the shape of a HEAD reply.
        server.enqueue( new MockResponse().setHeader( "Content-Encoding", "gzip" ) );

        assertEquals( "unpacked page", execute( "GET", null ).parseAsString() );
        // HEAD must succeed despite the gzip label, which works because DefaultPageReader skips
        // unpacking when there are no bytes.
        assertEquals( 200, execute( "HEAD", null ).getStatusCode() );
    }

    @Test
    public void interruptedReadBecomesInterruptedIOException() {

        // This PageReader always throws InterruptedException, so no server is involved and the URL
        // is never contacted.
        NetHttpTransport interrupted = new NetHttpTransport( ( url, settings ) -> {
            throw new InterruptedException( "stopped" );
        } );

        // InterruptedException must come out as InterruptedIOException, an IOException subtype
        // that the client's execute may throw.
        assertThrows( InterruptedIOException.class,
                () -> interrupted.createRequestFactory().buildGetRequest( new GenericUrl( "http://localhost/" ) ).execute() );
    }
}
