/*
 * Project type that can guard its stored secrets with a project password instead of the base key,
 * and that installs the data source registry with the early-access limit. When the
 * project-password property is set, getLocalSecretKey derives a key once and caches it in
 * projectPassword. In headless mode the key comes from a comma-separated system variable;
 * otherwise the user is prompted through the security UI service. Each candidate is checked by
 * decrypting the project's credentials file. Without a project password, the key comes from the
 * base class and secret storage follows an enterprise preference. setProjectPassword replaces or
 * clears the cached key.
 */
package com.renritor.ee.runtime;

import com.renritor.ee.runtime.core.DBeaverEnterprisePreferences;
import com.renritor.model.DBPProjectAdvanced;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.crypto.SecretKey;

import org.eclipse.core.resources.IProject;
import org.jkiss.code.NotNull;
import org.jkiss.code.Nullable;
import org.jkiss.dbeaver.Log;
import org.jkiss.dbeaver.model.app.DBPDataSourceRegistry;
import org.jkiss.dbeaver.model.auth.SMSessionContext;
import org.jkiss.dbeaver.model.impl.app.DefaultValueEncryptor;
import org.jkiss.dbeaver.registry.BaseWorkspaceImpl;
import org.jkiss.dbeaver.registry.LocalProjectImpl;
import org.jkiss.dbeaver.runtime.DBWorkbench;
import org.jkiss.dbeaver.runtime.ui.UIServiceSecurity;
import org.jkiss.dbeaver.utils.SystemVariablesResolver;
import org.jkiss.utils.CommonUtils;
import org.jkiss.utils.IOUtils;

/**
 * Advanced local project implementation.
 * Supports {@link #getLocalSecretKey()} but password is acquired from user or configuration properties.
 */
public class LocalProjectAdvanced extends LocalProjectImpl implements DBPProjectAdvanced {
    private static final Log log = Log.getLog(LocalProjectAdvanced.class);

    public static final String PROP_SECURE_PROJECT = "secureProject";
    public static final String VAR_PROJECT_PASSWORD = "dbeaver.project.password";
    /**
     * Cached key. It is null until first requested, after setProjectPassword gets empty input, or
     * when acquisition returned null, in which case the next call tries again.
     */
    private SecretKey projectPassword;

    public LocalProjectAdvanced(@NotNull BaseWorkspaceImpl workspace, @NotNull IProject project, @Nullable SMSessionContext securityContext) {
        super(workspace, project, securityContext);
    }

    @NotNull
    @Override
    protected DBPDataSourceRegistry createDataSourceRegistry() {
        return new DataSourceRegistryAdvanced(this);
    }

    @Override
    public boolean isUseSecretStorage() {
        // When a project password is in use this always returns false, whatever the preference
        // says.
        if (!isProjectPasswordUsed() && DBeaverEnterprisePreferences.useSecurePreferences()) {
            return true;
        }
        return false;
    }

    public boolean isEncryptedProject() {
        return CommonUtils.toBoolean(getProjectProperty(PROP_SECURE_PROJECT));
    }

    @Override
    @Nullable
    public SecretKey getLocalSecretKey() {
        if (isProjectPasswordUsed()) {
            // Load password and get secret key
            if (projectPassword == null) {
                // A headless application cannot show a dialog, so the password is read from
                // configuration instead.
                if (DBWorkbench.getPlatform().getApplication().isHeadlessMode()) {
                    projectPassword = acquireSecretKeyFromConfiguration();
                } else {
                    projectPassword = acquireSecretKey();
                }
            }
            // This may be null when no valid password was obtained, and callers then get no key.
            return projectPassword;
        } else {
            return super.getLocalSecretKey();
        }
    }

    public boolean isProjectPasswordUsed() {
        // An absent property reads as false, so projects without it use the base key.
        return CommonUtils.getBoolean(getProjectProperty(DBeaverEnterpriseConstants.PROP_USE_PROJECT_PASSWORD), false);
    }

    @Nullable
    private SecretKey acquireSecretKey() {
        UIServiceSecurity serviceSecurity = DBWorkbench.getService(UIServiceSecurity.class);
        // Without the security UI service no prompt is possible, and null is returned.
        if (serviceSecurity == null) {
            return null;
        }
        String message = "Project: " + getName();
        // The loop repeats until a key validates or the user cancels (null); after a failure the
        // prompt text changes.
        for (;;) {
            String password = serviceSecurity.askForPassword(
                    this,
                    "Project '" + getName() + "' password",
                    message, null, false);
            if (password == null) {
                return null;
            }
            SecretKey key = DefaultValueEncryptor.makeSecretKeyFromPassword(password);
            if (isValidSecretKey(key)) {
                return key;
            }
            message = "Incorrect password. Try again";
        }
    }

    @Nullable
    private SecretKey acquireSecretKeyFromConfiguration() {
        // An example value is "abc,@reports:xyz": "abc" is the default password, and "xyz" applies
        // only to a project named reports.
        String passwords = SystemVariablesResolver.INSTANCE.get(VAR_PROJECT_PASSWORD);
        if (passwords == null) {
            return null;
        }
        for (String passwordEntry : passwords.split(",")) {
            String projectName = null;
            String projectPassword;

            // An entry without a leading @, such as "reports:xyz", is taken whole as a default
            // password; "@reports:xyz" splits at the first colon into name "reports" and password
            // "xyz".
            if (passwordEntry.startsWith("@") && passwordEntry.indexOf(':') > 0) {
                int div = passwordEntry.indexOf(':');
                projectName = passwordEntry.substring(1, div);
                projectPassword = passwordEntry.substring(div + 1);
            } else {
                // Main/default password
                projectPassword = passwordEntry;
            }
            // The first entry that is either a default or named for this project decides the
            // result. If its key fails, the loop breaks and later entries are not tried, so for
            // "abc,@reports:xyz" the project reports is only checked against "abc".
            if (projectName == null || projectName.equals(getName())) {
                // This project or default
                SecretKey key = DefaultValueEncryptor.makeSecretKeyFromPassword(projectPassword);
                if (isValidSecretKey(key)) {
                    return key;
                } else {
                    break;
                }
            }
        }
        // Null is returned when no entry applies or when the deciding entry's key fails
        // validation.
        return null;
    }

    public boolean isValidSecretKey(SecretKey key) {
        // With no metadata folder or credentials file there is nothing to check against, so any
        // key counts as valid.
        Path mdFolder = getMetadataFolder(false);
        if (Files.exists(mdFolder)) {
            Path credFile = mdFolder.resolve("credentials-config.json");
            if (Files.exists(credFile)) {
                byte[] bytes;
                try {
                    // A read failure is logged and treated as valid rather than as a wrong
                    // password.
                    bytes = IOUtils.readFileToBuffer(credFile.toFile());
                } catch (IOException e) {
                    log.error("Error reading credentials file");
                    // Not our problem?
                    return true;
                }
                // Checks .dbeaver/credentials-config.json
                DefaultValueEncryptor encryptor = new DefaultValueEncryptor(key);
                try {
                    // Decrypting without an exception is the whole test; any exception means the
                    // key does not match.
                    encryptor.decryptValue(bytes);
                    return true;
                } catch (Exception e) {
                    log.debug("Error decrypting secure credentials", e);
                    return false;
                }
            }
        }
        return true;
    }

    public void setProjectPassword(String password) {
        // Null or empty input clears the cache so the next getLocalSecretKey acquires a key again;
        // a non-empty password is stored without validation.
        this.projectPassword = CommonUtils.isEmpty(password) ? null : DefaultValueEncryptor.makeSecretKeyFromPassword(password);
    }
}
