/*
 * Contract for reading and changing the certificates of a KeyStore, and for getting the store that
 * matches a TrustType. LocalTrustStoreController implements it.
 */
package com.renritor.ee.runtime.cert.controller;

import com.renritor.ee.runtime.cert.model.CertDescriptor;

import java.nio.file.Path;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.List;

import org.jkiss.code.NotNull;
import org.jkiss.code.Nullable;
import org.jkiss.dbeaver.DBException;

public interface TrustStoreController {

    /**
     * Selects the store source. Locally, CA is the JDK cacerts file, DBEAVER is the
     * metadata-folder file and WINDOWS gives null.
     */
    enum TrustType {
        CA,
        WINDOWS,
        DBEAVER
    }

    @NotNull
    List<CertDescriptor> getCertificates(@NotNull KeyStore activeTruststore) throws DBException;

    void removeCertificate(@NotNull KeyStore activeTruststore, @NotNull String alias) throws DBException;

    X509Certificate addCertificate(@NotNull KeyStore activeTruststore, @NotNull String alias, @NotNull Path certificate) throws DBException;

    @Nullable
    KeyStore getTrustStoreInstance(@NotNull TrustType trustType) throws DBException;

}
