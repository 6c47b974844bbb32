/* Stand-in for the host application's API: only what the plug-in calls, written from its callers. */
package org.jkiss.dbeaver.model.impl.app;

import org.osgi.framework.Bundle;

/**
 * The host's application: its licence product and the bundle that contributes it.
 */
public class ApplicationDescriptor {

    private final Bundle contributorBundle;
    private final String name;
    private final String description;
    private final String licenseProductId;
    private final String productFamily;
    private final boolean serverApplication;
    private final String[] umbrellaProductIds;

    public ApplicationDescriptor(Bundle contributorBundle, String name, String description, String licenseProductId, String productFamily, boolean serverApplication, String[] umbrellaProductIds) {
        this.contributorBundle = contributorBundle;
        this.name = name;
        this.description = description;
        this.licenseProductId = licenseProductId;
        this.productFamily = productFamily;
        this.serverApplication = serverApplication;
        this.umbrellaProductIds = umbrellaProductIds;
    }

    public Bundle getContributorBundle() {
        return contributorBundle;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getLicenseProductId() {
        return licenseProductId;
    }

    public String getProductFamily() {
        return productFamily;
    }

    public boolean isServerApplication() {
        return serverApplication;
    }

    public String[] getUmbrellaProductIds() {
        return umbrellaProductIds;
    }
}
