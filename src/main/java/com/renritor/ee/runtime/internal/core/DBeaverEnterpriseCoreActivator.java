/*
 * Acts as the OSGi lifecycle hook for the runtime bundle: start publishes this instance as a
 * static singleton and keeps the bundle context, and stop clears them. Two preference views are
 * created lazily and cached: a bundle-backed store and an instance-scope Eclipse node. Callers
 * should use them only after start, because before then the bundle is null.
 */
package com.renritor.ee.runtime.internal.core;

import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.jkiss.dbeaver.model.impl.preferences.BundlePreferenceStore;
import org.jkiss.dbeaver.model.preferences.DBPPreferenceStore;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

/**
 * The activator class controls the plug-in life cycle
 */
public class DBeaverEnterpriseCoreActivator implements BundleActivator {

    /**
     * Also serves as the prefix for the instance-scope node name in getLegacyPrefs.
     */
    public static final String PLUGIN_ID = "com.renritor.ee.runtime";

    // The shared instance
    private static DBeaverEnterpriseCoreActivator activator;

    private BundleContext bundleContext;
    private DBPPreferenceStore preferences;
    private IEclipsePreferences legacyPrefs;

    @Override
    public void start(BundleContext context) throws Exception {
        // getDefault returns null before this runs and again after stop.
        activator = this;
        bundleContext = context;
    }

    public Bundle getBundle() {
        return bundleContext == null ? null : bundleContext.getBundle();
    }

    @Override
    public void stop(BundleContext context) throws Exception {
        // Dropping the cached store makes the next getPreferences call build a fresh one from the
        // then-current bundle.
        preferences = null;
        bundleContext = null;
        activator = null;
    }

    /**
     * Returns the shared instance
     *
     * @return the shared instance
     */
    public static DBeaverEnterpriseCoreActivator getDefault() {
        return activator;
    }

    /**
     * Synchronized so that concurrent first calls share a single store instead of each creating
     * one.
     */
    public synchronized DBPPreferenceStore getPreferences() {
        if (preferences == null) {
            preferences = new BundlePreferenceStore(getBundle());
        }
        return preferences;
    }

    public synchronized IEclipsePreferences getLegacyPrefs() {
        // Cached after the first lookup; stop does not reset this field.
        if (legacyPrefs == null) {
            // The node is "com.renritor.ee.runtime.core" under the instance scope, not PLUGIN_ID
            // itself.
            legacyPrefs = InstanceScope.INSTANCE.getNode(PLUGIN_ID + ".core");
        }
        return legacyPrefs;
    }

}
