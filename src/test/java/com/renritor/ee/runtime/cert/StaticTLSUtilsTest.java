/*
 * Checks that StaticTLSUtils.getStaticCertFile downloads a certificate once into a named folder
 * under the host's metadata folder and then reuses it. When the download fails, it falls back to a
 * ca.pem from the class loader. When neither source gives a file, it returns null. A local
 * HttpServer serves the download and counts requests, so reuse shows up as a count of one.
 */
package com.renritor.ee.runtime.cert;

import static org.junit.jupiter.api.Assertions.*;

import com.renritor.ee.runtime.HostFixture;
import com.renritor.ee.runtime.security.StaticTLSUtils;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.atomic.AtomicInteger;

import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.junit.jupiter.api.Test;

class StaticTLSUtilsTest {

    /**
     * Lambda that implements the monitor's single abstract method with a constant false.
     */
    private static final DBRProgressMonitor MONITOR = () -> false;

    @Test
    void downloadsOnceThenFallsBackToBuiltInCertificate() throws Exception {
        // The returned metadata folder is where each cache folder name passed below is resolved.
        Path metadata = HostFixture.start();
        AtomicInteger requests = new AtomicInteger();
        // Port 0 lets the system pick a free port, which is read back when the URL is built.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/certs/ca.pem", exchange -> {
            requests.incrementAndGet();
            byte[] body = "served".getBytes();
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/certs/ca.pem";
        try {
            Path file = StaticTLSUtils.getStaticCertFile(MONITOR, getClass(), "tls-cache", url);
            assertEquals(metadata.resolve("tls-cache").resolve("ca.pem"), file);
            assertEquals("served", Files.readString(file));
            // A second call with the same folder and URL must not reach the server again.
            assertEquals(file, StaticTLSUtils.getStaticCertFile(MONITOR, getClass(), "tls-cache", url));
            assertEquals(1, requests.get(), "the cached file is reused");
        } finally {
            server.stop(0);
        }

        // The server is stopped now, so the download fails and the file has to come from the class
        // loader's tls/ca.pem resource, copied into tls-builtin.
        Path fallback = StaticTLSUtils.getStaticCertFile(MONITOR, getClass(), "tls-builtin", url);
        assertEquals(metadata.resolve("tls-builtin").resolve("ca.pem"), fallback);
        assertTrue(Files.readString(fallback).contains("built-in"), "copied from the class loader's tls/ca.pem");
        // Same server address with a file name that has no built-in resource: null is expected and
        // nothing may be written.
        String missing = url.replace("ca.pem", "none.pem");
        assertNull(StaticTLSUtils.getStaticCertFile(MONITOR, getClass(), "tls-builtin", missing), "no download, no built-in file");
        assertFalse(Files.exists(metadata.resolve("tls-builtin").resolve("none.pem")));

        // An unknown URL scheme must give null rather than an exception, even though tls-cache
        // already holds ca.pem from the first download.
        assertNull(StaticTLSUtils.getStaticCertFile(MONITOR, getClass(), "tls-cache", "nosuch://127.0.0.1/ca.pem"));
    }
}
