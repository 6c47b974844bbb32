/* Stand-in for the host application's API: only what the plug-in calls, written from its callers. */
package org.jkiss.dbeaver.model.impl.app;

/**
 * The host's secure storage; the plug-in decides through useSecurePreferences whether it is used.
 */
public class DefaultSecureStorage {

    public boolean useSecurePreferences() {
        return false;
    }
}
