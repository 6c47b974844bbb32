/* Stand-in for the host application's API: only what the plug-in calls, written from its callers. */
package org.jkiss.dbeaver.model.impl.preferences;

import java.io.IOException;

import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.jkiss.dbeaver.model.preferences.DBPPreferenceStore;
import org.osgi.framework.Bundle;
import org.osgi.service.prefs.BackingStoreException;

/**
 * Preferences of a bundle: the instance-scope node named by its symbolic name.
 */
public class BundlePreferenceStore implements DBPPreferenceStore {

    private final IEclipsePreferences node;

    public BundlePreferenceStore(Bundle bundle) {
        this.node = InstanceScope.INSTANCE.getNode(bundle.getSymbolicName());
    }

    @Override
    public boolean getBoolean(String name) {
        return node.getBoolean(name, false);
    }

    @Override
    public void setValue(String name, boolean value) {
        node.putBoolean(name, value);
    }

    @Override
    public void save() throws IOException {
        try {
            node.flush();
        } catch (BackingStoreException e) {
            throw new IOException(e);
        }
    }
}
