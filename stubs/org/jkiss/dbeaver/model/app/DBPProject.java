/* Stand-in for the host application's API: only what the plug-in calls, written from its callers. */
package org.jkiss.dbeaver.model.app;

import java.nio.file.Path;

public interface DBPProject {

    String getName();

    Path getAbsolutePath();

    /**
     * The project's metadata folder, made when create is true.
     */
    Path getMetadataFolder(boolean create);

    Object getProjectProperty(String propName);

    void setProjectProperty(String propName, Object propValue);
}
