/*
 * Holds a device snapshot whose fields are serialized under the JSON names given in their
 * annotations. The constructor copies the identity, display, battery, network, simulator and
 * timezone values from a DeviceInfoBuilder and sets the rest to null, zero or false. After
 * construction only the three memory setters change anything. Storage sizes, usable memory, boot
 * time, arch, family and screen resolution therefore keep their defaults in any instance built
 * here.
 */
package ir.tapsell.plus;

public final class DeviceInfo {
    @JsonName("arch")
    private String arch;
    @JsonName("battery_level")
    private float batteryLevel;
    @JsonName("boot_time")
    private String bootTime;
    @JsonName("brand")
    private String brand;
    @JsonName("charging")
    private boolean charging;
    @JsonName("external_free_storage")
    private long externalFreeStorage;
    @JsonName("external_storage_size")
    private long externalStorageSize;
    @JsonName("family")
    private String family;
    @JsonName("free_memory")
    private long freeMemory;
    @JsonName("free_storage")
    private long freeStorage;
    @JsonName("low_memory")
    private boolean lowMemory;
    @JsonName("manufacturer")
    private String manufacturer;
    @JsonName("memory_size")
    private long memorySize;
    @JsonName("model")
    private String model;
    @JsonName("model_id")
    private String modelId;
    @JsonName("name")
    private String name;
    @JsonName("online")
    private boolean online;
    @JsonName("orientation")
    private String orientation;
    @JsonName("screen_density")
    private float screenDensity;
    @JsonName("screen_dpi")
    private int screenDpi;
    @JsonName("screen_resolution")
    private String screenResolution;
    @JsonName("simulator")
    private boolean simulator;
    @JsonName("storage_size")
    private long storageSize;
    @JsonName("timezone")
    private String timezone;
    @JsonName("usable_memory")
    private long usableMemory;

    public DeviceInfo(DeviceInfoBuilder builder) {
        this.name = builder.name;
        // Family, arch and screen resolution are set to null here and are not read from the
        // builder.
        this.family = null;
        this.model = builder.model;
        this.modelId = builder.modelId;
        this.arch = null;
        this.batteryLevel = builder.batteryLevel;
        this.orientation = builder.orientation;
        this.manufacturer = builder.manufacturer;
        this.brand = builder.brand;
        this.screenResolution = null;
        this.screenDensity = builder.screenDensity;
        this.screenDpi = builder.screenDpi;
        this.online = builder.online;
        this.charging = builder.charging;
        // lowMemory, memorySize and freeMemory start at false and 0. A snapshot serialized before
        // the setters run reports those zero values.
        this.lowMemory = false;
        this.simulator = builder.simulator;
        // The storage and usable-memory fields have no setter in this class, so they stay 0.
        this.memorySize = 0L;
        this.freeMemory = 0L;
        this.usableMemory = 0L;
        this.storageSize = 0L;
        this.freeStorage = 0L;
        this.externalStorageSize = 0L;
        this.externalFreeStorage = 0L;
        this.bootTime = null;
        this.timezone = builder.timezone;
    }

    /**
     * The value is stored as given, with no unit conversion or range check.
     */
    public final void setFreeMemory(long freeMemory) {
        this.freeMemory = freeMemory;
    }

    public final void setLowMemory(boolean lowMemory) {
        this.lowMemory = lowMemory;
    }

    public final void setMemorySize(long memorySize) {
        this.memorySize = memorySize;
    }
}
