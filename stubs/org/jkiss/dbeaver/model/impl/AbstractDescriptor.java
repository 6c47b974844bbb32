/* Stand-in for the host application's API: only what the plug-in calls, written from its callers. */
package org.jkiss.dbeaver.model.impl;

import org.eclipse.core.runtime.IConfigurationElement;
import org.jkiss.dbeaver.DBException;

/**
 * Base of the descriptors read from plug-in extensions.
 */
public abstract class AbstractDescriptor {

    private final String pluginId;

    protected AbstractDescriptor(IConfigurationElement config) {
        this.pluginId = config.getContributor().getName();
    }

    public String getPluginId() {
        return pluginId;
    }

    /**
     * A class named in an extension, loaded on first use.
     */
    public static class ObjectType {
        private final AbstractDescriptor owner;
        private final String implName;
        private Class<?> implClass;

        public ObjectType(AbstractDescriptor owner, String implName) {
            this.owner = owner;
            this.implName = implName;
        }

        public void checkObjectClass(Class<?> type) throws DBException {
            Class<?> objectClass = getObjectClass();
            if (!type.isAssignableFrom(objectClass)) {
                throw new DBException("Class '" + implName + "' is not a " + type.getName());
            }
        }

        public <T> Class<? extends T> getImplClass(Class<T> type) throws DBException {
            return getObjectClass().asSubclass(type);
        }

        private synchronized Class<?> getObjectClass() throws DBException {
            if (implClass == null) {
                try {
                    // This stub resolves the name through the class loader of the descriptor's own
                    // class, whereas the real descriptor loads it from the bundle of the plug-in
                    // that contributed the extension.
                    implClass = Class.forName(implName, true, owner.getClass().getClassLoader());
                } catch (ClassNotFoundException e) {
                    throw new DBException("Can't load class '" + implName + "' of " + owner.getPluginId(), e);
                }
            }
            return implClass;
        }
    }
}
