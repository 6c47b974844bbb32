/* Stand-in for the host application's API: only what the plug-in calls, written from its callers. */
package org.jkiss.lm;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Stand-in of the host's licence manager. It stands for a licence server that always refuses:
 * no licence is ever found valid, whatever the key, setting, path or date.
 */
public class LMLicenseManager {

    private final LMKeyProvider keyProvider;

    public LMLicenseManager(LMKeyProvider keyProvider, LMLicenseValidator validator) {
        this.keyProvider = keyProvider;
    }

    /**
     * No licence file is read, wherever it lies.
     */
    public static void setLicenseCustomPath(String path) {
    }

    /**
     * Always refuses; a product with no public key is refused for that reason.
     */
    public LMLicense getValidProductLicense(IProgressMonitor monitor, String clientId, LMProduct product, boolean checkOnly) throws LMValidateException {
        if (keyProvider.getDecryptionKey(product) == null) {
            throw new LMValidateException("No public key for product " + product.getId());
        }
        throw new LMValidateException("No valid license for product " + product.getId());
    }

    public boolean hasProductLicense(IProgressMonitor monitor, String clientId, LMProduct product) throws LMValidateException {
        return false;
    }
}
