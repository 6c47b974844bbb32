/* Stand-in for the host application's API: only what the plug-in calls, written from its callers. */
package org.jkiss.dbeaver.model.data;

/**
 * Handler of values that hold attributes of their own.
 */
public interface DBDValueHandlerComposite extends DBDValueHandler {
}
