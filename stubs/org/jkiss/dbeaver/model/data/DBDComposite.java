/* Stand-in for the host application's API: only what the plug-in calls, written from its callers. */
package org.jkiss.dbeaver.model.data;

import org.jkiss.dbeaver.model.exec.DBCException;
import org.jkiss.dbeaver.model.struct.DBSAttributeBase;
import org.jkiss.dbeaver.model.struct.DBSDataType;

public interface DBDComposite extends DBDValue {

    DBSDataType getDataType();

    DBSAttributeBase[] getAttributes();

    Object getAttributeValue(DBSAttributeBase attribute) throws DBCException;

    /**
     * The value of the attribute of that name, null when there is none.
     */
    default Object getAttributeValue(String attributeName) throws DBCException {
        for (DBSAttributeBase attribute : getAttributes()) {
            if (attribute.getName().equals(attributeName)) {
                return getAttributeValue(attribute);
            }
        }
        return null;
    }

    void setAttributeValue(DBSAttributeBase attribute, Object value) throws DBCException;
}
