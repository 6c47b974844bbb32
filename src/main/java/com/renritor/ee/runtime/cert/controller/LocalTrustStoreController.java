/*
 * Manages certificate trust stores held as KeyStore objects. getTrustStoreInstance opens either
 * the JDK cacerts store or a store file in the metadata folder; the other public methods list, add
 * and remove entries on a store the caller passes in. Each change is written straight back to the
 * metadata-folder file, whose path comes from acquireDBeaverTruststorePath. That call first
 * migrates an older BKS file to JKS when only the BKS file exists. A missing store file is created
 * on first open and seeded with every JDK cacerts entry.
 */
package com.renritor.ee.runtime.cert.controller;

import com.renritor.ee.runtime.cert.model.CertDescriptor;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateFactory;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import org.jkiss.code.NotNull;
import org.jkiss.code.Nullable;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.Log;
import org.jkiss.dbeaver.utils.GeneralUtils;

public class LocalTrustStoreController implements TrustStoreController {

    private static final Log log = Log.getLog(LocalTrustStoreController.class);

    /**
     * The constructor is private, so this shared instance is the only one.
     */
    public static final LocalTrustStoreController INSTANCE = new LocalTrustStoreController();

    /**
     * getStoreType picks the store type by looking for "jks" in the file name, so these names map
     * to "jks" and "bks".
     */
    public static final String BKS_TRUST_STORE_FILE_NAME = ".dbeaver-trust-store.bks";
    public static final String JKS_TRUST_STORE_FILE_NAME = ".dbeaver-trust-store.jks";

    @Override
    @NotNull
    public List<CertDescriptor> getCertificates(@Nullable KeyStore activeTruststore) throws DBException {
        // A null store, such as the one getTrustStoreInstance returns for WINDOWS, gives an empty
        // list instead of an error.
        if (activeTruststore == null) {
            return Collections.emptyList();
        }

        List<CertDescriptor> certDescriptors = new ArrayList<>();
        try {
            Enumeration<String> aliases = activeTruststore.aliases();
            while (aliases.hasMoreElements()) {
                String certName = aliases.nextElement();
                // The cast expects every entry to be an X.509 certificate, and the list keeps the
                // order in which the aliases are enumerated.
                X509Certificate certificate = (X509Certificate) activeTruststore.getCertificate(certName);
                certDescriptors.add(createCertDescriptor(certName, certificate));
            }
        } catch (KeyStoreException e) {
            throw new DBException("Error reading certificate", e);
        }

        return certDescriptors;
    }

    @Override
    public void removeCertificate(@NotNull KeyStore activeTruststore, @NotNull String alias) throws DBException {
        try {
            // The entry is deleted in memory, then the whole store is written to the
            // metadata-folder file. A write failure is only logged inside saveToDBeaverTrustStore,
            // so this method still returns normally.
            activeTruststore.deleteEntry(alias);
            saveToDBeaverTrustStore(activeTruststore);
        } catch (KeyStoreException e) {
            throw new DBException("Error, Keystore is not initialized", e);
        }
    }

    @Override
    public X509Certificate addCertificate(@NotNull KeyStore activeTruststore, @NotNull String alias, @NotNull Path certificate) throws DBException {
        CertificateFactory fac;
        try {
            fac = CertificateFactory.getInstance("X509");
        } catch (CertificateException e) {
            throw new DBException("Error adding certificates", e);
        }

        try (InputStream is = Files.newInputStream(certificate)) {
            // Parse, cast and store errors are all wrapped in the same DBException below.
            // setCertificateEntry replaces any trusted-certificate entry that already has this
            // alias.
            X509Certificate cert = (X509Certificate) fac.generateCertificate(is);
            activeTruststore.setCertificateEntry(alias, cert);
            saveToDBeaverTrustStore(activeTruststore);

            return cert;
        } catch (Exception e) {
            throw new DBException("Error adding certificates", e);
        }
    }

    @Override
    @Nullable
    public KeyStore getTrustStoreInstance(@NotNull TrustType trustType) throws DBException {
        KeyStore activeKeystore;
        try {
            switch (trustType) {
                case CA -> activeKeystore = getCATrust();
                case DBEAVER -> {
                    // Resolving the path may first run the BKS-to-JKS migration, so the type read
                    // below reflects the file that is actually in use.
                    Path trustStore = acquireDBeaverTruststorePath();
                    String storeType = getStoreType(trustStore);
                    activeKeystore = KeyStore.getInstance(storeType);
                    // The new file is stored and then loaded again below, so created and existing
                    // stores follow the same load path.
                    if (!Files.exists(trustStore)) {
                        // Init if not exists
                        initDBeaverTruststore(trustStore, activeKeystore);
                    }

                    try (InputStream is = Files.newInputStream(trustStore)) {
                        // JKS keystores are opened with an empty password, other types without one
                        activeKeystore.load(is, "jks".equals(storeType) ? "".toCharArray() : null);
                    }


                }
                // WINDOWS yields no KeyStore here. getCertificates turns that null into an empty
                // list.
                case WINDOWS -> activeKeystore = null;
                default -> {
                    return null;
                }
            }

        } catch (GeneralSecurityException | IOException e) {
            throw new DBException("Error getting truststore instance", e);
        }

        return activeKeystore;
    }

    @NotNull
    public static String getStoreType(Path trustStore) {
        return trustStore.getFileName().toString().contains("jks")
            ? "jks"
            : "bks";
    }

    private void injectCACerts(@NotNull KeyStore activeKeystore) throws GeneralSecurityException, IOException {
        KeyStore caTrust = getCATrust();
        injectCerts(activeKeystore, caTrust);
    }

    /**
     * Each alias is copied as a trusted entry and overwrites a target entry with the same name. A
     * KeyStoreException is logged and stops the copy, leaving the entries copied before it in
     * place.
     */
    private static void injectCerts(@NotNull KeyStore activeKeystore, KeyStore oldKeystore) {
        try {
            Enumeration<String> aliases = oldKeystore.aliases();
            while (aliases.hasMoreElements()) {
                String certName = aliases.nextElement();
                X509Certificate certificate = (X509Certificate) oldKeystore.getCertificate(certName);
                activeKeystore.setCertificateEntry(certName, certificate);
            }
        } catch (KeyStoreException e) {
            log.warn("Error reading certificate information", e);
        }
    }

    @NotNull
    private KeyStore getCATrust() throws GeneralSecurityException, IOException {
        // The JDK's bundled cacerts file, resolved under java.home as lib/security/cacerts.
        Path filename = Path.of(System.getProperty("java.home"))
            .resolve("lib")
            .resolve("security")
            .resolve("cacerts");

        KeyStore caTrust = KeyStore.getInstance(KeyStore.getDefaultType());
        try (FileInputStream is = new FileInputStream(filename.toFile())) {
            // Passing a null password loads the entries without asking for an integrity check.
            caTrust.load(is, null);
        }
        return caTrust;
    }

    private void initDBeaverTruststore(@NotNull Path trustStore, @NotNull KeyStore activeKeystore) throws DBException {
        try {
            // load(null, null) initialises an empty store; setCertificateEntry and store cannot be
            // called on a store that was never loaded.
            activeKeystore.load(null, null);
            injectCACerts(activeKeystore);
            // The file is created only once the store is ready, so a failure leaves no empty file
            try (OutputStream fileOutputStream = Files.newOutputStream(trustStore)) {
                activeKeystore.store(fileOutputStream, "".toCharArray());
            }
        } catch (GeneralSecurityException | IOException e) {
            throw new DBException("Error creating keystore instance", e);
        }
    }

    /**
     * Validity is checked against the current time. Expired and not-yet-valid certificates are
     * both listed, but with the flag set to false.
     */
    private CertDescriptor createCertDescriptor(@NotNull String certName, @Nullable X509Certificate certificate) {
        if (certificate != null) {
            boolean isValid = true;
            try {
                certificate.checkValidity();
            } catch (CertificateNotYetValidException | CertificateExpiredException e) {
                isValid = false;
            }

            return new CertDescriptor(certName, certificate, isValid);
        }

        return null;
    }

    private void saveToDBeaverTrustStore(@NotNull KeyStore activeTruststore) {
        Path dBeaverTrustStorePath = acquireDBeaverTruststorePath();

        try (OutputStream fileOutputStream = Files.newOutputStream(dBeaverTrustStorePath)) {
            // getType returns the type string passed to getInstance, so only stores created as
            // "jks" get the empty password. This matches the password used when
            // getTrustStoreInstance loads them.
            activeTruststore.store(fileOutputStream, activeTruststore.getType().equals("jks") ? "".toCharArray() : null);
        } catch (Exception e) {
            log.error("Error saving Truststore", e);
        }
    }

    @NotNull
    public static Path acquireDBeaverTruststorePath() {
        try {
            // Migration runs on every call and does nothing once the JKS file exists. If it fails,
            // the BKS path is returned so callers keep using the old file.
            migrateToJKSRepositoryIfNotPresent();
        } catch (KeyStoreException e) {
            log.error("Error migrating truststore to JKS format, reverting to the BKS format", e);
            return GeneralUtils.getMetadataFolder().resolve(BKS_TRUST_STORE_FILE_NAME);
        }
        return GeneralUtils.getMetadataFolder().resolve(JKS_TRUST_STORE_FILE_NAME);
    }

    private static void migrateToJKSRepositoryIfNotPresent() throws KeyStoreException {
        Path jksTrust = GeneralUtils.getMetadataFolder().resolve(JKS_TRUST_STORE_FILE_NAME);
        Path bksTrust = GeneralUtils.getMetadataFolder().resolve(BKS_TRUST_STORE_FILE_NAME);

        // Migration happens only when the JKS file is absent and the BKS file is present. A fresh
        // install has neither file, so it skips straight to the JKS path.
        if (!jksTrust.toFile().exists() && bksTrust.toFile().exists()) {
            log.debug("Migrating trust store to JKS format");
            KeyStore newKeyStore = KeyStore.getInstance("jks");
            KeyStore oldKeyStore = KeyStore.getInstance("bks");
            try (InputStream is = Files.newInputStream(bksTrust)) {
                oldKeyStore.load(is, null);
                newKeyStore.load(null, null);
                injectCerts(newKeyStore, oldKeyStore);
                // The JKS file is created only once the BKS store is read, so a failed read leaves
                // no empty JKS file that would stop later migrations
                try (OutputStream outputStream = Files.newOutputStream(jksTrust)) {
                    // The empty password matches the one getTrustStoreInstance uses to load "jks"
                    // stores.
                    newKeyStore.store(outputStream, "".toCharArray());
                }
            } catch (IOException | NoSuchAlgorithmException | CertificateException e) {
                throw new KeyStoreException("Error loading keystore truststore", e);
            }
        }
    }

    private LocalTrustStoreController() {
    }
}
