/*
 * Supplies the secret key that protects a project's stored credentials, with optional per-project
 * master-password mode switched on by a project property. When the mode is on, getLocalSecretKey
 * obtains a key once and caches it: headless runs read passwords from a configuration variable,
 * interactive runs prompt the user. Each candidate key is turned into a 16-byte AES key and tested
 * against the project's encrypted credentials file before it is accepted. Without the mode, or
 * when no key is obtained, the parent storage's behaviour applies.
 */
package com.renritor.ee.runtime.core;

import com.renritor.ee.runtime.DBeaverEnterpriseConstants;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import org.jkiss.code.Nullable;
import org.jkiss.dbeaver.Log;
import org.jkiss.dbeaver.model.app.DBPProject;
import org.jkiss.dbeaver.registry.ProjectSecureStorage;
import org.jkiss.dbeaver.runtime.DBWorkbench;
import org.jkiss.dbeaver.runtime.encode.ContentEncrypter;
import org.jkiss.dbeaver.runtime.ui.UIServiceSecurity;
import org.jkiss.dbeaver.utils.SystemVariablesResolver;
import org.jkiss.utils.CommonUtils;
import org.jkiss.utils.IOUtils;

public class EnterpriseProjectSecureStorage extends ProjectSecureStorage {

    private static final Log log = Log.getLog(EnterpriseProjectSecureStorage.class);

    private static final String VAR_PROJECT_PASSWORD = "dbeaver.project.password";

    /**
     * Cached master-password key; stays null until a valid key is obtained or set through
     * setProjectPassword.
     */
    private SecretKey projectPassword;

    public EnterpriseProjectSecureStorage(DBPProject project) {
        super(project);
    }

    /**
     * An absent project property counts as false, so master-password mode is off by default.
     */
    private boolean isProjectPasswordUsed() {
        return CommonUtils.getBoolean(project.getProjectProperty(DBeaverEnterpriseConstants.PROP_USE_PROJECT_PASSWORD), false);
    }

    @Override
    public boolean useSecurePreferences() {
        // A project master password replaces secure preferences, so both must not be used
        // together.
        return !isProjectPasswordUsed() && super.useSecurePreferences();
    }

    @Override
    public SecretKey getLocalSecretKey() {
        if (isProjectPasswordUsed()) {
            // A null result is not cached, so a later call prompts or reads the configuration
            // again.
            if (projectPassword == null) {
                if (DBWorkbench.getPlatform().getApplication().isHeadlessMode()) {
                    projectPassword = acquireSecretKeyFromConfiguration();
                } else {
                    projectPassword = acquireSecretKey();
                }
            }
            if (projectPassword != null) {
                return projectPassword;
            }
        }
        // Reached when the mode is off or no valid key was obtained, falling back to the parent
        // key.
        return super.getLocalSecretKey();
    }

    @Nullable
    private SecretKey acquireSecretKey() {
        UIServiceSecurity serviceSecurity = DBWorkbench.getService(UIServiceSecurity.class);
        // Without a UI security service no prompt is possible, so the parent key is used instead.
        if (serviceSecurity == null) {
            return null;
        }
        String message = "Enter project master password";
        // Repeats until the user cancels (null password) or enters a password whose key decrypts
        // the credentials file.
        for (;;) {
            String password = serviceSecurity.askForPassword("Project '" + project.getName() + "' master password", message, null, false);
            if (password == null) {
                return null;
            }
            SecretKey key = makeSecretKeyFromPassword(password);
            if (isValidSecretKey(key)) {
                return key;
            }
            message = "Incorrect password. Try again";
        }
    }

    @Nullable
    private SecretKey acquireSecretKeyFromConfiguration() {
        String passwords = SystemVariablesResolver.INSTANCE.get(VAR_PROJECT_PASSWORD);
        if (passwords == null) {
            return null;
        }

        // Entries are comma-separated; "@name:secret" applies only to project "name", a bare entry
        // applies to any project.
        for (String entry : passwords.split(",")) {
            String projectName;
            String projectPassword;
            // Requires a non-empty name before the colon; "@:x" or "@x" is treated as a whole
            // password.
            if (entry.startsWith("@") && entry.indexOf(':') > 0) {
                int div = entry.indexOf(':');
                projectName = entry.substring(1, div);
                projectPassword = entry.substring(div + 1);
            } else {
                projectName = null;
                projectPassword = entry;
            }
            // For "@a:p1,p2" in project "b", the first entry is skipped and p2 is tried.
            if (projectName != null && !projectName.equals(project.getName())) {
                // This password is not for this project, skip it
                continue;
            }
            SecretKey key = makeSecretKeyFromPassword(projectPassword);
            if (isValidSecretKey(key)) {
                return key;
            } else {
                // If password don't match we won't take another one
                break;
            }
        }
        return null;
    }

    public boolean isValidSecretKey(SecretKey key) {
        Path mdFolder = project.getMetadataFolder(false);
        // With no metadata folder or no credentials file there is nothing to check the key
        // against, so any key is accepted.
        if (Files.exists(mdFolder)) {
            Path credFile = mdFolder.resolve("credentials-config.json");
            if (Files.exists(credFile)) {
                // There are some secrets. Check if supplied key is good enough
                // by trying to decode secret file
                // In case of error - key is not good
                // If there is no secrets then any project password may be used
                byte[] bytes;
                try {
                    bytes = IOUtils.readFileToBuffer(credFile.toFile());
                } catch (IOException e) {
                    log.error("Error reading credentials file");
                    return true;
                }

                ContentEncrypter encrypter = new ContentEncrypter(key);
                try {
                    // Only a successful decryption of the stored file proves the key matches.
                    encrypter.decrypt(bytes);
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
        // An empty or null password clears the cached key, so the next getLocalSecretKey call
        // acquires one again.
        this.projectPassword = CommonUtils.isEmpty(password) ? null : makeSecretKeyFromPassword(password);
    }

    public SecretKey makeSecretKeyFromPassword(String password) {
        byte[] bytes = password.getBytes(StandardCharsets.UTF_8);
        // The UTF-8 bytes are cut or zero-padded to exactly 16, the AES-128 key length; a 20-byte
        // password keeps its first 16 bytes, a 5-byte one gets 11 zero bytes appended.
        byte[] passBytes = Arrays.copyOf(bytes, 16);
        return new SecretKeySpec(passBytes, "AES");
    }
}
