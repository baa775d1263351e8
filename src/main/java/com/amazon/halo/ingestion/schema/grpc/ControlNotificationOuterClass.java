package com.amazon.halo.ingestion.schema.grpc;

import com.google.protobuf.Descriptors;
import com.google.protobuf.ExtensionRegistry;
import com.google.protobuf.GeneratedMessageV3;

public final class ControlNotificationOuterClass {
    private static Descriptors.FileDescriptor descriptor;
    static final Descriptors.Descriptor internal_static_ControlNotifications_descriptor;
    static final GeneratedMessageV3.FieldAccessorTable internal_static_ControlNotifications_fieldAccessorTable;
    static final Descriptors.Descriptor internal_static_ControlNotification_descriptor;
    static final GeneratedMessageV3.FieldAccessorTable internal_static_ControlNotification_fieldAccessorTable;
    static final Descriptors.Descriptor internal_static_DeviceAttentionRequiredBody_descriptor;
    static final GeneratedMessageV3.FieldAccessorTable internal_static_DeviceAttentionRequiredBody_fieldAccessorTable;
    static final Descriptors.Descriptor internal_static_DeviceAttentionRequiredBody_DebugValuesEntry_descriptor;

    public static Descriptors.FileDescriptor getDescriptor() {
        return descriptor;
    }

    static {
        String[] descriptorData = {"\n\u001acontrol-notification.proto\"C\n\u0014ControlNotifications\u0012+\n\rnotifications\u0018\u0001 \u0003(\u000b2\u0014.ControlNotification\"^\n\u0013ControlNotification\u0012?\n\u0017deviceAttentionRequired\u0018\u0001 \u0001(\u000b2\u001c.DeviceAttentionRequiredBodyH\u0000B\u0006\n\u0004type\"\u00b9\u0001\n\u001bDeviceAttentionRequiredBody\u0012\u000f\n\u0007eventId\u0018\u0001 \u0001(\t\u0012\u0011\n\ttimestamp\u0018\u0002 \u0001(\u0004\u0012B\n\u000bdebugValues\u0018\u0003 \u0003(\u000b2-.DeviceAttentionRequiredBody.DebugValuesEntry\u001a2\n\u0010DebugValuesEntry\u0012\u000b\n\u0003key\u0018\u0001 \u0001(\t\u0012\r\n\u0005value\u0018\u0002 \u0001(\t:\u00028\u0001B)\n%com.amazon.halo.ingestion.schema.grpcP\u0001b\u0006proto3"};
        Descriptors.FileDescriptor.InternalDescriptorAssigner assigner = new Descriptors.FileDescriptor.InternalDescriptorAssigner() {
            @Override
            public ExtensionRegistry assignDescriptors(Descriptors.FileDescriptor root) {
                ControlNotificationOuterClass.descriptor = root;
                return null;
            }
        };
        Descriptors.FileDescriptor.internalBuildGeneratedFileFrom(descriptorData, new Descriptors.FileDescriptor[0], assigner);
        internal_static_ControlNotifications_descriptor = (Descriptors.Descriptor) getDescriptor().getMessageTypes().get(0);
        String[] notificationsFieldNames = {"Notifications"};
        internal_static_ControlNotifications_fieldAccessorTable = new GeneratedMessageV3.FieldAccessorTable(internal_static_ControlNotifications_descriptor, notificationsFieldNames);
        internal_static_ControlNotification_descriptor = (Descriptors.Descriptor) getDescriptor().getMessageTypes().get(1);
        String[] notificationFieldNames = {"DeviceAttentionRequired", "Type"};
        internal_static_ControlNotification_fieldAccessorTable = new GeneratedMessageV3.FieldAccessorTable(internal_static_ControlNotification_descriptor, notificationFieldNames);
        internal_static_DeviceAttentionRequiredBody_descriptor = (Descriptors.Descriptor) getDescriptor().getMessageTypes().get(2);
        String[] bodyFieldNames = {"EventId", "Timestamp", "DebugValues"};
        internal_static_DeviceAttentionRequiredBody_fieldAccessorTable = new GeneratedMessageV3.FieldAccessorTable(internal_static_DeviceAttentionRequiredBody_descriptor, bodyFieldNames);
        internal_static_DeviceAttentionRequiredBody_DebugValuesEntry_descriptor = (Descriptors.Descriptor) internal_static_DeviceAttentionRequiredBody_descriptor.getNestedTypes().get(0);
        String[] debugValuesEntryFieldNames = {"Key", "Value"};
        new GeneratedMessageV3.FieldAccessorTable(internal_static_DeviceAttentionRequiredBody_DebugValuesEntry_descriptor, debugValuesEntryFieldNames);
    }
}
