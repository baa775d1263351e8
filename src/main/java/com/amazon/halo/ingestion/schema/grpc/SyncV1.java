package com.amazon.halo.ingestion.schema.grpc;

import com.google.protobuf.Descriptors;
import com.google.protobuf.Descriptors.Descriptor;
import com.google.protobuf.Descriptors.FileDescriptor;
import com.google.protobuf.GeneratedMessageV3.FieldAccessorTable;

public final class SyncV1 {

    static final Descriptor internal_static_SyncV1ClientServerMessage_descriptor;
    static final FieldAccessorTable internal_static_SyncV1ClientServerMessage_fieldAccessorTable;
    static final Descriptor internal_static_SyncV1ServerClientMessage_descriptor;
    static final FieldAccessorTable internal_static_SyncV1ServerClientMessage_fieldAccessorTable;
    static final Descriptor internal_static_SyncV1Request_descriptor;
    static final FieldAccessorTable internal_static_SyncV1Request_fieldAccessorTable;
    static final Descriptor internal_static_SyncV1RequestResponse_descriptor;
    static final FieldAccessorTable internal_static_SyncV1RequestResponse_fieldAccessorTable;
    static final Descriptor internal_static_SyncContext_descriptor;
    static final FieldAccessorTable internal_static_SyncContext_fieldAccessorTable;
    private static FileDescriptor descriptor;

    public static FileDescriptor getDescriptor() {
        return descriptor;
    }

    static {
        String[] descriptorData = {"\n\rsync-v1.proto\u001a\u001acontrol-notification.proto\u001a\u0010data-block.proto\u001a\u0010durability.proto\u001a\u0012subscription.pro"
                + "to\u001a\u000btypes.proto\"b\n\u0019SyncV1ClientServerMessage\u0012!\n\u0007request\u0018\u0001 \u0001(\u000b2\u000e.Sync"
                + "V1RequestH\u0000\u0012\u001a\n\u0004data\u0018\u0002 \u0001(\u000b2\n.DataBlockH\u0000B\u0006\n\u0004type\"\u00c1\u0002\n\u0019"
                + "SyncV1ServerClientMessage\u00121\n\u000frequestResponse\u0018\u0001 \u0001(\u000b2\u0016."
                + "SyncV1RequestResponseH\u0000\u0012-\n\u0010durabilityStatus\u0018\u0002 \u0001(\u000b2\u0011."
                + "DurabilityStatusH\u0000\u0012-\n\u0010processingStatus\u0018\u0003 \u0001(\u000b2\u0011."
                + "ProcessingStatusH\u0000\u00125\n\u0014subscriptionResponse\u0018\u0004 \u0001(\u000b2\u0015"
                + ".SubscriptionResponseH\u0000\u00125\n\u0014controlNotifications\u0018\u0005 \u0001(\u000b2"
                + "\u0015.ControlNotificationsH\u0000\u0012\u001d\n\u0007context\u0018\u0006 \u0001(\u000b2\f.SyncContextB"
                + "\u0006\n\u0004type\"\u0081\u0001\n\rSyncV1Request\u0012\u001d\n\u0007context\u0018\u0001 \u0001(\u000b2\f"
                + ".SyncContext\u0012$\n\u0006blocks\u0018\u0002 \u0003(\u000b2\u0014.DataBlockDescriptor\u0012"
                + "+\n\rsubscriptions\u0018\u0003 \u0003(\u000b2\u0014.SubscriptionRequest\"i\n\u0015SyncV1R"
                + "equestResponse\u00123\n\u0014subscriptionManifest\u0018\u0001 \u0001(\u000b2\u0015.Subs"
                + "criptionManifest\u0012\u001b\n\u0005error\u0018\u0002 \u0001(\u000b2\f.SyncV1Error\"_\n\u000b"
                + "SyncContext\u00122\n\rhaloMobileApp\u0018\u0001 \u0001(\u000b2\u0019.HaloMobileAppSy"
                + "ncContextH\u0000\u0012\u0014\n\fclientSyncId\u0018\u0002 \u0001(\tB\u0006\n\u0004typeB)\n"
                + "%com.amazon.halo.ingestion.schema.grpcP\u0001b\u0006proto3"
        };
        Descriptors.FileDescriptor.InternalDescriptorAssigner assigner = (fileDescriptor) -> {
            descriptor = fileDescriptor;
            return null;
        };
        Descriptors.FileDescriptor.internalBuildGeneratedFileFrom(descriptorData, new FileDescriptor[]{ControlNotificationOuterClass.getDescriptor(), DataBlockOuterClass.getDescriptor(), Durability.getDescriptor(), Subscription.getDescriptor(), Types.getDescriptor()}, assigner);
        int index = 0;
        internal_static_SyncV1ClientServerMessage_descriptor = getDescriptor().getMessageTypes().get(index++);
        String[] internalClientServerMessageFieldNames = {"Request", "Data", "Type"};
        internal_static_SyncV1ClientServerMessage_fieldAccessorTable = new FieldAccessorTable(internal_static_SyncV1ClientServerMessage_descriptor, internalClientServerMessageFieldNames);

        internal_static_SyncV1ServerClientMessage_descriptor = getDescriptor().getMessageTypes().get(index++);
        String[] internalServerClientMessageFieldNames = {"RequestResponse", "DurabilityStatus", "ProcessingStatus", "SubscriptionResponse", "ControlNotifications", "Context", "Type"};
        internal_static_SyncV1ServerClientMessage_fieldAccessorTable = new FieldAccessorTable(internal_static_SyncV1ServerClientMessage_descriptor, internalServerClientMessageFieldNames);

        internal_static_SyncV1Request_descriptor = getDescriptor().getMessageTypes().get(index++);
        String[] internalRequestFieldNames = {"Context", "Blocks", "Subscriptions"};
        internal_static_SyncV1Request_fieldAccessorTable = new FieldAccessorTable(internal_static_SyncV1Request_descriptor, internalRequestFieldNames);

        internal_static_SyncV1RequestResponse_descriptor = getDescriptor().getMessageTypes().get(index++);
        String[] internalRequestResponseFieldNames = {"SubscriptionManifest", "Error"};
        internal_static_SyncV1RequestResponse_fieldAccessorTable = new FieldAccessorTable(internal_static_SyncV1RequestResponse_descriptor, internalRequestResponseFieldNames);

        internal_static_SyncContext_descriptor = getDescriptor().getMessageTypes().get(index);
        String[] internalSyncContextFieldNames = {"HaloMobileApp", "ClientSyncId", "Type"};
        internal_static_SyncContext_fieldAccessorTable = new FieldAccessorTable(internal_static_SyncContext_descriptor, internalSyncContextFieldNames);

        // Ensure the dependency descriptors are initialized
        ControlNotificationOuterClass.getDescriptor();
        DataBlockOuterClass.getDescriptor();
        Durability.getDescriptor();
        Subscription.getDescriptor();
        Types.getDescriptor();
    }
}
