/*
 * OSGi activator that records itself and its bundle context in start and clears them in stop, so
 * getDefault and getBundle return null outside that window; it also lazily caches instance-scope
 * preference nodes for the current and legacy plugin ids, with creation guarded by the instance
 * lock.
 */
package com.renritor.ee.runtime.core;

import com.renritor.ee.runtime.DBeaverEnterpriseConstants;

import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

public class DBeaverEnterpriseCoreActivator implements BundleActivator {

    public static final String PLUGIN_ID = "com.renritor.ee.runtime";
    private static DBeaverEnterpriseCoreActivator activator;
    private BundleContext bundleContext;
    private IEclipsePreferences preferences;
    private IEclipsePreferences legacyPrefs;

    public void start(BundleContext context) throws Exception {
        activator = this;
        bundleContext = context;
    }

    public Bundle getBundle()
    {
        if (bundleContext != null) {
            return bundleContext.getBundle();
        } else {
            return null;
        }
    }

    public void stop(BundleContext context) throws Exception {
        // Dropping the cached node makes getPreferences fetch it again from the instance scope
        // after a restart.
        preferences = null;
        bundleContext = null;
        activator = null;
    }

    public static DBeaverEnterpriseCoreActivator getDefault() {
        return activator;
    }

    /**
     * Synchronized so concurrent first calls create and cache one node; later calls return the
     * cached node.
     */
    synchronized public IEclipsePreferences getPreferences() {
        if (preferences == null) {
            preferences = InstanceScope.INSTANCE.getNode(PLUGIN_ID);
        }
        return preferences;
    }

    synchronized public IEclipsePreferences getLegacyPrefs() {
        if (legacyPrefs == null) {
            // Looks up the node stored under the legacy plugin id rather than PLUGIN_ID, cached
            // separately from preferences.
            legacyPrefs = InstanceScope.INSTANCE.getNode(DBeaverEnterpriseConstants.LEGACY_RUNTIME_PLUGIN_ID);
        }
        return legacyPrefs;
    }

}
