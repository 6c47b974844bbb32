/*
 * Exercises LocalTrustStoreController.INSTANCE against the trust store files in the host's
 * metadata folder. It covers creating the DBeaver store as a copy of the JRE's CA certificates,
 * adding and removing certificates with each change saved to the file, and migrating a legacy BKS
 * store to JKS. It also covers the errors for a JRE without CA certificates and for a file that is
 * not a certificate. Test certificates are made once with the JDK's keytool in a temporary PKCS12
 * keystore and exported as PEM. Each test starts with neither store file present.
 */
package com.renritor.ee.runtime.cert;

import static com.renritor.ee.runtime.cert.controller.LocalTrustStoreController.INSTANCE;
import static org.junit.jupiter.api.Assertions.*;

import com.renritor.ee.runtime.HostFixture;
import com.renritor.ee.runtime.cert.controller.TrustStoreController.TrustType;
import com.renritor.ee.runtime.cert.model.CertDescriptor;

import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.jkiss.dbeaver.DBException;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class TrustStoreControllerTest {

    /**
     * Shared by all tests: metadata holds the store files, dir holds keys.p12 and the exported PEM
     * files, and mine and expired are the two certificate paths.
     */
    private static Path metadata, dir, mine, expired;

    @BeforeAll
    static void makeCertificates() throws Exception {
        metadata = HostFixture.start();
        dir = Files.createTempDirectory("certs");
        mine = cert("mine");
        // Valid from two days ago for one day, so it expired yesterday and its descriptor should
        // report invalid.
        expired = cert("old", "-startdate", "-2d", "-validity", "1");
    }

    @BeforeEach
    void noStore() throws Exception {
        // Removing both files makes every test go through the path that creates the store on first
        // request.
        Files.deleteIfExists(metadata.resolve(".dbeaver-trust-store.jks"));
        Files.deleteIfExists(metadata.resolve(".dbeaver-trust-store.bks"));
    }

    /**
     * Generates an EC key pair with subject CN=alias, passing any extra keytool options, then
     * exports its certificate in PEM (-rfc) to alias.pem in dir.
     */
    private static Path cert(String alias, String... extra) throws Exception {
        keytool(List.of("-genkeypair", "-alias", alias, "-dname", "CN=" + alias, "-keyalg", "EC"), extra);
        keytool(List.of("-exportcert", "-rfc", "-alias", alias, "-file", dir.resolve(alias + ".pem").toString()));
        return dir.resolve(alias + ".pem");
    }

    /**
     * Runs the running JRE's keytool on keys.p12 with store password changeit. Error output is
     * merged and read to the end before waitFor, so a full pipe cannot stall the process, and it
     * becomes the message if the exit code is not zero.
     */
    private static void keytool(List<String> args, String... extra) throws Exception {
        List<String> cmd = new ArrayList<>(List.of(System.getProperty("java.home") + "/bin/keytool",
            "-keystore", dir.resolve("keys.p12").toString(), "-storepass", "changeit"));
        cmd.addAll(args);
        cmd.addAll(List.of(extra));
        Process process = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        String out = new String(process.getInputStream().readAllBytes());
        assertEquals(0, process.waitFor(), out);
    }

    @Test
    void storeIsCreatedFromJreCertificatesAndKeepsChanges() throws Exception {
        // The first request for the DBEAVER store creates the .jks file.
        KeyStore store = INSTANCE.getTrustStoreInstance(TrustType.DBEAVER);
        assertTrue(Files.exists(metadata.resolve(".dbeaver-trust-store.jks")));
        KeyStore ca = INSTANCE.getTrustStoreInstance(TrustType.CA);
        assertTrue(ca.size() > 0);
        // Aliases are sorted because KeyStore.aliases has no fixed order. Equal lists show the new
        // store starts as a copy of the CA store.
        assertEquals(Collections.list(ca.aliases()).stream().sorted().toList(),
            Collections.list(store.aliases()).stream().sorted().toList());

        assertEquals("CN=mine", INSTANCE.addCertificate(store, "mine", mine).getSubjectX500Principal().getName());
        INSTANCE.addCertificate(store, "old", expired);
        // Loading the store again from the file shows that addCertificate also saved it.
        assertTrue(INSTANCE.getTrustStoreInstance(TrustType.DBEAVER).containsAlias("mine"), "saved to the file");
        // Collectors.toMap throws on a repeated name, so descriptor names must be unique here.
        Map<String, Boolean> valid = INSTANCE.getCertificates(store).stream()
            .collect(Collectors.toMap(CertDescriptor::getName, CertDescriptor::isValid));
        // The CA certificates plus mine and old, so two more than the CA store.
        assertEquals(ca.size() + 2, valid.size());
        assertEquals(true, valid.get("mine"));
        assertEquals(false, valid.get("old"));

        INSTANCE.removeCertificate(store, "mine");
        assertFalse(INSTANCE.getTrustStoreInstance(TrustType.DBEAVER).containsAlias("mine"));
    }

    @Test
    void legacyBksStoreIsMigratedToJks() throws Exception {
        // A .bks file that is not a keystore must fail with DBException, leave no empty .jks
        // behind and stay unchanged.
        Path legacy = Files.writeString(metadata.resolve(".dbeaver-trust-store.bks"), "not a store");
        assertThrows(DBException.class, () -> INSTANCE.getTrustStoreInstance(TrustType.DBEAVER));
        assertFalse(Files.exists(metadata.resolve(".dbeaver-trust-store.jks")), "no empty JKS store is left");
        assertEquals("not a store", Files.readString(legacy));

        // The BKS type needs the Bouncy Castle provider to be registered in this JVM.
        KeyStore bks = KeyStore.getInstance("BKS");
        bks.load(null, null);
        try (var is = Files.newInputStream(mine)) {
            bks.setCertificateEntry("legacy", CertificateFactory.getInstance("X509").generateCertificate(is));
        }
        try (OutputStream os = Files.newOutputStream(metadata.resolve(".dbeaver-trust-store.bks"))) {
            // Saved with an empty password. The controller is expected to read it and return a jks
            // store holding the single alias.
            bks.store(os, "".toCharArray());
        }
        KeyStore store = INSTANCE.getTrustStoreInstance(TrustType.DBEAVER);
        assertEquals("jks", store.getType());
        assertTrue(Files.exists(metadata.resolve(".dbeaver-trust-store.jks")));
        assertEquals(List.of("legacy"), Collections.list(store.aliases()));
    }

    @Test
    void otherTypesAndErrors() throws Exception {
        // No store is expected for the WINDOWS type, and a null store lists no certificates.
        assertNull(INSTANCE.getTrustStoreInstance(TrustType.WINDOWS));
        assertEquals(List.of(), INSTANCE.getCertificates(null));
        String javaHome = System.getProperty("java.home");
        // Restored in finally so the call below and later tests see the real JRE again.
        System.setProperty("java.home", dir.toString()); // a JRE without CA certificates
        try {
            assertThrows(DBException.class, () -> INSTANCE.getTrustStoreInstance(TrustType.DBEAVER));
        } finally {
            System.setProperty("java.home", javaHome);
        }
        // The failed attempt must not leave a store file, so the next request builds a fresh one.
        assertFalse(Files.exists(metadata.resolve(".dbeaver-trust-store.jks")), "no empty store is left");
        KeyStore store = INSTANCE.getTrustStoreInstance(TrustType.DBEAVER);
        Path notCert = Files.writeString(dir.resolve("not.pem"), "not a certificate");
        // A file that is not a certificate gives a DBException with a fixed message and must not
        // add the alias.
        DBException e = assertThrows(DBException.class, () -> INSTANCE.addCertificate(store, "bad", notCert));
        assertEquals("Error adding certificates", e.getMessage());
        assertFalse(store.containsAlias("bad"));
    }
}
