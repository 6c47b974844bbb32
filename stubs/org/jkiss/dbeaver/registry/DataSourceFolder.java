/* Stand-in for the host application's API: only what the plug-in calls, written from its callers. */
package org.jkiss.dbeaver.registry;

import org.jkiss.dbeaver.model.DBPDataSourceFolder;

public class DataSourceFolder implements DBPDataSourceFolder {

    private final String name;
    private final DBPDataSourceFolder parent;

    public DataSourceFolder(String name, DBPDataSourceFolder parent) {
        this.name = name;
        this.parent = parent;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public DBPDataSourceFolder getParent() {
        return parent;
    }

    /**
     * The path from the root, e.g. "prod/eu".
     */
    public String getFolderPath() {
        return parent == null ? name : ((DataSourceFolder) parent).getFolderPath() + "/" + name;
    }

    @Override
    public String toString() {
        return getFolderPath();
    }
}
