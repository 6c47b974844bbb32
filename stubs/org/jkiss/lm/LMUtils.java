/* Stand-in for the host application's API: only what the plug-in calls, written from its callers. */
package org.jkiss.lm;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

public class LMUtils {

    /**
     * A key file: Base64 text, line breaks allowed.
     */
    public static byte[] readEncryptedString(InputStream stream) throws IOException {
        String text = new String(stream.readAllBytes(), StandardCharsets.US_ASCII);
        return Base64.getMimeDecoder().decode(text);
    }
}
