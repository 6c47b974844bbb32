/* Stand-in for the host application's API: only what the plug-in calls, written from its callers. */
package org.jkiss.dbeaver.model;

/**
 * A connected database. Drivers implement it; what it adapts to is asked through DBUtils.getAdapter.
 */
public interface DBPDataSource {
}
