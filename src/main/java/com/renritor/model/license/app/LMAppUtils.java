package com.renritor.model.license.app;

import com.renritor.ee.runtime.lm.DBeaverEnterpriseLM;

/**
 * Licence checks of the application.
 */
public class LMAppUtils {

    /**
     * True only when the product licence is present and valid.
     */
    public static boolean hasLicense() {
        return DBeaverEnterpriseLM.checkLicensePresence();
    }

}
