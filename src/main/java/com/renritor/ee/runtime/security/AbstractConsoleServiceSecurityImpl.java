/*
 * Console-based password prompts for the security service. askForPassword reads without echo
 * through System.console() when one exists, and otherwise from a shared reader over System.in.
 * Each prompt is first passed to the subclass hook cantAskPassword. Project password validation
 * derives a secret key from the typed password and checks it against the project. Resetting a
 * project password deletes its credentials files and, for encrypted projects, its datasource
 * configuration files, then clears the related project properties.
 */
package com.renritor.ee.runtime.security;

import com.renritor.ee.runtime.DBeaverEnterpriseConstants;
import com.renritor.ee.runtime.LocalProjectAdvanced;
import com.renritor.model.DBPProjectAdvanced;

import java.io.BufferedReader;
import java.io.Console;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.crypto.SecretKey;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.Log;
import org.jkiss.dbeaver.model.DBPDataSourceConfigurationStorage;
import org.jkiss.dbeaver.model.app.DBPProject;
import org.jkiss.dbeaver.model.impl.app.DefaultValueEncryptor;
import org.jkiss.dbeaver.registry.DataSourceConfigurationManagerNIO;
import org.jkiss.dbeaver.runtime.ui.UIServiceSecurity;
import org.jkiss.utils.CommonUtils;

/**
 * Security implementation in CLI mode (without login/password dialogs)
 */
public abstract class AbstractConsoleServiceSecurityImpl implements UIServiceSecurity {

    private static final Log log = Log.getLog(AbstractConsoleServiceSecurityImpl.class);

    /**
     * One reader for as long as System.in stays the same stream: a reader reads ahead, so a new one
     * for each prompt would lose the piped lines that an earlier one had buffered.
     */
    private static InputStream stdin;
    private static BufferedReader stdinReader;

    /**
     * The message, default password and emptyPasswordAllowed arguments are not used. An empty
     * answer is turned into null on both paths, so callers cannot tell an empty answer from a
     * cancel.
     */
    @Override
    public String askForPassword(String title, String message, String defPassword, boolean emptyPasswordAllowed) {
        if (cantAskPassword(title)) return null;
        Console console = System.console();
        if (console != null) {
            char[] passwordArray = console.readPassword(title + ": ");
            if (passwordArray == null || passwordArray.length == 0) {
                return null;
            }
            return new String(passwordArray);
        } else {
            // print rather than println keeps the answer on the prompt line.
            System.out.print(title + ": ");

            try {
                String password = getStdinReader().readLine();
                return CommonUtils.isEmpty(password) ? null : password;
            } catch (IOException e) {
                // A read failure is reported only as a stack trace, and the method returns null as
                // if nothing had been entered.
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * The stream is compared by identity: after System.setIn the next call builds a new reader on
     * the new stream. The method is synchronized so concurrent prompts share one reader instead of
     * each building its own.
     */
    private static synchronized BufferedReader getStdinReader() {
        if (stdin != System.in) {
            stdin = System.in;
            stdinReader = new BufferedReader(new InputStreamReader(stdin));
        }
        return stdinReader;
    }

    /**
     * Returning true makes askForPassword return null at once, without printing or reading
     * anything.
     */
    protected abstract boolean cantAskPassword(String title);

    @Override
    public String askForPassword(DBPProject project, String title, String message, String defPassword, boolean emptyPasswordAllowed) {
        return askForPassword(title, message, defPassword, emptyPasswordAllowed);
    }

    @Override
    public String askForNewPassword(String title, String defPassword) {
        // Only a single prompt is shown, with no confirmation entry, and defPassword is not
        // offered.
        return askForPassword(title, "Enter new password", defPassword, false);
    }

    @Override
    public String askForPasswordChange(String title, String currentPassword) {
        // Always null, so a password change through this service never yields a new password.
        return null;
    }

    @Override
    public boolean validatePassword(DBPProject project, String title, String message, boolean forceEncryption) {
        // Only projects of the advanced type can hold a project password, so any other project
        // fails validation.
        if (!(project instanceof DBPProjectAdvanced projectAdvanced)) {
            return false;
        }
        return validateProjectPassword(projectAdvanced, title, message);
    }

    private boolean validateProjectPassword(DBPProjectAdvanced project, String title, String message) {
        // The project counts as secured only when the useProjectPassword property converts to
        // true. Otherwise validation passes without a prompt.
        final boolean isSecured = CommonUtils.toBoolean(project.getProjectProperty(DBeaverEnterpriseConstants.PROP_USE_PROJECT_PASSWORD));
        if (!isSecured) {
            // No need to validate password
            return true;
        }
        // A cancelled or empty prompt fails validation without printing the incorrect-password
        // message.
        String password = askForPassword(title, message, null, false);
        if (password == null) {
            return false;
        }
        // The key is derived from the typed text, and the project decides whether it matches. A
        // mismatch prints the title and a notice, then returns false.
        final SecretKey key = DefaultValueEncryptor.makeSecretKeyFromPassword(password);
        if (!project.isValidSecretKey(key)) {
            System.out.println(title + "\nIncorrect password");
            return false;
        }

        return true;
    }

    @Override
    public void resetProjectPassword(DBPProject project) throws DBException {
        if (project instanceof DBPProjectAdvanced localProject) {
            DataSourceConfigurationManagerNIO configurationManager = new DataSourceConfigurationManagerNIO(project);
            for (DBPDataSourceConfigurationStorage configurationStorage : configurationManager.getConfigurationStorages()) {
                // The file name is built from each storage's sub id; for example, sub id "-a"
                // gives credentials-config-a.json. The metadata folder is tried first, then the
                // project root.
                String credConfig = "credentials-config" + configurationStorage.getStorageSubId() + ".json";
                Path cpcPath = project.getMetadataFolder(false).resolve(credConfig);
                if (Files.notExists(cpcPath)) {
                    // old location
                    cpcPath = project.getAbsolutePath().resolve(credConfig);
                }
                if (Files.notExists(cpcPath)) {
                    log.error("Operation can not be performed, credentials file not found");
                }
                try {
                    Files.delete(cpcPath);
                } catch (IOException e) {
                    log.error(e.getMessage());
                }
            }
            //Reset secret for configuration manager
            localProject.setProjectPassword(null);
            //Reset password for project
            localProject.setProjectProperty(DBeaverEnterpriseConstants.PROP_USE_PROJECT_PASSWORD, Boolean.FALSE);
            // For an encrypted project, each storage's datasource file is looked up the same way,
            // metadata folder first, then project root. After that the secure-project flag is set
            // to false.
            if (localProject.isEncryptedProject()) { //If project encrypted, remove datasource file and remove all datasources
                for (DBPDataSourceConfigurationStorage configurationStorage : configurationManager.getConfigurationStorages()) {
                    Path dsConfigPath = project.getMetadataFolder(false).resolve(configurationStorage.getStorageName());
                    if (Files.notExists(dsConfigPath)) {
                        // old location
                        dsConfigPath = project.getAbsolutePath().resolve(configurationStorage.getStorageName());
                    }
                    if (Files.notExists(dsConfigPath)) {
                        log.error("Operation can not be performed, datasource configuration file not found");
                    }
                    try {
                        Files.delete(dsConfigPath);
                    } catch (IOException e) {
                        log.error(e.getMessage());
                    }
                }
                //Reset project secure flag
                localProject.setProjectProperty(LocalProjectAdvanced.PROP_SECURE_PROJECT, Boolean.FALSE);
            }
        } else {
            // Non-advanced projects are left untouched, and the caller gets no exception, only a
            // log entry.
            log.error("Operation is not supported for non local type of project");
        }
    }
}
