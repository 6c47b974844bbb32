/*
 * Caps how many data sources a project registry may hold while the running application reports an
 * active early access program. A direct add through addDataSource is rejected once the registry
 * already holds the limit. After a bulk load from configuration storage, newly parsed containers
 * beyond the limit are dropped, and the updated-folder set is trimmed to the folders, and their
 * ancestors, of the containers that were kept. When the application is not the early-access type,
 * or the program is inactive, both paths behave exactly as the base registry.
 */
package com.renritor.ee.runtime;

import com.renritor.model.DBPApplicationEAP;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.jkiss.code.NotNull;
import org.jkiss.code.Nullable;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.DBPDataSourceConfigurationStorage;
import org.jkiss.dbeaver.model.DBPDataSourceContainer;
import org.jkiss.dbeaver.model.DBPDataSourceFolder;
import org.jkiss.dbeaver.model.app.DBPApplication;
import org.jkiss.dbeaver.model.app.DBPProject;
import org.jkiss.dbeaver.registry.DataSourceConfigurationManager;
import org.jkiss.dbeaver.registry.DataSourceRegistry;
import org.jkiss.dbeaver.runtime.DBWorkbench;

class DataSourceRegistryAdvanced extends DataSourceRegistry {

    /**
     * Shared limit for both paths: with 5, adding a sixth source throws, and a load that parses
     * eight new sources keeps five.
     */
    public static final int EAP_MAX_DATA_SOURCES = 5;

    public DataSourceRegistryAdvanced(DBPProject project) {
        super(project);
    }

    @Override
    public void addDataSource(@NotNull DBPDataSourceContainer dataSource) throws DBException {
        DBPApplication application = DBWorkbench.getPlatform().getApplication();
        if (application instanceof DBPApplicationEAP) {
            DBPApplicationEAP app = (DBPApplicationEAP) application;
            if (app.isEarlyAccessProgramActive()) {
                // The count is taken before the add, so with 5 sources present the call throws and
                // super is never reached; with 4 it proceeds and the registry reaches 5.
                if (getDataSources().size() >= EAP_MAX_DATA_SOURCES) {
                    throw new DBException("EAP: The number of data sources has reached the limit of " + EAP_MAX_DATA_SOURCES);
                }
            }
        }
        super.addDataSource(dataSource);
    }

    @Override
    protected boolean loadDataSources(@NotNull DBPDataSourceConfigurationStorage storage, @NotNull DataSourceConfigurationManager manager, @Nullable Collection<String> forDataSources, @NotNull ParseResults parseResults) {
        // The base load runs first so parseResults is filled, and its return value is passed back
        // unchanged even after pruning.
        boolean result = super.loadDataSources(storage, manager, forDataSources, parseResults);

        DBPApplication application = DBWorkbench.getPlatform().getApplication();
        if (application instanceof DBPApplicationEAP) {
            DBPApplicationEAP app = (DBPApplicationEAP) application;
            if (app.isEarlyAccessProgramActive()) {
                // Only containers added by this load are counted, not ones already in the
                // registry; exactly 5 added leaves everything untouched.
                if (parseResults.addedDataSources.size() > EAP_MAX_DATA_SOURCES) {
                    int count = 0;
                    Set<DBPDataSourceFolder> folders = new HashSet<>();
                    // The iteration order of addedDataSources decides which survive; the first
                    // five are kept, and later ones are removed through the iterator so the loop
                    // stays valid.
                    for (Iterator<DBPDataSourceContainer> it = parseResults.addedDataSources.iterator(); it.hasNext(); ) {
                        DBPDataSourceContainer container = it.next();
                        if (count >= EAP_MAX_DATA_SOURCES) {
                            it.remove();
                            continue;
                        }
                        DBPDataSourceFolder f = container.getFolder();
                        // Walking up to the root keeps every ancestor folder of a kept container.
                        while (f != null) {
                            folders.add(f);
                            f = f.getParent();
                        }
                        count++;
                    }
                    // Folders that hold no kept container, directly or through descendants, are
                    // dropped from the update list.
                    parseResults.updatedFolders.retainAll(folders);
                }
            }
        }
        return result;
    }

}
