/* Stand-in for the host application's API: only what the plug-in calls, written from its callers. */
package org.jkiss.dbeaver.model.impl.struct;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.DBPDataSource;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.struct.DBSDataType;

public abstract class AbstractDataType<DATASOURCE extends DBPDataSource> implements DBSDataType {

    private final DATASOURCE dataSource;

    protected AbstractDataType(DATASOURCE dataSource) {
        this.dataSource = dataSource;
    }

    public DATASOURCE getDataSource() {
        return dataSource;
    }

    @Override
    public String getFullTypeName() {
        return getTypeName();
    }

    @Override
    public Integer getScale() {
        return null;
    }

    @Override
    public Integer getPrecision() {
        return null;
    }

    @Override
    public long getMaxLength() {
        return 0;
    }

    @Override
    public DBSDataType getComponentType(DBRProgressMonitor monitor) throws DBException {
        return null;
    }
}
