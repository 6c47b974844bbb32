/* Stand-in for the host application's API: only what the plug-in calls, written from its callers. */
package org.jkiss.dbeaver.runtime;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.nio.file.Files;

import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;

public class WebUtils {

    /**
     * Downloads the URL into the file. An HTTP error, or a cancel, leaves no file behind.
     */
    public static void downloadRemoteFile(DBRProgressMonitor monitor, String taskName, String externalURL, File localFile, Object authInfo) throws IOException {
        // The authInfo argument is ignored in this stub, so no credentials are sent; the host's
        // WebUtils uses it to authenticate the download.
        URLConnection connection = new URL(externalURL).openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        if (connection instanceof HttpURLConnection) {
            int code = ((HttpURLConnection) connection).getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException(taskName + ": server answered " + code + " for " + externalURL);
            }
        }
        try (InputStream is = connection.getInputStream(); OutputStream os = Files.newOutputStream(localFile.toPath())) {
            byte[] buffer = new byte[8192];
            for (int count; (count = is.read(buffer)) > 0; ) {
                if (monitor != null && monitor.isCanceled()) {
                    throw new IOException(taskName + " canceled");
                }
                os.write(buffer, 0, count);
            }
        } catch (IOException e) {
            Files.deleteIfExists(localFile.toPath());
            throw e;
        }
    }
}
