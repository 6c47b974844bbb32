/* Stand-in for the host application's API: only what the plug-in calls, written from its callers. */
package org.jkiss.dbeaver.model;

import org.eclipse.core.runtime.IAdaptable;
import org.jkiss.dbeaver.model.data.DBDValue;
import org.jkiss.dbeaver.model.struct.DBSObject;

public class DBUtils {

    /**
     * The object itself when it is of the asked class, else what it adapts to (null when nothing).
     */
    public static <T> T getAdapter(Class<T> adapterType, Object object) {
        if (adapterType.isInstance(object)) {
            return adapterType.cast(object);
        }
        if (object instanceof IAdaptable) {
            return ((IAdaptable) object).getAdapter(adapterType);
        }
        return null;
    }

    public static boolean isNullValue(Object value) {
        return value == null || (value instanceof DBDValue && ((DBDValue) value).isNull());
    }

    /**
     * Walks up the parents of the object (the object itself included) to the first of the type.
     */
    public static <T> T getParentOfType(Class<T> type, DBSObject object) {
        for (DBSObject parent = object; parent != null; parent = parent.getParentObject()) {
            if (type.isInstance(parent)) {
                return type.cast(parent);
            }
        }
        return null;
    }
}
