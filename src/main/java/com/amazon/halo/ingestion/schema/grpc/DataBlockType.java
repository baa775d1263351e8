/*
 * Maps the integer numbers of the DataBlockType protobuf enum to Java constants and back.
 * forNumber is the single switch behind valueOf(int) and internalValueMap. getNumber returns the
 * stored number but rejects UNRECOGNIZED. The descriptor methods tie each constant to the first
 * enum type in DataBlockOuterClass's file descriptor, and they look values up by ordinal or
 * descriptor index, so the declaration order of the constants must match the descriptor's value
 * order.
 */
package com.amazon.halo.ingestion.schema.grpc;

/**
 * Protobuf enum {@code DataBlockType}
 */
public enum DataBlockType
        implements com.google.protobuf.ProtocolMessageEnum {
    /**
     * <code>DataBlockTypeUnknown = 0;</code>
     */
    DataBlockTypeUnknown(0),
    /**
     * <code>DataBlockTypeBiometricProtobuf = 1;</code>
     */
    DataBlockTypeBiometricProtobuf(1),
    /**
     * <code>DataBlockTypeManualActivity = 2;</code>
     */
    DataBlockTypeManualActivity(2),
    /**
     * <code>DataBlockTypeManualSleep = 3;</code>
     */
    DataBlockTypeManualSleep(3),
    /**
     * <code>DataBlockTypeSettingMutations = 4;</code>
     */
    DataBlockTypeSettingMutations(4),
    /**
     * <code>DataBlockTypeSleepHypnogram = 5;</code>
     */
    DataBlockTypeSleepHypnogram(5),
    /**
     * <code>DataBlockTypeTelemetry = 6;</code>
     */
    DataBlockTypeTelemetry(6),
    /**
     * <code>DataBlockTypeBodyScan = 7;</code>
     */
    DataBlockTypeBodyScan(7),
    /**
     * <code>DataBlockTypeUserFeedback = 8;</code>
     */
    DataBlockTypeUserFeedback(8),
    /**
     * <code>DataBlockTypeHealthKit = 9;</code>
     */
    DataBlockTypeHealthKit(9),
    /**
     * <code>DataBlockTypeFitnessProgramCreate = 100;</code>
     */
    DataBlockTypeFitnessProgramCreate(100),
    /**
     * <code>DataBlockTypeFitnessProgramUpdate = 101;</code>
     */
    DataBlockTypeFitnessProgramUpdate(101),
    /**
     * <code>DataBlockTypeFitnessProgramDelete = 102;</code>
     */
    DataBlockTypeFitnessProgramDelete(102),
    /**
     * UNRECOGNIZED has no case in forNumber, so forNumber never returns it; it is produced only by
     * valueOf(EnumValueDescriptor) when the descriptor index is -1. The numbers above jump from 9
     * to 100, so a constant's ordinal and its number differ from DataBlockTypeFitnessProgramCreate
     * onward.
     */
    UNRECOGNIZED(-1);

    /**
     * <code>DataBlockTypeUnknown = 0;</code>
     */
    public static final int DataBlockTypeUnknown_VALUE = 0;
    /**
     * <code>DataBlockTypeBiometricProtobuf = 1;</code>
     */
    public static final int DataBlockTypeBiometricProtobuf_VALUE = 1;
    /**
     * <code>DataBlockTypeManualActivity = 2;</code>
     */
    public static final int DataBlockTypeManualActivity_VALUE = 2;
    /**
     * <code>DataBlockTypeManualSleep = 3;</code>
     */
    public static final int DataBlockTypeManualSleep_VALUE = 3;
    /**
     * <code>DataBlockTypeSettingMutations = 4;</code>
     */
    public static final int DataBlockTypeSettingMutations_VALUE = 4;
    /**
     * <code>DataBlockTypeSleepHypnogram = 5;</code>
     */
    public static final int DataBlockTypeSleepHypnogram_VALUE = 5;
    /**
     * <code>DataBlockTypeTelemetry = 6;</code>
     */
    public static final int DataBlockTypeTelemetry_VALUE = 6;
    /**
     * <code>DataBlockTypeBodyScan = 7;</code>
     */
    public static final int DataBlockTypeBodyScan_VALUE = 7;
    /**
     * <code>DataBlockTypeUserFeedback = 8;</code>
     */
    public static final int DataBlockTypeUserFeedback_VALUE = 8;
    /**
     * <code>DataBlockTypeHealthKit = 9;</code>
     */
    public static final int DataBlockTypeHealthKit_VALUE = 9;
    /**
     * <code>DataBlockTypeFitnessProgramCreate = 100;</code>
     */
    public static final int DataBlockTypeFitnessProgramCreate_VALUE = 100;
    /**
     * <code>DataBlockTypeFitnessProgramUpdate = 101;</code>
     */
    public static final int DataBlockTypeFitnessProgramUpdate_VALUE = 101;
    /**
     * <code>DataBlockTypeFitnessProgramDelete = 102;</code>
     */
    public static final int DataBlockTypeFitnessProgramDelete_VALUE = 102;
    /**
     * Adapter for the protobuf runtime that delegates to forNumber, so unknown numbers such as 10
     * or 99 yield null here as well.
     */
    private static final com.google.protobuf.Internal.EnumLiteMap<
            DataBlockType> internalValueMap =
            new com.google.protobuf.Internal.EnumLiteMap<DataBlockType>() {
                public DataBlockType findValueByNumber(int number) {
                    return DataBlockType.forNumber(number);
                }
            };
    /**
     * Cached copy of values(), so valueOf(EnumValueDescriptor) can index it without cloning the
     * array on every call.
     */
    private static final DataBlockType[] VALUES = values();
    /**
     * Holds the enum number; it is -1 only for UNRECOGNIZED.
     */
    private final int value;

    private DataBlockType(int value) {
        this.value = value;
    }

    /**
     * @deprecated Use {@link #forNumber(int)} instead.
     */
    @Deprecated
    public static DataBlockType valueOf(int value) {
        // Same result as forNumber, including null for unlisted numbers.
        return forNumber(value);
    }

    /**
     * Returns null, not UNRECOGNIZED, for any number outside the listed cases, so callers must
     * null-check. For example, 5 gives DataBlockTypeSleepHypnogram, 100 gives
     * DataBlockTypeFitnessProgramCreate, and 10, 103 and -1 all give null.
     */
    public static DataBlockType forNumber(int value) {
        switch (value) {
            case 0:
                return DataBlockTypeUnknown;
            case 1:
                return DataBlockTypeBiometricProtobuf;
            case 2:
                return DataBlockTypeManualActivity;
            case 3:
                return DataBlockTypeManualSleep;
            case 4:
                return DataBlockTypeSettingMutations;
            case 5:
                return DataBlockTypeSleepHypnogram;
            case 6:
                return DataBlockTypeTelemetry;
            case 7:
                return DataBlockTypeBodyScan;
            case 8:
                return DataBlockTypeUserFeedback;
            case 9:
                return DataBlockTypeHealthKit;
            case 100:
                return DataBlockTypeFitnessProgramCreate;
            case 101:
                return DataBlockTypeFitnessProgramUpdate;
            case 102:
                return DataBlockTypeFitnessProgramDelete;
            default:
                return null;
        }
    }

    public static com.google.protobuf.Internal.EnumLiteMap<DataBlockType>
    internalGetValueMap() {
        return internalValueMap;
    }

    /**
     * Throwing here instead of returning the stored -1 means UNRECOGNIZED never reports a number.
     */
    public final int getNumber() {
        if (this == UNRECOGNIZED) {
            throw new IllegalArgumentException(
                    "Can't get the number of an unknown enum value.");
        }
        return value;
    }

    /**
     * Uses ordinal() as the index into the descriptor's values. For example,
     * DataBlockTypeFitnessProgramCreate has ordinal 10 but number 100, so this works only while
     * declaration order matches descriptor order.
     */
    public final com.google.protobuf.Descriptors.EnumValueDescriptor
    getValueDescriptor() {
        return getDescriptor().getValues().get(ordinal());
    }

    public final com.google.protobuf.Descriptors.EnumDescriptor
    getDescriptorForType() {
        return getDescriptor();
    }

    /**
     * Calling this forces DataBlockOuterClass to initialize, since the enum descriptor is taken
     * from index 0 of that file's enum types.
     */
    public static final com.google.protobuf.Descriptors.EnumDescriptor
    getDescriptor() {
        return DataBlockOuterClass.getDescriptor().getEnumTypes().get(0);
    }

    /**
     * The type check uses reference identity, so a descriptor from a separately built copy of the
     * schema is rejected. A valid index selects the constant by position; for example, index 10
     * gives DataBlockTypeFitnessProgramCreate.
     */
    public static DataBlockType valueOf(
            com.google.protobuf.Descriptors.EnumValueDescriptor desc) {
        if (desc.getType() != getDescriptor()) {
            throw new IllegalArgumentException(
                    "EnumValueDescriptor is not for this type.");
        }
        if (desc.getIndex() == -1) {
            return UNRECOGNIZED;
        }
        return VALUES[desc.getIndex()];
    }
}
