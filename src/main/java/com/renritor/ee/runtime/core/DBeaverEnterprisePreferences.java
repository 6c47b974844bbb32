/*
 * Resolves whether secure password storage is enabled. The workspace info properties in the
 * metadata folder take precedence over the plugin's instance-scope preference node. When neither
 * the workspace property nor the current node says so, a true value in the legacy node is moved
 * into the current node and removed from the legacy one.
 */
package com.renritor.ee.runtime.core;

import com.renritor.ee.runtime.DBeaverEnterpriseConstants;

import java.nio.file.Path;
import java.util.Properties;

import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.jkiss.dbeaver.Log;
import org.jkiss.dbeaver.model.impl.app.BaseWorkspaceImpl;
import org.jkiss.dbeaver.utils.GeneralUtils;
import org.jkiss.utils.CommonUtils;

public final class DBeaverEnterprisePreferences
{
    private static final Log log = Log.getLog(DBeaverEnterprisePreferences.class);

    private static final IEclipsePreferences PREFERENCES = InstanceScope.INSTANCE.getNode(DBeaverEnterpriseConstants.RUNTIME_PLUGIN_ID);
    private static final IEclipsePreferences LEGACY_PREFERENCES = InstanceScope.INSTANCE.getNode(DBeaverEnterpriseConstants.LEGACY_RUNTIME_PLUGIN_ID);

    public static final String SECURITY_USE_SECURE_PASSWORDS_STORAGE = "security.secure.password.storage";

    public static IEclipsePreferences getPreferences() {
        return PREFERENCES;
    }

    public static boolean useSecurePreferences()
    {
        final Path metadataFolder = GeneralUtils.getMetadataFolder();
        final Properties props = BaseWorkspaceImpl.readWorkspaceInfo(metadataFolder);

        boolean useAdvSecurity;

        // If EE settings are present in properties than update preference storage
        final String securityProperty = props.getProperty(SECURITY_USE_SECURE_PASSWORDS_STORAGE);
        // A non-empty workspace property always wins, even over a true preference, and its value
        // is copied into the preference node. The node is not flushed here.
        if (CommonUtils.isNotEmpty(securityProperty)) {
            IEclipsePreferences preferences = getPreferences();
            useAdvSecurity = CommonUtils.toBoolean(securityProperty);
            preferences.putBoolean(SECURITY_USE_SECURE_PASSWORDS_STORAGE, useAdvSecurity);
        } else {
            // Otherwise check default preferences
            useAdvSecurity = PREFERENCES.getBoolean(SECURITY_USE_SECURE_PASSWORDS_STORAGE, false);
            if (!useAdvSecurity) {
                // Try legacy preferences
                useAdvSecurity = LEGACY_PREFERENCES.getBoolean(SECURITY_USE_SECURE_PASSWORDS_STORAGE, false);
                // Only a true legacy value is migrated. A false one is left as it is, and the
                // method returns false.
                if (useAdvSecurity) {
                    // Move them into new preferences
                    PREFERENCES.putBoolean(SECURITY_USE_SECURE_PASSWORDS_STORAGE, true);
                    try {
                        PREFERENCES.flush();
                    } catch (Exception e) {
                        // Flush failures are logged only at debug level, so the method still
                        // returns true even if the move was not persisted.
                        log.debug(e);
                    }
                    // Clear legacy preferences
                    LEGACY_PREFERENCES.remove(SECURITY_USE_SECURE_PASSWORDS_STORAGE);
                    try {
                        LEGACY_PREFERENCES.flush();
                    } catch (Exception e) {
                        log.debug(e);
                    }
                }
            }
        }
        return useAdvSecurity;
    }

}
