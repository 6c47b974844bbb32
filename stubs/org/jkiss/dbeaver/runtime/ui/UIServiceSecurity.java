/* Stand-in for the host application's API: only what the plug-in calls, written from its callers. */
package org.jkiss.dbeaver.runtime.ui;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.app.DBPProject;

/**
 * Asks the user for passwords. The host takes its implementation from the registered services.
 */
public interface UIServiceSecurity {

    String askForPassword(String title, String message, String defPassword, boolean emptyPasswordAllowed);

    String askForPassword(DBPProject project, String title, String message, String defPassword, boolean emptyPasswordAllowed);

    String askForNewPassword(String title, String defPassword);

    String askForPasswordChange(String title, String currentPassword);

    boolean validatePassword(DBPProject project, String title, String message, boolean forceEncryption);

    void resetProjectPassword(DBPProject project) throws DBException;
}
