/* Stand-in for the host application's API: only what the plug-in calls, written from its callers. */
package org.jkiss.dbeaver.model.struct;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;

public interface DBSDataType extends DBSTypedObject {

    /**
     * Type of the elements of a collection type, null when it has none.
     */
    DBSDataType getComponentType(DBRProgressMonitor monitor) throws DBException;
}
