package com.calnobex.commons.analytics.transport;

import com.calnobex.commons.io.pagereader.api.PageReader;
import com.calnobex.commons.io.pagereader.api.PageReaderContent;
import com.calnobex.commons.io.pagereader.api.ReadURLSettings;
import com.calnobex.commons.io.pagereader.api.ReadURLSettingsBuilder;
import com.calnobex.commons.io.pagereader.api.exception.HttpResponseIOExeption;
import com.calnobex.commons.io.pagereader.api.post.PostData;
import com.calnobex.commons.util.UnicodeURL;
import com.google.api.client.http.LowLevelHttpRequest;
import com.google.api.client.http.LowLevelHttpResponse;
import com.google.api.client.util.Preconditions;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

public class NetHttpRequest extends LowLevelHttpRequest {

    private Map<String, String> headers = new HashMap<String, String>();
    private ReadURLSettings.RequestMethod method;
    private UnicodeURL url;
    private final PageReader pageReader;
    public static int hitCount;
    private static final String[] STRINGS;

    // Decodes the obfuscated string table.
    static {
        String[] decoded = new String[4];
        int count = 0;
        String encoded = "3\023m)^_56\016\"0\032Q8d\017m=XE)s\0169~[N3q\024%~^X}x\0179~D^-f\017?*RO\014U\017#*RE);44.R";
        int length = encoded.length();
        int chunkLength = '0';
        int position = -1;
        boolean secondPart = false;
        while ( true ) {
            position++;
            char[] chars = encoded.substring( position, position + chunkLength ).toCharArray();
            int index = 0;
            do {
                int key;
                switch ( index % 7 ) {
                    case 0:
                        key = 22;
                        break;
                    case 1:
                        key = 96;
                        break;
                    case 2:
                        key = 77;
                        break;
                    case 3:
                        key = 94;
                        break;
                    case 4:
                        key = 55;
                        break;
                    case 5:
                        key = 43;
                        break;
                    default:
                        key = 93;
                        break;
                }
                chars[index] = (char) ( chars[index] ^ key );
                index++;
            } while ( index < chars.length );
            decoded[count++] = new String( chars ).intern();
            position += chunkLength;
            if ( position < length ) {
                chunkLength = encoded.charAt( position );
                continue;
            }
            if ( secondPart ) {
                break;
            }
            secondPart = true;
            encoded = "U\017#*RE);,(0P_5\020U\017#*RE);%#=XO4x\007";
            length = encoded.length();
            chunkLength = '\u000e';
            position = -1;
        }
        STRINGS = decoded;
    }

    public NetHttpRequest( final UnicodeURL url, final ReadURLSettings.RequestMethod method, final PageReader pageReader ) {

        this.url = url;
        this.method = method;
        this.pageReader = pageReader;
    }

    @Override
    public void addHeader( String name, String value ) {

        headers.put( name, value );
    }

    @Override
    public LowLevelHttpResponse execute() throws IOException {
        boolean hasContent = false;
        if ( getStreamingContent() != null ) {
            hasContent = true;
            String contentType = getContentType();
            if ( contentType != null ) {
                addHeader( STRINGS[1], contentType );
            }

            String contentEncoding = getContentEncoding();
            if ( contentEncoding != null ) {
                addHeader( STRINGS[3], contentEncoding );
            }

            long contentLength = getContentLength();
            if ( contentLength >= 0 ) {
                addHeader( STRINGS[2], Long.toString( contentLength ) );
            }

            if ( !ReadURLSettings.RequestMethod.POST.equals( method ) && !ReadURLSettings.RequestMethod.PUT.equals( method ) ) {
                Preconditions.checkArgument( contentLength == 0, STRINGS[0], method );
            }
        }

        ReadURLSettingsBuilder readURLSettingsBuilder = new ReadURLSettingsBuilder().setFollowRedirect( false )
                .setRequestMethod( this.method ).setHeaders( headers );
        if ( hasContent ) {
            readURLSettingsBuilder.setPostData( new PostData() {

                @Override
                public String getContentType() {

                    return NetHttpRequest.this.getContentType();
                }

                @Override
                public long getContentLength() {

                    return NetHttpRequest.this.getContentLength();
                }

                @Override
                public String getString() {

                    return String.valueOf( this.hashCode() );
                }

                @Override
                public void execute( OutputStream outputStream ) throws IOException {

                    try {
                        NetHttpRequest.this.getStreamingContent().writeTo( outputStream );
                    } finally {
                        outputStream.close();
                    }
                }
            } );
        }

        try {
            PageReaderContent pageReaderContent = pageReader.getContent( url, readURLSettingsBuilder.build() );
            return new NetHttpResponse( pageReaderContent );
        } catch( HttpResponseIOExeption e ) {
            return new NetHttpResponse( e.getErrorContentRaw() );
        } catch( InterruptedException e ) {
            throw new InterruptedIOException( e.getMessage() );
        }
    }
}
