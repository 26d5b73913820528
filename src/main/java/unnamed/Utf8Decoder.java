/*
 * Decodes a byte array as UTF-8, returning an empty string for null or empty input or when UTF-8
 * is unsupported.
 */
package unnamed;

import java.io.UnsupportedEncodingException;

public final class Utf8Decoder {
    
    
    
    public static String decode( byte[] bytes ) {
        if( bytes == null || bytes.length == 0 ) return "";
        try {
            return new String(bytes, "UTF-8");
        } catch (UnsupportedEncodingException ex) {
        }
        return "";
        
    }
}
