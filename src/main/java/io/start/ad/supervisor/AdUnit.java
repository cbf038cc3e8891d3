/*
 * Pairs the key that AdManager uses to pick the network with the unit's own id.
 */
package io.start.ad.supervisor;

public class AdUnit {

    private final String network;
    private final String id;

    public AdUnit(String network, String id) {
        this.network = network;
        this.id = id;
    }

    public String getNetwork() {
        return network;
    }

    public String getId() {
        return id;
    }
}
