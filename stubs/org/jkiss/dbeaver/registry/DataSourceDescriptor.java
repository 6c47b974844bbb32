/* Stand-in for the host application's API: only what the plug-in calls, written from its callers. */
package org.jkiss.dbeaver.registry;

import org.jkiss.dbeaver.model.DBPDataSourceContainer;
import org.jkiss.dbeaver.model.DBPDataSourceFolder;

/**
 * A configured connection.
 */
public class DataSourceDescriptor implements DBPDataSourceContainer {

    private final String id;
    private final String name;
    private final DBPDataSourceFolder folder;

    public DataSourceDescriptor(String id, String name, DBPDataSourceFolder folder) {
        this.id = id;
        this.name = name;
        this.folder = folder;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    @Override
    public DBPDataSourceFolder getFolder() {
        return folder;
    }

    @Override
    public String toString() {
        return name + " [" + id + "]";
    }
}
