/*
 * Holds a certificate's display name, the certificate itself and a validity flag, all fixed at
 * construction. The flag is whatever the caller passes; nothing here checks the certificate.
 */
package com.renritor.ee.runtime.cert.model;

import java.security.cert.X509Certificate;

import org.jkiss.code.NotNull;

/**
 * A certificate of a trust store, as listed to the user.
 */
public class CertDescriptor {

    private final String name;
    private final X509Certificate certificate;
    private final boolean valid;

    public CertDescriptor(@NotNull String name, @NotNull X509Certificate certificate, boolean valid) {
        this.name = name;
        this.certificate = certificate;
        this.valid = valid;
    }

    public String getName() {
        return name;
    }

    public X509Certificate getCertificate() {
        return certificate;
    }

    public boolean isValid() {
        return valid;
    }

}
