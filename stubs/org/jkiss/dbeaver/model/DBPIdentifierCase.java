/* Stand-in for the host application's API: only what the plug-in calls, written from its callers. */
package org.jkiss.dbeaver.model;

public enum DBPIdentifierCase {
    LOWER
}
