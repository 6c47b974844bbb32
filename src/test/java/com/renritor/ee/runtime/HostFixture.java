package com.renritor.ee.runtime;

import java.nio.file.Files;
import java.nio.file.Path;

import org.jkiss.dbeaver.host.ExampleHost;
import org.jkiss.dbeaver.utils.GeneralUtils;

/**
 * Starts the example host once for all tests, in a workspace of its own.
 */
public final class HostFixture {

    /**
     * Returns the workspace's metadata folder.
     */
    public static synchronized Path start() throws Exception {
        if (System.getProperty(ExampleHost.PROP_WORKSPACE) == null) {
            System.setProperty(ExampleHost.PROP_WORKSPACE, Files.createTempDirectory("workspace").toString());
        }
        ExampleHost.start();
        return GeneralUtils.getMetadataFolder();
    }
}
