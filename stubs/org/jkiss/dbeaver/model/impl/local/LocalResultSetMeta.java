/* Stand-in for the host application's API: only what the plug-in calls, written from its callers. */
package org.jkiss.dbeaver.model.impl.local;

import java.util.List;

import org.jkiss.dbeaver.model.exec.DBCAttributeMetaData;
import org.jkiss.dbeaver.model.exec.DBCResultSetMetaData;

public class LocalResultSetMeta implements DBCResultSetMetaData {

    private final List<? extends DBCAttributeMetaData> attributes;

    public LocalResultSetMeta(List<? extends DBCAttributeMetaData> attributes) {
        this.attributes = attributes;
    }

    @Override
    public List<? extends DBCAttributeMetaData> getAttributes() {
        return attributes;
    }
}
