/* Stand-in for the host application's API: only what the plug-in calls, written from its callers. */
package org.jkiss.lm;

import java.util.Date;

public class LMProduct {

    private final String id;
    private final String family;
    private final String name;
    private final String description;
    private final String version;
    private final LMProductType type;
    private final Date releaseDate;
    private final String[] umbrellaProducts;

    public LMProduct(String id, String family, String name, String description, String version, LMProductType type, Date releaseDate, String[] umbrellaProducts) {
        this.id = id;
        this.family = family;
        this.name = name;
        this.description = description;
        this.version = version;
        this.type = type;
        this.releaseDate = releaseDate;
        this.umbrellaProducts = umbrellaProducts;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getVersion() {
        return version;
    }

    public LMProductType getType() {
        return type;
    }
}
