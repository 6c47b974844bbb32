/* Stand-in for the host application's API: only what the plug-in calls, written from its callers. */
package org.jkiss.dbeaver.model.impl.app;

/**
 * Holds the application that the host registered at start.
 */
public class ApplicationRegistry {

    private static final ApplicationRegistry instance = new ApplicationRegistry();

    private volatile ApplicationDescriptor application;

    public static ApplicationRegistry getInstance() {
        return instance;
    }

    public ApplicationDescriptor getApplication() {
        return application;
    }

    public void setApplication(ApplicationDescriptor application) {
        this.application = application;
    }
}
