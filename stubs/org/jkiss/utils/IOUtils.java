/* Stand-in for the host application's API: only what the plug-in calls, written from its callers. */
package org.jkiss.utils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;

public class IOUtils {

    public static byte[] readFileToBuffer(File file) throws IOException {
        return Files.readAllBytes(file.toPath());
    }

    public static void copyStream(InputStream inputStream, OutputStream outputStream) throws IOException {
        inputStream.transferTo(outputStream);
    }
}
