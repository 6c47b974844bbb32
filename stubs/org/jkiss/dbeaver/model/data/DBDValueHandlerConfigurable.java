/* Stand-in for the host application's API: only what the plug-in calls, written from its callers. */
package org.jkiss.dbeaver.model.data;

import org.jkiss.dbeaver.model.struct.DBSTypedObject;

public interface DBDValueHandlerConfigurable {

    void refreshValueHandlerConfiguration(DBSTypedObject type);
}
