/*
 * Builds one license-checking setup when the class loads and shares it through static members. The
 * setup is a product descriptor taken from the running application and a license manager whose
 * decryption keys are public-key files in the application's bundle. The public methods then ask
 * that manager for a valid license, or whether one exists. Two of them pass the cached workspace
 * id, and one passes a caller-supplied client id. The static initializer also reads an optional
 * product property to set a custom license file path.
 */
package com.renritor.ee.runtime.lm;

import com.renritor.lm.validate.PublicLicenseValidator;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.security.Key;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IProduct;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.jkiss.code.NotNull;
import org.jkiss.dbeaver.Log;
import org.jkiss.dbeaver.model.impl.app.ApplicationDescriptor;
import org.jkiss.dbeaver.model.impl.app.ApplicationRegistry;
import org.jkiss.dbeaver.registry.BaseWorkspaceImpl;
import org.jkiss.dbeaver.utils.GeneralUtils;
import org.jkiss.lm.LMEncryption;
import org.jkiss.lm.LMKeyProvider;
import org.jkiss.lm.LMLicense;
import org.jkiss.lm.LMLicenseManager;
import org.jkiss.lm.LMProduct;
import org.jkiss.lm.LMProductType;
import org.jkiss.lm.LMUtils;
import org.jkiss.lm.LMValidateException;
import org.jkiss.utils.CommonUtils;
import org.osgi.framework.Version;

public class DBeaverEnterpriseLM {

    public static final LMProduct activeProduct;
    public static final LMLicenseManager licenseManager;

    private static final Log log = Log.getLog(DBeaverEnterpriseLM.class);

    private static String workspaceId;

    static {
        ApplicationDescriptor application = ApplicationRegistry.getInstance().getApplication();
        Version version = application.getContributorBundle().getVersion();
        // Only the major and minor parts are kept, so a bundle version of 23.1.4 yields "23.1".
        String versionString = version.getMajor() + "." + version.getMinor();
        activeProduct = new LMProduct(
            application.getLicenseProductId(),
            application.getProductFamily(),
            application.getName(),
            application.getDescription(),
            versionString,
            application.isServerApplication() ? LMProductType.SERVER : LMProductType.DESKTOP,
            GeneralUtils.getProductReleaseDate(),
            application.getUmbrellaProductIds()
        );
        licenseManager = new LMLicenseManager(new LicenseKeyProvider(), PublicLicenseValidator.PUBLIC_LICENSE_VALIDATOR);

        // Set custom license path
        IProduct product = Platform.getProduct();
        if (product != null) {
            String pathToLicenseFile = product.getProperty("productLicense"); //$NON-NLS-1$
            if (!CommonUtils.isEmpty(pathToLicenseFile)) {
                try {
                    // The property value is parsed as a URL and resolved by FileLocator to a local
                    // file URL, so its absolute path can be handed to the manager. Any failure
                    // here, including a malformed URL, is only logged, and no custom path is set.
                    URL url = FileLocator.toFileURL(new URL(pathToLicenseFile));
                    File localFile = new File(url.getFile());
                    LMLicenseManager.setLicenseCustomPath(localFile.getAbsolutePath());
                } catch (Throwable e) {
                    log.warn("Error opening product license", e);
                }
            }
        }
    }

    public static LMLicense getValidProductLicense() throws LMValidateException {
        // This lookup passes false where checkLicensePresence passes true, and here a validation
        // failure reaches the caller as LMValidateException.
        return licenseManager.getValidProductLicense(new NullProgressMonitor(), getWorkspaceId(), activeProduct, false);
    }

    public static boolean checkLicensePresence() {
        try {
            // Returns false both when no license comes back and when the lookup throws, and logs
            // each case as an error.
            LMLicense productLicense = licenseManager.getValidProductLicense(new NullProgressMonitor(), getWorkspaceId(), activeProduct, true);
            if (productLicense == null) {
                log.error("No license found for " + activeProduct.getName());
                return false;
            }
            return true;
        } catch (Exception e) {
            log.error(e);
            return false;
        }
    }

    @NotNull
    private static synchronized String getWorkspaceId() {
        // The workspace id is read once on first use and reused by every later call; synchronized
        // keeps concurrent first calls from reading it twice.
        if (workspaceId == null) {
            workspaceId = BaseWorkspaceImpl.readWorkspaceId();
        }
        return workspaceId;
    }

    private static class LicenseKeyProvider implements LMKeyProvider {

        @Override
        public Key getEncryptionKey(LMProduct product) {
            return null;
        }

        @Override
        public Key getDecryptionKey(LMProduct product) {
            String productId = product.getId();
            // For a product id of "abc" this looks for "keys/abc-public.key" in the application's
            // contributor bundle.
            String publicKeyFileName = "keys/" + productId + "-public.key";
            ApplicationDescriptor application = ApplicationRegistry.getInstance().getApplication();
            URL publicKeyURL = application.getContributorBundle().getResource(publicKeyFileName);
            // When the key file is missing, or reading or parsing it throws, the reason is logged
            // and null is returned instead of an exception.
            if (publicKeyURL != null) {
                try (InputStream publicKeyStream = publicKeyURL.openStream()) {
                    byte[] publicKeyBytes = LMUtils.readEncryptedString(publicKeyStream);
                    return LMEncryption.generatePublicKey(publicKeyBytes);
                } catch (Exception e) {
                    log.error(e);
                }
            } else {
                log.error("Public key file not found for product " + productId);
            }
            return null;
        }
    }

    public static boolean hasLicense(String clientId) {
        try {
            // Unlike the other checks, this one uses the given client id instead of the workspace
            // id, and a validation error yields false with only a debug message.
            return licenseManager.hasProductLicense(new NullProgressMonitor(), clientId, activeProduct);
        } catch (LMValidateException e) {
            log.debug("Error validating license: " + e.getMessage());
            return false;
        }
    }
}
