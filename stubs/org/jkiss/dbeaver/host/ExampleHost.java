/* Example host, a stand-in for the host application: its part of starting this plug-in, and no more. */
package org.jkiss.dbeaver.host;

import com.renritor.ee.runtime.auth.CredentialsCallback;
import com.renritor.ee.runtime.auth.IdentityProviderRegistry;
import com.renritor.ee.runtime.core.EnterpriseSecureStorage;
import com.renritor.model.DBPApplicationEAP;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.Security;
import java.util.HashMap;
import java.util.Map;
import java.util.ServiceLoader;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.TextOutputCallback;
import javax.security.auth.callback.UnsupportedCallbackException;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.eclipse.core.internal.runtime.InternalPlatform;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.RegistryFactory;
import org.eclipse.core.runtime.spi.RegistryContributor;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.app.DBPApplication;
import org.jkiss.dbeaver.model.app.DBPPlatform;
import org.jkiss.dbeaver.model.app.DBPWorkspace;
import org.jkiss.dbeaver.model.auth.SMSession;
import org.jkiss.dbeaver.model.impl.app.ApplicationDescriptor;
import org.jkiss.dbeaver.model.impl.app.ApplicationRegistry;
import org.jkiss.dbeaver.model.impl.app.DefaultSecureStorage;
import org.jkiss.dbeaver.registry.BaseWorkspaceImpl;
import org.jkiss.dbeaver.runtime.DBWorkbench;
import org.osgi.framework.Bundle;
import org.osgi.framework.Constants;
import org.osgi.framework.launch.Framework;
import org.osgi.framework.launch.FrameworkFactory;

/**
 * Starts the plug-in in embedded Equinox and logs in through its identity providers.
 * Settings (system properties): host.workspace (the workspace folder, default
 * ~/.renritor-ee/workspace), host.headless and host.eap (default false), host.plugin (the plug-in's
 * built folder, default target/classes).
 */
public class ExampleHost {

    public static final String PROP_WORKSPACE = "host.workspace";
    public static final String PROP_HEADLESS = "host.headless";
    public static final String PROP_EAP = "host.eap";
    public static final String PROP_PLUGIN = "host.plugin";

    /** The host's own extension points */
    private static final String HOST_PLUGIN_XML =
        "<?xml version=\"1.0\" encoding=\"UTF-8\"?><?eclipse version=\"3.2\"?><plugin>" +
        "<extension-point id=\"" + DBWorkbench.SERVICES_EXTENSION_ID + "\" name=\"Services\"/>" +
        "<extension-point id=\"org.eclipse.core.expressions.propertyTesters\" name=\"Property testers\"/>" +
        "</plugin>";

    private static Framework framework;
    private static Bundle bundle;

    /**
     * The host's application: its flags are read from the settings on each call; its secure storage
     * is the plug-in's.
     */
    static class Application implements DBPApplicationEAP {
        private final DefaultSecureStorage secureStorage = new EnterpriseSecureStorage();

        @Override
        public boolean isHeadlessMode() {
            return Boolean.getBoolean(PROP_HEADLESS);
        }

        @Override
        public boolean isEarlyAccessProgramActive() {
            return Boolean.getBoolean(PROP_EAP);
        }

        @Override
        public DefaultSecureStorage getSecureStorage() {
            return secureStorage;
        }
    }

    record Platform(DBPApplication getApplication, DBPWorkspace getWorkspace) implements DBPPlatform {
    }

    /**
     * Starts the plug-in once per process and returns its bundle.
     */
    public static synchronized Bundle start() throws Exception {
        if (bundle != null) {
            return bundle;
        }
        Security.addProvider(new BouncyCastleProvider());

        Path workspaceFolder = Path.of(System.getProperty(PROP_WORKSPACE, System.getProperty("user.home") + "/.renritor-ee/workspace"));
        BaseWorkspaceImpl workspace = new BaseWorkspaceImpl(workspaceFolder.toAbsolutePath());
        Files.createDirectories(workspace.getMetadataFolder());
        DBWorkbench.setPlatform(new Platform(new Application(), workspace));

        Path pluginFolder = Path.of(System.getProperty(PROP_PLUGIN, "target/classes")).toAbsolutePath();
        Object token = new Object();
        IExtensionRegistry registry = RegistryFactory.createRegistry(null, token, null);
        addContribution(registry, token, "org.jkiss.dbeaver.core", new ByteArrayInputStream(HOST_PLUGIN_XML.getBytes(StandardCharsets.UTF_8)));
        try (InputStream pluginXml = Files.newInputStream(pluginFolder.resolve("plugin.xml"))) {
            addContribution(registry, token, "com.renritor.ee.runtime", pluginXml);
        }
        RegistryFactory.setDefaultRegistryProvider(() -> registry);

        Map<String, String> config = new HashMap<>();
        config.put(Constants.FRAMEWORK_BOOTDELEGATION, "*");
        config.put(Constants.FRAMEWORK_BUNDLE_PARENT, Constants.FRAMEWORK_BUNDLE_PARENT_FRAMEWORK);
        config.put(Constants.FRAMEWORK_STORAGE, Files.createTempDirectory("host-osgi").toString());
        config.put(Constants.FRAMEWORK_STORAGE_CLEAN, Constants.FRAMEWORK_STORAGE_CLEAN_ONFIRSTINIT);
        framework = ServiceLoader.load(FrameworkFactory.class).iterator().next().newFramework(config);
        framework.start();
        Bundle plugin = framework.getBundleContext().installBundle("reference:" + pluginFolder.toUri());
        plugin.start();
        InternalPlatform.getDefault().start(plugin.getBundleContext());
        ApplicationRegistry.getInstance().setApplication(new ApplicationDescriptor(
            plugin, "Example host", "Example host of the runtime plug-in", "renritor-ee", "renritor", false, new String[0]));
        bundle = plugin;
        return bundle;
    }

    private static void addContribution(IExtensionRegistry registry, Object token, String contributor, InputStream xml) {
        registry.addContribution(xml, new RegistryContributor(contributor, contributor, null, null), false, contributor, null, token);
    }

    public static synchronized void stop() throws Exception {
        if (framework != null) {
            InternalPlatform.getDefault().stop(bundle.getBundleContext());
            framework.stop();
            framework.waitForStop(10000);
            framework = null;
            bundle = null;
        }
    }

    /**
     * Console login: fills credentials from two lines of input and prints the messages it gets.
     */
    public static class ConsoleCallbackHandler implements CallbackHandler {
        private final BufferedReader reader;

        public ConsoleCallbackHandler(InputStream input) {
            this.reader = new BufferedReader(new InputStreamReader(input, StandardCharsets.UTF_8));
        }

        @Override
        public void handle(Callback[] callbacks) throws IOException, UnsupportedCallbackException {
            for (Callback callback : callbacks) {
                if (callback instanceof CredentialsCallback credentials) {
                    credentials.setUsername(readLine("User: "));
                    credentials.setPassword(readLine("Password: "));
                } else if (callback instanceof TextOutputCallback output) {
                    System.out.println(output.getMessage());
                } else {
                    throw new UnsupportedCallbackException(callback);
                }
            }
        }

        private String readLine(String prompt) throws IOException {
            System.out.print(prompt);
            System.out.flush();
            String line = reader.readLine();
            return line == null ? "" : line;
        }
    }

    public static SMSession login(CallbackHandler handler) throws DBException {
        return IdentityProviderRegistry.getInstance().getGlobalIdentityProvider().acquireApplicationSession(
            () -> false, "Login", null, DBWorkbench.getPlatform().getWorkspace(), handler);
    }

    public static void main(String[] args) throws Exception {
        start();
        int exitCode = 0;
        try {
            SMSession session = login(new ConsoleCallbackHandler(System.in));
            System.out.println(session == null ? "Login cancelled" : "Logged in: " + session);
        } catch (DBException e) {
            System.err.println("Login failed: " + e.getMessage());
            exitCode = 1;
        } finally {
            stop();
        }
        System.exit(exitCode);
    }
}
