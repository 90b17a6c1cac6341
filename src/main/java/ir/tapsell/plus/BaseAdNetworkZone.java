/*
 * Base for zone-bound types: stores an ad network zone id fixed at construction and exposes it
 * read-only.
 */
package ir.tapsell.plus;

public abstract class BaseAdNetworkZone {
    private final String adNetworkZoneId;

    public BaseAdNetworkZone(String adNetworkZoneId) {
        this.adNetworkZoneId = adNetworkZoneId;
    }

    public String getAdNetworkZoneId() {
        return adNetworkZoneId;
    }
}
