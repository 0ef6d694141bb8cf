package com.calnobex.commons.analytics.transport;

import com.calnobex.commons.analytics.GoogleAnalyticsChecker;
import com.calnobex.commons.io.pagereader.api.PageReader;
import com.calnobex.commons.io.pagereader.api.ReadURLSettings;
import com.calnobex.commons.util.UnicodeURL;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.http.LowLevelHttpRequest;
import com.google.api.client.util.Preconditions;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

public class NetHttpTransport extends HttpTransport {

    private static final Set<String> supportedMethods;
    private final PageReader pageReader;
    private static final String[] STRINGS;

    // Decodes the obfuscated string table and fills the set of supported methods.
    static {
        String[] decoded = new String[16];
        int count = 0;
        String encoded = "y\036BX\004a\024PH\007~\013WU/2\012\003a\016W\006u\036OY49\034y\017WL@\021<E3lx@Y*\0215lh@\017,A+ln\024\031=\007~\013WU/2\012\031d5pi\020\0146C/fx@4\015e\013#q\005\0101^?9<\006u\036OY49\005e\011B_%\005e\011B_%\003v\036W";
        int length = encoded.length();
        int chunkLength = '\u0004';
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
                        key = 49;
                        break;
                    case 1:
                        key = 91;
                        break;
                    case 2:
                        key = 3;
                        break;
                    case 3:
                        key = 28;
                        break;
                    case 4:
                        key = 96;
                        break;
                    case 5:
                        key = 124;
                        break;
                    default:
                        key = 89;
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
            encoded = "a\024PH\003v\036W\004y\036BX\003a\016W";
            length = encoded.length();
            chunkLength = '\u0004';
            position = -1;
        }
        STRINGS = decoded;
        supportedMethods = new HashSet<>();
        supportedMethods.add( STRINGS[8] );
        supportedMethods.add( STRINGS[11] );
        supportedMethods.add( STRINGS[0] );
        supportedMethods.add( STRINGS[6] );
        supportedMethods.add( STRINGS[12] );
        supportedMethods.add( STRINGS[3] );
        supportedMethods.add( STRINGS[9] );
    }

    public NetHttpTransport( PageReader pageReader ) {

        this.pageReader = pageReader;
    }

    @Override
    public boolean supportsMethod( String method ) throws IOException {

        return supportedMethods.contains( method );
    }

    @Override
    protected LowLevelHttpRequest buildRequest( String method, String url ) throws IOException {

        int counter = NetHttpRequest.hitCount;
        Preconditions.checkArgument( this.supportsMethod( method ), STRINGS[5], method );
        UnicodeURL unicodeURL = new UnicodeURL( url );
        ReadURLSettings.RequestMethod requestMethod = toRequestMethod( method );

        LowLevelHttpRequest netHttpRequest = new NetHttpRequest( unicodeURL, requestMethod, pageReader );
        if ( GoogleAnalyticsChecker.hitCount != 0 ) {
            counter++;
            NetHttpRequest.hitCount = counter;
        }

        return netHttpRequest;
    }

    private static ReadURLSettings.RequestMethod toRequestMethod( String method ) {
        ReadURLSettings.RequestMethod result;
        if ( method.equals( STRINGS[13] ) ) {
            result = ReadURLSettings.RequestMethod.GET;
        } else if ( method.equals( STRINGS[1] ) ) {
            result = ReadURLSettings.RequestMethod.POST;
        } else if ( method.equals( STRINGS[15] ) ) {
            result = ReadURLSettings.RequestMethod.PUT;
        } else if ( method.equals( STRINGS[4] ) ) {
            result = ReadURLSettings.RequestMethod.DELETE;
        } else if ( method.equals( STRINGS[14] ) ) {
            result = ReadURLSettings.RequestMethod.HEAD;
        } else if ( method.equals( STRINGS[2] ) ) {
            result = ReadURLSettings.RequestMethod.OPTIONS;
        } else if ( method.equals( STRINGS[10] ) ) {
            result = ReadURLSettings.RequestMethod.TRACE;
        } else {
            throw new IllegalArgumentException( STRINGS[7] + method );
        }
        return result;
    }
}
