/* Stand-in for the host application's API: only what the plug-in calls, written from its callers. */
package org.jkiss.dbeaver.runtime;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;
import org.jkiss.dbeaver.Log;
import org.jkiss.dbeaver.model.app.DBPPlatform;

/**
 * The running platform, and the services that plug-ins register under the extension point
 * org.jkiss.dbeaver.services as {@code <service name="interface" class="implementation"/>}.
 */
public class DBWorkbench {

    private static final Log log = Log.getLog(DBWorkbench.class);

    public static final String SERVICES_EXTENSION_ID = "org.jkiss.dbeaver.services";

    private static volatile DBPPlatform platform;
    private static final Map<Class<?>, Object> services = new ConcurrentHashMap<>();

    public static DBPPlatform getPlatform() {
        return platform;
    }

    /**
     * Called by the host once it has made its platform.
     */
    public static void setPlatform(DBPPlatform newPlatform) {
        platform = newPlatform;
        services.clear();
    }

    /**
     * The registered implementation of the service, made once; null when none is registered.
     */
    public static <T> T getService(Class<T> serviceType) {
        Object service = services.get(serviceType);
        if (service == null) {
            IExtensionRegistry registry = Platform.getExtensionRegistry();
            if (registry == null) {
                return null;
            }
            for (IConfigurationElement config : registry.getConfigurationElementsFor(SERVICES_EXTENSION_ID)) {
                if (serviceType.getName().equals(config.getAttribute("name"))) {
                    try {
                        service = config.createExecutableExtension("class");
                    } catch (CoreException e) {
                        log.error("Can't create service " + serviceType.getName(), e);
                        return null;
                    }
                    services.put(serviceType, service);
                    break;
                }
            }
        }
        return serviceType.cast(service);
    }
}
