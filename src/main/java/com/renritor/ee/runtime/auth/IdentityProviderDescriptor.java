/*
 * Describes one identity provider contributed through the Eclipse extension point, reading its id,
 * implementation class and the autoDetect and default flags from the extension element. The
 * provider object is built lazily by getInstance() and kept in a transient field. The registry
 * uses the flags and instances to pick the global provider.
 */
package com.renritor.ee.runtime.auth;

import com.renritor.model.auth.SMApplicationIdentityProvider;

import org.eclipse.core.runtime.IConfigurationElement;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.impl.AbstractDescriptor;
import org.jkiss.utils.CommonUtils;

/**
 * Identity provider descriptor
 */
public class IdentityProviderDescriptor extends AbstractDescriptor
{
    public static final String EXTENSION_ID = "com.renritor.identityProvider"; //$NON-NLS-1$

    private final String id;
    private final ObjectType type;
    private final boolean autoDetect;
    private final boolean def;
    /**
     * Null until getInstance() first succeeds. A failed creation leaves it null, so the next call
     * tries again.
     */
    private transient SMApplicationIdentityProvider instance;

    public IdentityProviderDescriptor(IConfigurationElement config)
    {
        super(config);
        this.id = config.getAttribute("id");
        this.type = new ObjectType(this, config.getAttribute("class"));
        this.autoDetect = CommonUtils.toBoolean(config.getAttribute("autoDetect"));
        this.def = CommonUtils.toBoolean(config.getAttribute("default"));
    }

    public String getId() {
        return id;
    }

    public ObjectType getType() {
        return type;
    }

    public boolean isAutoDetect() {
        return autoDetect;
    }

    public boolean isDefault() {
        return def;
    }

    public SMApplicationIdentityProvider getInstance() throws DBException {
        if (instance != null) {
            return instance;
        }
        // The class check runs outside the try block, so a class of the wrong type fails before
        // any construction is attempted. Any Throwable from reflection, including one thrown by
        // the provider's own constructor, is wrapped in a DBException.
        type.checkObjectClass(SMApplicationIdentityProvider.class);
        try {
            instance = type.getImplClass(SMApplicationIdentityProvider.class).getDeclaredConstructor().newInstance();
            return instance;
        } catch (Throwable e) {
            throw new DBException("Can't create identity provider", e);
        }
    }
}
