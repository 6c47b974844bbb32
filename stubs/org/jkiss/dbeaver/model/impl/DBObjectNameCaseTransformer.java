/* Stand-in for the host application's API: only what the plug-in calls, written from its callers. */
package org.jkiss.dbeaver.model.impl;

/**
 * Named by object properties whose edited names take the data source's identifier case.
 */
public class DBObjectNameCaseTransformer {
}
