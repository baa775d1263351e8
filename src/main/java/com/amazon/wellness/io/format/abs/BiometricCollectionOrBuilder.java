package com.amazon.wellness.io.format.abs;

import com.google.protobuf.MessageOrBuilder;

/**
 * Read-only view of a BiometricCollection, whose eight collection fields all sit in one oneof
 * named "collection", so at most one of them is set at a time.
 */
public interface BiometricCollectionOrBuilder extends
        MessageOrBuilder {
    
    /**
     * <code>.HeartRateCollection heart_rate_collection = 1;</code>
     */
    boolean hasHeartRateCollection();
    /**
     * <code>.HeartRateCollection heart_rate_collection = 1;</code>
     */
    HeartRateCollection getHeartRateCollection();
    /**
     * <code>.HeartRateCollection heart_rate_collection = 1;</code>
     */
    HeartRateCollectionOrBuilder getHeartRateCollectionOrBuilder();
    
    /**
     * <code>.RRIntervalCollection rr_interval_collection = 2;</code>
     */
    boolean hasRrIntervalCollection();
    /**
     * <code>.RRIntervalCollection rr_interval_collection = 2;</code>
     */
    RRIntervalCollection getRrIntervalCollection();
    /**
     * <code>.RRIntervalCollection rr_interval_collection = 2;</code>
     */
    RRIntervalCollectionOrBuilder getRrIntervalCollectionOrBuilder();
    
    /**
     * <code>.BaldwinFactorCollection baldwin_factor_collection = 3;</code>
     */
    boolean hasBaldwinFactorCollection();
    /**
     * <code>.BaldwinFactorCollection baldwin_factor_collection = 3;</code>
     */
    BaldwinFactorCollection getBaldwinFactorCollection();
    /**
     * <code>.BaldwinFactorCollection baldwin_factor_collection = 3;</code>
     */
    BaldwinFactorCollectionOrBuilder getBaldwinFactorCollectionOrBuilder();
    
    /**
     * <code>.TemperatureCollection temperature_collection = 4;</code>
     */
    boolean hasTemperatureCollection();
    /**
     * <code>.TemperatureCollection temperature_collection = 4;</code>
     */
    TemperatureCollection getTemperatureCollection();
    /**
     * <code>.TemperatureCollection temperature_collection = 4;</code>
     */
    TemperatureCollectionOrBuilder getTemperatureCollectionOrBuilder();
    
    /**
     * <code>.DeviceStateCollection device_state_collection = 5;</code>
     */
    boolean hasDeviceStateCollection();
    /**
     * <code>.DeviceStateCollection device_state_collection = 5;</code>
     */
    DeviceStateCollection getDeviceStateCollection();
    /**
     * <code>.DeviceStateCollection device_state_collection = 5;</code>
     */
    DeviceStateCollectionOrBuilder getDeviceStateCollectionOrBuilder();
    
    /**
     * <code>.SpO2Collection spo2_collection = 6;</code>
     */
    boolean hasSpo2Collection();
    /**
     * <code>.SpO2Collection spo2_collection = 6;</code>
     */
    SpO2Collection getSpo2Collection();
    /**
     * <code>.SpO2Collection spo2_collection = 6;</code>
     */
    SpO2CollectionOrBuilder getSpo2CollectionOrBuilder();
    
    /**
     * <code>.RespiratoryRateCollection respiratory_rate_collection = 7;</code>
     */
    boolean hasRespiratoryRateCollection();
    /**
     * <code>.RespiratoryRateCollection respiratory_rate_collection = 7;</code>
     */
    RespiratoryRateCollection getRespiratoryRateCollection();
    /**
     * <code>.RespiratoryRateCollection respiratory_rate_collection = 7;</code>
     */
    RespiratoryRateCollectionOrBuilder getRespiratoryRateCollectionOrBuilder();
    
    /**
     * <code>.DistanceCollection distance_collection = 8;</code>
     */
    boolean hasDistanceCollection();
    /**
     * <code>.DistanceCollection distance_collection = 8;</code>
     */
    DistanceCollection getDistanceCollection();
    /**
     * <code>.DistanceCollection distance_collection = 8;</code>
     */
    DistanceCollectionOrBuilder getDistanceCollectionOrBuilder();
    
    /**
     * Tells which member of the oneof is set, or the not-set case when none is; setting another
     * member on a builder replaces the earlier one.
     */
    public BiometricCollection.CollectionCase getCollectionCase();
}
