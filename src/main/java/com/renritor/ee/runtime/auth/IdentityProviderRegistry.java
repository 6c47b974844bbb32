/*
 * Lazily built singleton that loads every identity provider descriptor from the extension registry
 * and chooses the application-wide provider. The choice is driven by the system property
 * dbeaver.auth.type. With "auto", it tries auto-detect providers first. With any other non-empty
 * value, it returns the provider with that id. Otherwise it falls back to asking each provider
 * whether it suits the current environment, and then to the one flagged default.
 */
package com.renritor.ee.runtime.auth;

import com.renritor.model.auth.SMApplicationIdentityProvider;

import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;
import org.jkiss.dbeaver.DBException;
import org.jkiss.utils.CommonUtils;

/**
 * Identity provider registry
 */
public final class IdentityProviderRegistry
{
    public static final String PROP_AUTH_TYPE = "dbeaver.auth.type"; //$NON-NLS-1$
    public static final String AUTH_TYPE_AUTO = "auto"; //$NON-NLS-1$

    private static IdentityProviderRegistry instance;

    /**
     * Keyed by descriptor id in extension order, and every scan in getGlobalIdentityProvider
     * follows that order. A duplicate id replaces the earlier descriptor but keeps the first one's
     * position.
     */
    private final Map<String,IdentityProviderDescriptor> identityProviders = new LinkedHashMap<>();

    private IdentityProviderRegistry(IExtensionRegistry registry) {
        for (IConfigurationElement config : registry.getConfigurationElementsFor(IdentityProviderDescriptor.EXTENSION_ID)) {
            IdentityProviderDescriptor descriptor = new IdentityProviderDescriptor(config);
            identityProviders.put(descriptor.getId(), descriptor);
        }
    }

    public static synchronized IdentityProviderRegistry getInstance() {
        if (instance == null) {
            instance = new IdentityProviderRegistry(Platform.getExtensionRegistry());
        }
        return instance;
    }

    /**
     * Suppose the property is "auto" and there are two providers: A is auto-detect but does not
     * suit the environment, and B is flagged default and does not suit it either. The auto loop
     * finds nothing. The next loop creates both and rejects both. The last loop returns B.
     */
    public SMApplicationIdentityProvider getGlobalIdentityProvider() throws DBException {
        String explicitProviderId = System.getProperty(PROP_AUTH_TYPE);
        if (AUTH_TYPE_AUTO.equals(explicitProviderId)) {
            for (IdentityProviderDescriptor dd : identityProviders.values()) {
                if (dd.isAutoDetect()) {
                    SMApplicationIdentityProvider instance = dd.getInstance();
                    if (instance.isDefaultForCurrentEnvironment()) {
                        return instance;
                    }
                }
            }
        } else if (!CommonUtils.isEmpty(explicitProviderId)) {
            // An explicit id is final: if no provider has that id, a DBException is thrown and no
            // fallback is tried.
            return getIdentityProvider(explicitProviderId);
        }

        // This loop creates every provider, not only auto-detect ones. A creation failure stops
        // the whole lookup with an exception.
        for (IdentityProviderDescriptor dd : identityProviders.values()) {
            SMApplicationIdentityProvider instance = dd.getInstance();
            if (instance.isDefaultForCurrentEnvironment()) {
                return instance;
            }
        }
        // Reached only when no provider claims the current environment. The first descriptor
        // flagged default is chosen even if it did not match.
        for (IdentityProviderDescriptor dd : identityProviders.values()) {
            if (dd.isDefault()) {
                return dd.getInstance();
            }
        }

        throw new DBException("Can't determine default identity provider");
    }

    private SMApplicationIdentityProvider getIdentityProvider(String id) throws DBException {
        IdentityProviderDescriptor identityProviderDescriptor = identityProviders.get(id);
        if (identityProviderDescriptor == null) {
            throw new DBException("Can't find a identity provider " + id);
        }
        return identityProviderDescriptor.getInstance();
    }

}
