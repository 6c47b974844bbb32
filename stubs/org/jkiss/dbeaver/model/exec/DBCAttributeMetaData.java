/* Stand-in for the host application's API: only what the plug-in calls, written from its callers. */
package org.jkiss.dbeaver.model.exec;

import org.jkiss.dbeaver.model.struct.DBSAttributeBase;

public interface DBCAttributeMetaData extends DBSAttributeBase {

    Object getSource();

    String getLabel();

    String getEntityName();

    boolean isReadOnly();

    DBCEntityMetaData getEntityMetaData();
}
