/* Stand-in for the host application's API: only what the plug-in calls, written from its callers. */
package org.jkiss.dbeaver.model.app;

import org.jkiss.dbeaver.model.impl.app.DefaultSecureStorage;

public interface DBPApplication {

    boolean isHeadlessMode();

    /**
     * The application's secure storage: a plain one unless the application gives its own.
     */
    default DefaultSecureStorage getSecureStorage() {
        return new DefaultSecureStorage();
    }
}
