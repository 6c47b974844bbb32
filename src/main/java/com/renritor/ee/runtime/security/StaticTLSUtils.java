/*
 * Resolves a local copy of a TLS certificate file kept in a cache folder under the workspace
 * metadata. When the copy is absent it is downloaded from a remote URL, and failing that it is
 * extracted from a bundled class-path resource under tls/. Null is returned when the folder, URL
 * or certificate cannot be obtained.
 */
package com.renritor.ee.runtime.security;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;

import org.jkiss.dbeaver.Log;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.runtime.DBWorkbench;
import org.jkiss.dbeaver.runtime.WebUtils;
import org.jkiss.utils.IOUtils;

public class StaticTLSUtils {
    private static final Log log = Log.getLog(StaticTLSUtils.class);

    /**
     * The cached file is named after the last path segment of remoteURL, so URLs ending in the
     * same name share one cache entry, and an existing file is returned without downloading.
     */
    public static Path getStaticCertFile(DBRProgressMonitor monitor, Class<?> bundleClass, String localCacheFolder, String remoteURL) {
        Path caCertFolder = DBWorkbench.getPlatform().getWorkspace().getMetadataFolder().resolve(localCacheFolder);
        if (!Files.exists(caCertFolder)) {
            try {
                Files.createDirectories(caCertFolder);
            } catch (IOException e) {
                log.warn("Can't create local cache folder '" + caCertFolder.toAbsolutePath() + "'", e);
                return null;
            }
        }
        URL url;
        try {
            url = new URL(remoteURL);
        } catch (MalformedURLException e) {
            log.error("Invalid remote TLS URL", e);
            return null;
        }
        String remoteFileName = url.getFile();
        int divPos = remoteFileName.lastIndexOf("/");
        if (divPos != -1) {
            remoteFileName = remoteFileName.substring(divPos + 1);
        }
        Path caCertFile = caCertFolder.resolve(remoteFileName);
        if (!Files.exists(caCertFile)) {
            // Try to download new one
            try {
                // A failure here is only logged; the existence check that follows decides whether
                // the built-in fallback runs.
                WebUtils.downloadRemoteFile(monitor, "Download remote TLS certificate", remoteURL, caCertFile.toFile(), null);
            } catch (Exception e) {
                log.warn("Error downloading remote TLS certificate", e);
            }
        }

        if (!Files.exists(caCertFile)) {
            // Fallback to built-in
            // Extract CA certs
            InputStream is = bundleClass.getClassLoader().getResourceAsStream("tls/" + remoteFileName);
            if (is == null) {
                // No file is created, so a later call does not take an empty file for the certificate
                log.error("No built-in SSL CA certificate 'tls/" + remoteFileName + "'");
                return null;
            }
            // Listing is in the try header closes the resource stream together with the output
            // file.
            try (is; OutputStream os = Files.newOutputStream(caCertFile)) {
                IOUtils.copyStream(is, os);
            } catch (IOException e) {
                log.error("Error extracting SSL CA certificate", e);
                return null;
            }
        }
        return caCertFile;
    }

}
