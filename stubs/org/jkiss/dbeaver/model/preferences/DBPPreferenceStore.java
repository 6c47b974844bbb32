/* Stand-in for the host application's API: only what the plug-in calls, written from its callers. */
package org.jkiss.dbeaver.model.preferences;

import java.io.IOException;

public interface DBPPreferenceStore {

    boolean getBoolean(String name);

    void setValue(String name, boolean value);

    void save() throws IOException;
}
