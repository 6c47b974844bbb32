/*
 * Decides whether passwords go to secure preferences, based on a plug-in preference flag. A flag
 * still held only in the legacy preference store is moved once into the current store.
 */
package com.renritor.ee.runtime.core;

import com.renritor.ee.runtime.internal.core.DBeaverEnterpriseCoreActivator;

import org.jkiss.dbeaver.Log;
import org.jkiss.dbeaver.model.impl.app.DefaultSecureStorage;

public class EnterpriseSecureStorage extends DefaultSecureStorage {

    private static final Log log =  Log.getLog(EnterpriseSecureStorage.class);

    public boolean useSecurePreferences() {
        DBeaverEnterpriseCoreActivator coreActivator = DBeaverEnterpriseCoreActivator.getDefault();
        boolean useAdvSecurity = coreActivator.getPreferences().getBoolean(DBeaverEnterprisePreferences.SECURITY_USE_SECURE_PASSWORDS_STORAGE);
        // Only a false current flag triggers the legacy lookup, so migration happens at most until
        // the flag is saved.
        if (!useAdvSecurity) {
            // Migrate from the old storage
            useAdvSecurity = coreActivator.getLegacyPrefs().getBoolean(DBeaverEnterprisePreferences.SECURITY_USE_SECURE_PASSWORDS_STORAGE, false);
            if (useAdvSecurity) {
                // The value is written to the new store before removal from the legacy one, so a
                // failed save still leaves the legacy flag in place.
                coreActivator.getPreferences().setValue(DBeaverEnterprisePreferences.SECURITY_USE_SECURE_PASSWORDS_STORAGE, true);
                try {
                    coreActivator.getPreferences().save();
                } catch (Exception e) {
                    // Save and flush failures are only logged; the method still returns the
                    // migrated value true.
                    log.debug(e);
                }
                coreActivator.getLegacyPrefs().remove(DBeaverEnterprisePreferences.SECURITY_USE_SECURE_PASSWORDS_STORAGE);
                try {
                    coreActivator.getLegacyPrefs().flush();
                } catch (Exception e) {
                    log.debug(e);
                }
            }
        }
        return useAdvSecurity;
    }

}
