/*
 * Tests the example host after the shared fixture starts it. It covers console login with the
 * identity provider chosen by the dbeaver.auth.type property, a driver bundle that imports the
 * document model package, the core activator's preferences, and the order in which the
 * secure-storage preference is looked up. After each test, the system property, both preference
 * nodes and the workspace-info file are cleared, so no test sees another's settings. Login swaps
 * System.out while it runs, so the prompts can be checked.
 */
package com.renritor.ee.runtime;

import static org.junit.jupiter.api.Assertions.*;

import com.renritor.ee.model.document.data.DBMapValue;
import com.renritor.ee.runtime.core.DBeaverEnterprisePreferences;
import com.renritor.ee.runtime.internal.core.DBeaverEnterpriseCoreActivator;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.host.ExampleHost;
import org.jkiss.dbeaver.model.auth.SMSession;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.osgi.framework.Bundle;
import org.osgi.framework.wiring.BundleWiring;

class HostStartTest {

    /**
     * The preference key checked in the current node, the legacy node and the workspace-info file.
     */
    private static final String KEY = "security.secure.password.storage";
    private static Path metadata;
    /**
     * The current and legacy preference nodes, read directly to see where values end up.
     */
    private final IEclipsePreferences current = InstanceScope.INSTANCE.getNode("com.renritor.ee.runtime");
    private final IEclipsePreferences legacy = InstanceScope.INSTANCE.getNode("com.renritor.ee.runtime.core");

    @BeforeAll
    static void startHost() throws Exception {
        metadata = HostFixture.start();
    }

    @AfterEach
    void clear() throws Exception {
        System.clearProperty("dbeaver.auth.type");
        current.remove(KEY);
        legacy.remove(KEY);
        Files.deleteIfExists(metadata.resolve("workspace-info.properties"));
    }

    /**
     * Sets the provider only when one is named, feeds the input lines to the console handler and
     * captures what it prints. System.out is restored in finally, even when login throws.
     */
    private static SMSession login(String authType, String input, ByteArrayOutputStream out) throws DBException {
        if (authType != null) {
            System.setProperty("dbeaver.auth.type", authType);
        }
        PrintStream stdout = System.out;
        System.setOut(new PrintStream(out, true));
        try {
            return ExampleHost.login(new ExampleHost.ConsoleCallbackHandler(new ByteArrayInputStream(input.getBytes(StandardCharsets.UTF_8))));
        } finally {
            System.setOut(stdout);
        }
    }

    @Test
    void voidProviderGrantsSessionByDefaultAndOnAuto() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Both the unset property and auto pick a provider that grants a session without reading
        // input, so nothing is printed.
        assertNotNull(login(null, "", out));
        assertNotNull(login("auto", "", out));
        assertEquals("", out.toString(), "the void provider asks nothing");
    }

    @Test
    void testProviderAsksAgainUntilRightCredentialsOrCancel() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The first pair, root and x, is refused and printed as Invalid credentials; root and root
        // is then accepted.
        assertNotNull(login("test", "root\nx\nroot\nroot\n", out));
        assertTrue(out.toString().contains("Invalid credentials"));
        // A blank user name and password end the login with null.
        assertNull(login("test", "\n\n", new ByteArrayOutputStream()));
    }

    @Test
    void unknownProviderIsReported() {
        DBException e = assertThrows(DBException.class, () -> login("nosuch", "", new ByteArrayOutputStream()));
        assertEquals("Can't find a identity provider nosuch", e.getMessage());
    }

    @Test
    void driverBundleImportsTheDocumentModel(@TempDir Path driver) throws Exception {
        // A minimal manifest gives a bundle whose only import is the document data package.
        Files.createDirectories(driver.resolve("META-INF"));
        Files.writeString(driver.resolve("META-INF/MANIFEST.MF"), "Manifest-Version: 1.0\nBundle-ManifestVersion: 2\n"
            + "Bundle-SymbolicName: example.driver\nImport-Package: com.renritor.ee.model.document.data\n");
        // The plugin bundle returned by start is used to install the driver bundle.
        Bundle plugin = ExampleHost.start();
        Bundle bundle = plugin.getBundleContext().installBundle("reference:" + driver.toUri());
        try {
            assertSame(DBMapValue.class, bundle.loadClass(DBMapValue.class.getName()));
            // The class loaded through the driver bundle is the host's own, and the driver's first
            // required wire leads to the plugin bundle.
            assertSame(plugin, bundle.adapt(BundleWiring.class).getRequiredWires(null).get(0).getProvider().getBundle());
        } finally {
            // The bundle is uninstalled in finally, so later tests run without it.
            bundle.uninstall();
        }
    }

    @Test
    void activatorIsStartedWithBundlePreferences() throws Exception {
        DBeaverEnterpriseCoreActivator activator = DBeaverEnterpriseCoreActivator.getDefault();
        assertEquals("com.renritor.ee.runtime", activator.getBundle().getSymbolicName());
        // A value written through the activator's preferences appears in the current node.
        activator.getPreferences().setValue(KEY, true);
        assertTrue(current.getBoolean(KEY, false));
    }

    @Test
    void preferencesTakeWorkspaceInfoFirstThenNodesThenLegacy() throws Exception {
        // When the workspace-info file is present, it is read first, and its value is copied into
        // the current node.
        Files.writeString(metadata.resolve("workspace-info.properties"), KEY + "=true\n");
        assertTrue(DBeaverEnterprisePreferences.useSecurePreferences());
        assertTrue(current.getBoolean(KEY, false), "copied into the preferences");

        Files.writeString(metadata.resolve("workspace-info.properties"), KEY + "=false\n");
        assertFalse(DBeaverEnterprisePreferences.useSecurePreferences(), "the file wins over the node");

        Files.delete(metadata.resolve("workspace-info.properties"));
        // Without the file, the current node decides.
        current.putBoolean(KEY, true);
        assertTrue(DBeaverEnterprisePreferences.useSecurePreferences());

        current.remove(KEY);
        // With only the legacy node set, the value is moved into the current node and removed from
        // the legacy one.
        legacy.putBoolean(KEY, true);
        assertTrue(DBeaverEnterprisePreferences.useSecurePreferences());
        assertTrue(current.getBoolean(KEY, false));
        assertNull(legacy.get(KEY, null), "migrated out of the legacy node");
    }
}
