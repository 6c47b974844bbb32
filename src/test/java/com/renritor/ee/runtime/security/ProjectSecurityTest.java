/*
 * Tests how a LocalProjectAdvanced gets its local secret key: from configured passwords in
 * headless mode, or from terminal input otherwise. It also covers when secure preferences are
 * used, the console UIServiceSecurity, password reset and the cap on data sources in early access
 * mode. Projects are built on IProject proxies over temporary folders. A project is secured by
 * turning on useProjectPassword and writing credentials-config.json, encrypted with AES-GCM under
 * a key derived from a password. Terminal input and output are swapped for the test's own streams,
 * and after each test the system properties and the preference that tests set are cleared.
 */
package com.renritor.ee.runtime.security;

import static org.junit.jupiter.api.Assertions.*;

import com.renritor.ee.runtime.HostFixture;
import com.renritor.ee.runtime.LocalProjectAdvanced;
import com.renritor.ee.runtime.core.DBeaverEnterprisePreferences;
import com.renritor.ee.runtime.core.EnterpriseProjectSecureStorage;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.lang.reflect.Proxy;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.function.Function;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.host.ExampleHost;
import org.jkiss.dbeaver.model.impl.app.DefaultValueEncryptor;
import org.jkiss.dbeaver.registry.BaseWorkspaceImpl;
import org.jkiss.dbeaver.registry.DataSourceDescriptor;
import org.jkiss.dbeaver.registry.DataSourceFolder;
import org.jkiss.dbeaver.registry.DataSourceRegistry;
import org.jkiss.dbeaver.registry.LocalProjectImpl;
import org.jkiss.dbeaver.runtime.DBWorkbench;
import org.jkiss.dbeaver.runtime.ui.UIServiceSecurity;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;
import org.junit.jupiter.api.io.TempDir;

class ProjectSecurityTest {

    private static final String PASSWORDS = LocalProjectAdvanced.VAR_PROJECT_PASSWORD;
    private static final String SECURE_PREFS = DBeaverEnterprisePreferences.SECURITY_USE_SECURE_PASSWORDS_STORAGE;
    /**
     * Expected key for pw1, compared with what projects return.
     */
    private static final SecretKey PW1 = DefaultValueEncryptor.makeSecretKeyFromPassword("pw1");

    @TempDir
    Path tmp;

    @BeforeAll
    static void startHost() throws Exception {
        HostFixture.start();
    }

    @AfterEach
    void clear() {
        // System properties are shared by the whole JVM, so each one a test may set is cleared
        // afterwards, along with the secure storage preference.
        Stream.of(ExampleHost.PROP_HEADLESS, ExampleHost.PROP_EAP, PASSWORDS).forEach(System::clearProperty);
        DBeaverEnterprisePreferences.getPreferences().remove(SECURE_PREFS);
    }

    /**
     * The proxy answers getName with the project name and every other method with the folder as an
     * Eclipse Path. A method declared to return another type would fail with ClassCastException.
     */
    private IProject iproject(String name) throws Exception {
        String dir = Files.createTempDirectory(tmp, name).toString();
        return (IProject) Proxy.newProxyInstance(IProject.class.getClassLoader(), new Class<?>[] {IProject.class},
            (o, m, a) -> m.getName().equals("getName") ? name : org.eclipse.core.runtime.Path.fromOSString(dir));
    }

    private LocalProjectAdvanced project(String name) throws Exception {
        return new LocalProjectAdvanced((BaseWorkspaceImpl) DBWorkbench.getPlatform().getWorkspace(), iproject(name), null);
    }

    /** A project with useProjectPassword on and, unless password is null, credentials encrypted with it. */
    private LocalProjectAdvanced secured(String name, String password) throws Exception {
        LocalProjectAdvanced project = project(name);
        project.setProjectProperty("useProjectPassword", true);
        if (password != null) {
            // The credentials are an empty JSON object encrypted with this password, so only the
            // matching key decrypts them.
            Files.write(project.getMetadataFolder(true).resolve("credentials-config.json"), encrypt(password));
        }
        return project;
    }

    /**
     * Layout: 12 random IV bytes, then the GCM ciphertext with its 128-bit tag. For the 2-byte
     * plaintext {} that is 12 + 2 + 16 = 30 bytes.
     */
    private static byte[] encrypt(String password) throws Exception {
        byte[] iv = new byte[12];
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, DefaultValueEncryptor.makeSecretKeyFromPassword(password), new GCMParameterSpec(128, iv));
        byte[] text = cipher.doFinal("{}".getBytes(StandardCharsets.UTF_8));
        return ByteBuffer.allocate(iv.length + text.length).put(iv).put(text).array();
    }

    /** Runs the action with the lines typed at a terminal (one line a read) and returns what it printed. */
    private static String typing(Executable action, String... lines) throws Throwable {
        Queue<byte[]> typed = new ArrayDeque<>();
        for (String line : lines) {
            typed.add((line + "\n").getBytes(StandardCharsets.UTF_8));
        }
        // Each bulk read hands out one whole queued line, or -1 when the queue is empty, so a
        // reader sees exactly one line per read. Single-byte reads throw, so a caller reading byte
        // by byte fails the test.
        InputStream terminal = new InputStream() {
            @Override
            public int read() {
                throw new UnsupportedOperationException();
            }

            @Override
            public int read(byte[] b, int off, int len) {
                byte[] line = typed.poll();
                if (line == null) {
                    return -1;
                }
                System.arraycopy(line, 0, b, off, line.length);
                return line.length;
            }
        };
        InputStream stdin = System.in;
        PrintStream stdout = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Both streams are swapped only for the action and restored in finally, even when it
        // fails.
        System.setIn(terminal);
        // Autoflush writes each prompt to the buffer as soon as it is printed.
        System.setOut(new PrintStream(out, true, StandardCharsets.UTF_8));
        try {
            action.execute();
        } finally {
            System.setIn(stdin);
            System.setOut(stdout);
        }
        return out.toString(StandardCharsets.UTF_8);
    }

    /**
     * Names of the folder's direct entries. The stream is closed because Files.list keeps the
     * directory open.
     */
    private static Set<String> files(Path folder) throws Exception {
        try (Stream<Path> files = Files.list(folder)) {
            return files.map(f -> f.getFileName().toString()).collect(Collectors.toSet());
        }
    }

    @Test
    void headlessKeyComesFromFirstApplicableConfiguredPassword() throws Exception {
        System.setProperty(ExampleHost.PROP_HEADLESS, "true");
        // The project and its secure storage wrapper must give the same result for each case.
        List<Function<LocalProjectAdvanced, SecretKey>> keyHolders = List.of(
            LocalProjectAdvanced::getLocalSecretKey, p -> new EnterpriseProjectSecureStorage(p).getLocalSecretKey());
        for (Function<LocalProjectAdvanced, SecretKey> key : keyHolders) {
            // Headless with no configured passwords gives null.
            assertNull(key.apply(secured("sales", "pw1")), "no configured passwords");
            System.setProperty(PASSWORDS, "@sales:pw1,pw2");
            // The @sales entry matches this project and comes first, so its key is returned.
            assertEquals(PW1, key.apply(secured("sales", "pw1")));
            System.setProperty(PASSWORDS, "pw2,@sales:pw1");
            // pw2 is not bound to a project and comes first. It does not decrypt the credentials,
            // and the later @sales entry is not tried.
            assertNull(key.apply(secured("sales", "pw1")), "the first applicable entry is wrong");
            // With no credentials file there is nothing to check, so the first applicable entry,
            // pw2, gives the key.
            assertEquals(DefaultValueEncryptor.makeSecretKeyFromPassword("pw2"), key.apply(secured("sales", null)), "no credentials");
            // Cleared so the second key holder also starts with no configured passwords.
            System.clearProperty(PASSWORDS);
        }
    }

    @Test
    void interactiveKeyIsAskedUntilRightOrEmpty() throws Throwable {
        LocalProjectAdvanced project = secured("sales", "pw1");
        // Not headless: the wrong answer bad brings a second prompt, and pw1 is accepted, so the
        // prompt is printed twice.
        String out = typing(() -> assertEquals(PW1, project.getLocalSecretKey()), "bad", "pw1");
        assertEquals("Project 'sales' password: Project 'sales' password: ", out);
        // Both lines arrive in one read, and the key is still expected after the wrong first line.
        typing(() -> assertEquals(PW1, secured("piped", "pw1").getLocalSecretKey(), "both lines piped at once"), "bad\npw1");

        // After an empty project password is set, the project asks again, and an empty typed
        // answer must give null rather than another prompt.
        project.setProjectPassword("");
        typing(() -> assertNull(project.getLocalSecretKey(), "cache cleared, empty answer"), "");
        // The storage wrapper asks at the terminal in the same way.
        typing(() -> assertEquals(PW1, new EnterpriseProjectSecureStorage(project).getLocalSecretKey()), "bad", "pw1");
    }

    @Test
    void secretStorageOnlyWithoutProjectPasswordAndWithSecurePreferences() throws Exception {
        // Without useProjectPassword, secret storage is used only while the secure storage
        // preference is true.
        LocalProjectAdvanced project = project("plain");
        EnterpriseProjectSecureStorage storage = new EnterpriseProjectSecureStorage(project);
        assertFalse(project.isUseSecretStorage());
        assertFalse(storage.useSecurePreferences());
        DBeaverEnterprisePreferences.getPreferences().putBoolean(SECURE_PREFS, true);
        assertTrue(project.isUseSecretStorage());
        assertTrue(storage.useSecurePreferences());

        DBeaverEnterprisePreferences.getPreferences().remove(SECURE_PREFS);
        // The preference is set only on the legacy instance node. Reading it through the storage
        // is expected to move it to the current node.
        IEclipsePreferences legacy = InstanceScope.INSTANCE.getNode("com.renritor.ee.runtime.core");
        legacy.putBoolean(SECURE_PREFS, true);
        assertTrue(storage.useSecurePreferences(), "the application's secure storage reads the legacy node");
        assertTrue(DBeaverEnterprisePreferences.getPreferences().getBoolean(SECURE_PREFS, false), "moved to the current node");
        assertNull(legacy.get(SECURE_PREFS, null));

        // Turning on the project password turns secret storage off even though the preference is
        // now true.
        project.setProjectProperty("useProjectPassword", true);
        assertFalse(project.isUseSecretStorage());
        assertFalse(storage.useSecurePreferences());
    }

    @Test
    void consoleServiceValidatesProjectPasswords() throws Throwable {
        UIServiceSecurity service = DBWorkbench.getService(UIServiceSecurity.class);
        // The registered service is expected to be the console implementation.
        assertInstanceOf(ConsoleServiceSecurityImpl.class, service);
        LocalProjectAdvanced project = secured("sales", "pw1");
        // A wrong password is rejected, and the printed text is matched exactly.
        String out = typing(() -> assertFalse(service.validatePassword(project, "Check", null, false)), "bad");
        assertEquals("Check: Check\nIncorrect password\n", out);
        typing(() -> assertTrue(service.validatePassword(project, "Check", null, false)), "pw1");
        // An advanced project without a project password is accepted, while a plain
        // LocalProjectImpl is rejected.
        assertTrue(service.validatePassword(project("open"), "Check", null, false));
        LocalProjectImpl plain = new LocalProjectImpl((BaseWorkspaceImpl) DBWorkbench.getPlatform().getWorkspace(), iproject("plain"), null);
        assertFalse(service.validatePassword(plain, "Check", null, false));
        assertNull(service.askForPasswordChange("Change", "pw1"));

        List<String> logged = new ArrayList<>();
        // Captures messages logged under the service class's name.
        Handler handler = new Handler() {
            public void publish(LogRecord r) { logged.add(r.getMessage()); }
            public void flush() { }
            public void close() { }
        };
        Logger logger = Logger.getLogger(ConsoleServiceSecurityImpl.class.getName());
        logger.addHandler(handler);
        try {
            typing(() -> {
                System.setProperty(ExampleHost.PROP_HEADLESS, "true");
                // Headless: null is returned and a warning logged. The typed line must stay unread
                // so the interactive call that follows gets pw1.
                assertNull(service.askForPassword("Headless", null, null, false));
                System.clearProperty(ExampleHost.PROP_HEADLESS);
                assertEquals("pw1", service.askForPassword("Again", null, null, false), "input left unread");
            }, "pw1");
        } finally {
            logger.removeHandler(handler);
        }
        assertEquals(List.of("Headless\nWARNING: User password requested in headless mode. Passing null value."), logged);
    }

    @Test
    void resetProjectPasswordDeletesCredentialsAndSecuredConfigurations() throws Exception {
        UIServiceSecurity service = DBWorkbench.getService(UIServiceSecurity.class);
        LocalProjectAdvanced project = secured("sales", "pw1");
        Path metadata = project.getMetadataFolder(false);
        // Extra configuration and credentials files. After the reset only the two data source
        // files and project-settings.json may remain, so both credentials files must be deleted.
        for (String file : List.of("data-sources.json", "data-sources-2.json", "credentials-config-2.json")) {
            Files.writeString(metadata.resolve(file), "{}");
        }
        System.setProperty(ExampleHost.PROP_HEADLESS, "true");
        System.setProperty(PASSWORDS, "pw1");
        // The key is cached before the reset, so the null below shows the reset cleared it.
        assertEquals(PW1, project.getLocalSecretKey());
        service.resetProjectPassword(project);
        assertEquals(Set.of("data-sources.json", "data-sources-2.json", "project-settings.json"), files(metadata));
        assertFalse(project.isProjectPasswordUsed());
        project.setProjectProperty("useProjectPassword", true);
        System.clearProperty(PASSWORDS);
        assertNull(project.getLocalSecretKey(), "cached key cleared");

        // Older project: configuration and credentials in the project folder
        LocalProjectAdvanced old = secured("old", null);
        // This project is marked secure and keeps its configuration and credentials in the project
        // folder itself. The reset must delete both, leaving only .dbeaver.
        old.setProjectProperty(LocalProjectAdvanced.PROP_SECURE_PROJECT, true);
        Files.writeString(old.getAbsolutePath().resolve("data-sources.json"), "{}");
        Files.write(old.getAbsolutePath().resolve("credentials-config.json"), encrypt("pw1"));
        service.resetProjectPassword(old);
        assertEquals(Set.of(".dbeaver"), files(old.getAbsolutePath()));
        assertFalse(old.isProjectPasswordUsed());
        assertFalse(old.isEncryptedProject());
    }

    @Test
    void earlyAccessCapsDataSourcesAtFivePerProject() throws Exception {
        // Eight connections: c0 to c3 go to data-sources.json and c4 to c7 to data-sources-2.json,
        // each with the folder at its index, or no folder for null.
        String[] folders = {"prod/eu", "prod/eu", "ops/db", null, "dev", "dev/old", "test/x", null};
        Map<String, StringBuilder> files = Map.of("data-sources.json", new StringBuilder(), "data-sources-2.json", new StringBuilder());
        for (int i = 0; i < folders.length; i++) {
            StringBuilder json = files.get(i < 4 ? "data-sources.json" : "data-sources-2.json");
            // Each entry either opens the array or adds a comma. The closing ]} is added when the
            // file is written.
            json.append(json.isEmpty() ? "{\"connections\": [" : ",").append("{\"id\": \"c").append(i).append('"')
                .append(folders[i] == null ? "" : ", \"folder\": \"" + folders[i] + "\"").append('}');
        }
        Function<LocalProjectAdvanced, DataSourceRegistry> registry = p -> (DataSourceRegistry) p.getDataSourceRegistry();
        LocalProjectAdvanced capped = project("eap");
        LocalProjectAdvanced free = project("free");
        for (LocalProjectAdvanced p : List.of(capped, free)) {
            for (Map.Entry<String, StringBuilder> file : files.entrySet()) {
                Files.writeString(p.getMetadataFolder(true).resolve(file.getKey()), file.getValue() + "]}");
            }
        }

        System.setProperty(ExampleHost.PROP_EAP, "true");
        DataSourceRegistry eap = registry.apply(capped);
        // With EAP on, only the first five load, in file order. Their folders are prod/eu twice,
        // ops/db and dev, plus the parents prod and ops, so dev/old and test/x never appear.
        assertEquals(List.of("c0", "c1", "c2", "c3", "c4"),
            eap.getDataSources().stream().map(d -> ((DataSourceDescriptor) d).getId()).toList());
        assertEquals(Set.of("prod", "prod/eu", "ops", "ops/db", "dev"),
            eap.getAllFolders().stream().map(f -> ((DataSourceFolder) f).getFolderPath()).collect(Collectors.toSet()));
        // A sixth data source is refused, and the count stays at five.
        DBException e = assertThrows(DBException.class, () -> eap.addDataSource(new DataSourceDescriptor("c8", "c8", null)));
        assertEquals("EAP: The number of data sources has reached the limit of 5", e.getMessage());
        assertEquals(5, eap.getDataSources().size());

        System.clearProperty(ExampleHost.PROP_EAP);
        DataSourceRegistry open = registry.apply(free);
        // Without EAP, all eight load and a ninth can be added. The folders prod, prod/eu, ops,
        // ops/db, dev, dev/old, test and test/x make eight.
        open.addDataSource(new DataSourceDescriptor("c8", "c8", null));
        assertEquals(9, open.getDataSources().size());
        assertEquals(8, open.getAllFolders().size());
    }
}
