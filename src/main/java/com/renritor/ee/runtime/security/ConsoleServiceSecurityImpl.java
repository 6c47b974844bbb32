/*
 * Console security service that refuses to prompt in headless mode. It logs a warning naming the
 * request title, so every password request there returns null.
 */
package com.renritor.ee.runtime.security;

import org.jkiss.dbeaver.Log;
import org.jkiss.dbeaver.runtime.DBWorkbench;

public class ConsoleServiceSecurityImpl extends AbstractConsoleServiceSecurityImpl {

    private static final Log log = Log.getLog(ConsoleServiceSecurityImpl.class);

    @Override
    protected boolean cantAskPassword(String title) {
        if (DBWorkbench.getPlatform().getApplication().isHeadlessMode()) {
            log.error(title +
                "\nWARNING: User password requested in headless mode. Passing null value.");
            return true;
        }
        return false;
    }

}
