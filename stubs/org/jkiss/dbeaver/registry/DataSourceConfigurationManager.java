/* Stand-in for the host application's API: only what the plug-in calls, written from its callers. */
package org.jkiss.dbeaver.registry;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.jkiss.dbeaver.model.DBPDataSourceConfigurationStorage;

/**
 * Finds and reads the data source configuration files of a project.
 */
public interface DataSourceConfigurationManager {

    List<DBPDataSourceConfigurationStorage> getConfigurationStorages();

    InputStream readConfiguration(DBPDataSourceConfigurationStorage storage) throws IOException;
}
