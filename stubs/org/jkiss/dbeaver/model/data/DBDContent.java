/* Stand-in for the host application's API: only what the plug-in calls, written from its callers. */
package org.jkiss.dbeaver.model.data;

public interface DBDContent {

    /**
     * Null when there is nothing to show.
     */
    String getDisplayString(DBDDisplayFormat format);
}
