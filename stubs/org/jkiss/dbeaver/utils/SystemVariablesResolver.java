/* Stand-in for the host application's API: only what the plug-in calls, written from its callers. */
package org.jkiss.dbeaver.utils;

public class SystemVariablesResolver {

    public static final SystemVariablesResolver INSTANCE = new SystemVariablesResolver();

    /**
     * The system property of that name, else the environment variable, else null.
     */
    public String get(String name) {
        String value = System.getProperty(name);
        return value != null ? value : System.getenv(name);
    }
}
