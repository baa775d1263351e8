/*
 * Builds the protobuf file descriptor for biometric_collection.proto once, during class
 * initialization, and exposes it with one message descriptor and one reflection accessor table for
 * each of the nine message types it declares. The static block first parses the serialized
 * descriptor data, linking it against Biometric's descriptor. The assigner callback then stores
 * the result in the private descriptor field, and only after that are message types looked up by
 * index and paired with their field-name lists. Every descriptor and table field is final and set
 * exactly once in that block, and registerAllExtensions registers nothing.
 */
package com.amazon.wellness.io.format.abs;

import com.google.protobuf.Descriptors;
import com.google.protobuf.ExtensionRegistry;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageV3;

/**
 * File descriptor and message accessor tables for biometric_collection.proto.
 */
public final class BiometricCollectionOuterClass {
    /**
     * Private so the holder is never instantiated; every member is static.
     */
    private BiometricCollectionOuterClass() {
    }
    
    /**
     * No extensions are declared, so the body is empty and a caller's registry is left unchanged.
     */
    public static void registerAllExtensions(
            ExtensionRegistryLite registry) {
    }
    
    public static void registerAllExtensions(
            ExtensionRegistry registry) {
        // The cast selects the ExtensionRegistryLite overload; without it the call would resolve
        // to this same method and recurse until the stack overflows.
        registerAllExtensions(
                (ExtensionRegistryLite) registry);
    }
    
    /**
     * Not final because it is assigned inside the assigner callback rather than directly in the
     * static block; it holds the parsed descriptor once that block has run.
     */
    private static Descriptors.FileDescriptor descriptor;
    
    public static Descriptors.FileDescriptor
    getDescriptor() {
        // The static block below calls this for its index lookups, so it relies on the assigner
        // having already stored the descriptor.
        return BiometricCollectionOuterClass.descriptor;
    }
    
    /**
     * Each descriptor and accessor-table pair below is set once in the static block: the
     * descriptor is looked up by position, and the table is built from it.
     */
    static final Descriptors.Descriptor
            internal_static_BiometricCollection_descriptor;
    static final
    GeneratedMessageV3.FieldAccessorTable
            internal_static_BiometricCollection_fieldAccessorTable;
    static final Descriptors.Descriptor
            internal_static_HeartRateCollection_descriptor;
    static final
    GeneratedMessageV3.FieldAccessorTable
            internal_static_HeartRateCollection_fieldAccessorTable;
    static final Descriptors.Descriptor
            internal_static_RRIntervalCollection_descriptor;
    static final
    GeneratedMessageV3.FieldAccessorTable
            internal_static_RRIntervalCollection_fieldAccessorTable;
    static final Descriptors.Descriptor
            internal_static_BaldwinFactorCollection_descriptor;
    static final
    GeneratedMessageV3.FieldAccessorTable
            internal_static_BaldwinFactorCollection_fieldAccessorTable;
    static final Descriptors.Descriptor
            internal_static_TemperatureCollection_descriptor;
    static final
    GeneratedMessageV3.FieldAccessorTable
            internal_static_TemperatureCollection_fieldAccessorTable;
    static final Descriptors.Descriptor
            internal_static_SpO2Collection_descriptor;
    static final
    GeneratedMessageV3.FieldAccessorTable
            internal_static_SpO2Collection_fieldAccessorTable;
    static final Descriptors.Descriptor
            internal_static_RespiratoryRateCollection_descriptor;
    static final
    GeneratedMessageV3.FieldAccessorTable
            internal_static_RespiratoryRateCollection_fieldAccessorTable;
    static final Descriptors.Descriptor
            internal_static_DistanceCollection_descriptor;
    static final
    GeneratedMessageV3.FieldAccessorTable
            internal_static_DistanceCollection_fieldAccessorTable;
    static final Descriptors.Descriptor
            internal_static_DeviceStateCollection_descriptor;
    static final
    GeneratedMessageV3.FieldAccessorTable
            internal_static_DeviceStateCollection_fieldAccessorTable;
    
    static {
        // Serialized file descriptor split across Java string literals; it is parsed as a whole,
        // so any edit must keep it a valid encoding whose message order and field names agree with
        // the index lookups and name lists below.
        String[] descriptorData = {
                "\n\032biometric_collection.proto\032\017biometric" +
                        ".proto\"\352\003\n\023BiometricCollection\0225\n\025heart_r" +
                        "ate_collection\030\001 \001(\0132\024.HeartRateCollecti" +
                        "onH\000\0227\n\026rr_interval_collection\030\002 \001(\0132\025.RR" +
                        "IntervalCollectionH\000\022=\n\031baldwin_factor_c" +
                        "ollection\030\003 \001(\0132\030.BaldwinFactorCollection" +
                        "H\000\0228\n\026temperature_collection\030\004 \001(\0132\026.Temp" +
                        "eratureCollectionH\000\0229\n\027device_state_colle" +
                        "ction\030\005 \001(\0132\026.DeviceStateCollectionH\000\022*\n\017" +
                        "spo2_collection\030\006 \001(\0132\017.SpO2CollectionH\000" +
                        "\022A\n\033respiratory_rate_collection\030\007 \001(\0132\032.R" +
                        "espiratoryRateCollectionH\000\0222\n\023distance_c" +
                        "ollection\030\010 \001(\0132\023.DistanceCollectionH\000B\014\n" +
                        "\ncollection\"a\n\023HeartRateCollection\022\023\n\013he" +
                        "art_rates\030\001 \003(\r\022\034\n\024heart_rate_offset_ms\030" +
                        "\002 \003(\r\022\027\n\017max_heart_rates\030\003 \003(\r\"K\n\024RRInte" +
                        "rvalCollection\022\024\n\014rr_intervals\030\001 \003(\r\022\035\n\025" +
                        "rr_interval_offset_ms\030\002 \003(\r\"T\n\027BaldwinFa" +
                        "ctorCollection\022\027\n\017baldwin_factors\030\001 \003(\002\022" +
                        " \n\030baldwin_factor_offset_ms\030\002 \003(\005\"\214\001\n\025Te" +
                        "mperatureCollection\022\031\n\021skin_temperatures" +
                        "\030\001 \003(\r\022\034\n\024ambient_temperatures\030\002 \003(\r\022\033\n\023d" +
                        "evice_temperatures\030\003 \003(\r\022\035\n\025temperature_" +
                        "offset_ms\030\004 \003(\r\"\202\001\n\016SpO2Collection\022\022\n\nmea" +
                        "n_spo2s\030\001 \003(\r\022\021\n\tmin_spo2s\030\002 \003(\r\022\030\n\020mean_" +
                        "confidences\030\003 \003(\r\022\027\n\017min_confidences\030\004 \003" +
                        "(\r\022\026\n\016spo2_offset_ms\030\005 \003(\r\"y\n\031Respiratory" +
                        "RateCollection\022\036\n\026mean_respiratory_rates" +
                        "\030\001 \003(\002\022\030\n\020mean_confidences\030\002 \003(\r\022\"\n\032resp" +
                        "iratory_rate_offset_ms\030\003 \003(\r\"|\n\022DistanceC" +
                        "ollection\022\035\n\025distances_millimeters\030\001 \003(\r\022" +
                        "+\n\020distance_sources\030\002 \003(\0162\021.PositionSour" +
                        "ceV1\022\032\n\022distance_offset_ms\030\003 \003(\r\"N\n\025Devic" +
                        "eStateCollection\022\025\n\rdevice_states\030\001 \003(\r\022" +
                        "\036\n\026device_state_offset_ms\030\002 \003(\r*R\n\nWristS" +
                        "tate\022\020\n\014WS_OFF_WRIST\020\000\022\017\n\013WS_ON_WRIST\020\001\022" +
                        "\021\n\rWS_PROX_CHECK\020\002\022\016\n\nWS_UNKNOWN\020\003*Q\n\020Wea" +
                        "rQualityIndex\022\013\n\007WQI_BAD\020\000\022\f\n\010WQI_GOOD\020\001\022" +
                        "\021\n\rWQI_UNCERTAIN\020\002\022\017\n\013WQI_UNKNOWN\020\003B.\n!c" +
                        "om.amazon.wellness.io.format.absP\001\240\001\001\242\002\003" +
                        "ABSb\006proto3"
        };
        // The assigner is how internalBuildGeneratedFileFrom hands back the built descriptor;
        // returning null means there is no extension registry to fill, consistent with
        // registerAllExtensions doing nothing.
        Descriptors.FileDescriptor.InternalDescriptorAssigner assigner =
                new Descriptors.FileDescriptor.InternalDescriptorAssigner() {
                    public ExtensionRegistry assignDescriptors(
                            Descriptors.FileDescriptor root) {
                        descriptor = root;
                        return null;
                    }
                };
        // Parses the data and resolves its imported types against Biometric's descriptor, which is
        // built first when the array is formed; the assigner runs during this call, so
        // getDescriptor() is non-null from the next statement on.
        Descriptors.FileDescriptor.internalBuildGeneratedFileFrom(descriptorData,
                new Descriptors.FileDescriptor[]{
                        Biometric.getDescriptor(),
                }, assigner);
        // Index 0 is the first message type in declaration order within the serialized data; every
        // later index must match that order, or a table would be built against the wrong message.
        internal_static_BiometricCollection_descriptor =
                getDescriptor().getMessageTypes().get(0);
        // Names are camel-case field names in field order, HeartRateCollection for field 1 through
        // DistanceCollection for field 8, followed by Collection, the oneof whose active member
        // getCollectionCase reports; for example, DeviceStateCollection sits fifth because it is
        // field 5.
        internal_static_BiometricCollection_fieldAccessorTable = new
                GeneratedMessageV3.FieldAccessorTable(
                internal_static_BiometricCollection_descriptor,
                new String[]{"HeartRateCollection", "RrIntervalCollection", "BaldwinFactorCollection", "TemperatureCollection", "DeviceStateCollection", "Spo2Collection", "RespiratoryRateCollection", "DistanceCollection", "Collection",});
        internal_static_HeartRateCollection_descriptor =
                getDescriptor().getMessageTypes().get(1);
        // Three names for this message's three fields, in the same order as the fields in the
        // descriptor; a list shorter or longer than the field count would misalign names and
        // fields.
        internal_static_HeartRateCollection_fieldAccessorTable = new
                GeneratedMessageV3.FieldAccessorTable(
                internal_static_HeartRateCollection_descriptor,
                new String[]{"HeartRates", "HeartRateOffsetMs", "MaxHeartRates",});
        // Index 2 in the descriptor's message order.
        internal_static_RRIntervalCollection_descriptor =
                getDescriptor().getMessageTypes().get(2);
        internal_static_RRIntervalCollection_fieldAccessorTable = new
                GeneratedMessageV3.FieldAccessorTable(
                internal_static_RRIntervalCollection_descriptor,
                new String[]{"RrIntervals", "RrIntervalOffsetMs",});
        // Index 3 in the descriptor's message order.
        internal_static_BaldwinFactorCollection_descriptor =
                getDescriptor().getMessageTypes().get(3);
        // Reflection matches each name against accessors such as getBaldwinFactorsList,
        // getBaldwinFactorsCount and getBaldwinFactors(int) from BaldwinFactorCollectionOrBuilder,
        // so renaming those methods without changing the name here breaks reflective access to the
        // field.
        internal_static_BaldwinFactorCollection_fieldAccessorTable = new
                GeneratedMessageV3.FieldAccessorTable(
                internal_static_BaldwinFactorCollection_descriptor,
                new String[]{"BaldwinFactors", "BaldwinFactorOffsetMs",});
        internal_static_TemperatureCollection_descriptor =
                getDescriptor().getMessageTypes().get(4);
        // Four fields, the last being the offset list; order follows the descriptor, not
        // alphabetical order.
        internal_static_TemperatureCollection_fieldAccessorTable = new
                GeneratedMessageV3.FieldAccessorTable(
                internal_static_TemperatureCollection_descriptor,
                new String[]{"SkinTemperatures", "AmbientTemperatures", "DeviceTemperatures", "TemperatureOffsetMs",});
        internal_static_SpO2Collection_descriptor =
                getDescriptor().getMessageTypes().get(5);
        // Five names; MeanConfidences also appears in the respiratory-rate table, which is fine
        // because each table resolves names only against its own message.
        internal_static_SpO2Collection_fieldAccessorTable = new
                GeneratedMessageV3.FieldAccessorTable(
                internal_static_SpO2Collection_descriptor,
                new String[]{"MeanSpo2S", "MinSpo2S", "MeanConfidences", "MinConfidences", "Spo2OffsetMs",});
        internal_static_RespiratoryRateCollection_descriptor =
                getDescriptor().getMessageTypes().get(6);
        internal_static_RespiratoryRateCollection_fieldAccessorTable = new
                GeneratedMessageV3.FieldAccessorTable(
                internal_static_RespiratoryRateCollection_descriptor,
                new String[]{"MeanRespiratoryRates", "MeanConfidences", "RespiratoryRateOffsetMs",});
        // DistanceCollection is at index 7 and DeviceStateCollection at 8, so this message order
        // differs from BiometricCollection's field order, where device state is field 5; these
        // indexes follow the message order.
        internal_static_DistanceCollection_descriptor =
                getDescriptor().getMessageTypes().get(7);
        internal_static_DistanceCollection_fieldAccessorTable = new
                GeneratedMessageV3.FieldAccessorTable(
                internal_static_DistanceCollection_descriptor,
                new String[]{"DistancesMillimeters", "DistanceSources", "DistanceOffsetMs",});
        // Last of the nine lookups; getMessageTypes() would throw IndexOutOfBoundsException if the
        // data declared fewer messages.
        internal_static_DeviceStateCollection_descriptor =
                getDescriptor().getMessageTypes().get(8);
        internal_static_DeviceStateCollection_fieldAccessorTable = new
                GeneratedMessageV3.FieldAccessorTable(
                internal_static_DeviceStateCollection_descriptor,
                new String[]{"DeviceStates", "DeviceStateOffsetMs",});
        // The returned descriptor is discarded; the call only touches the Biometric class, whose
        // descriptor was already needed for the dependency array above.
        Biometric.getDescriptor();
    }
    
}
