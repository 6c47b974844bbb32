/* Stand-in for the host application's API: only what the plug-in calls, written from its callers. */
package org.jkiss.dbeaver.model.app;

import java.util.List;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.DBPDataSourceContainer;

public interface DBPDataSourceRegistry {

    List<DBPDataSourceContainer> getDataSources();

    void addDataSource(DBPDataSourceContainer dataSource) throws DBException;
}
