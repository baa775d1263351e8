package com.amazon.halo.ingestion.schema.grpc;

import com.google.protobuf.Descriptors;
import com.google.protobuf.Descriptors.Descriptor;
import com.google.protobuf.Descriptors.FileDescriptor;
import com.google.protobuf.GeneratedMessageV3.FieldAccessorTable;

public final class Types {

    static final Descriptor internal_static_HaloMobileAppSyncContext_descriptor;
    static final FieldAccessorTable internal_static_HaloMobileAppSyncContext_fieldAccessorTable;
    static final Descriptor internal_static_BiometricSyncMetadata_descriptor;
    static final FieldAccessorTable internal_static_BiometricSyncMetadata_fieldAccessorTable;
    static final Descriptor internal_static_ProcessingStatus_descriptor;
    static final FieldAccessorTable internal_static_ProcessingStatus_fieldAccessorTable;
    static final Descriptor internal_static_ComputeStatus_descriptor;
    static final FieldAccessorTable internal_static_ComputeStatus_fieldAccessorTable;
    static final Descriptor internal_static_SyncV1Error_descriptor;
    static final FieldAccessorTable internal_static_SyncV1Error_fieldAccessorTable;
    private static FileDescriptor descriptor;

    public static FileDescriptor getDescriptor() {
        return descriptor;
    }

    static {
        String[] descriptorData = {"\n\u000btypes.proto\"\u00af\u0001\n\u0018HaloMobileAppSyncContext\u0012\u0010\n\btimeZone\u0018\u0001 \u0001("
                + "\t\u0012 \n\u0018lastInteractionTimestamp\u0018\u0002 \u0001(\u0004\u0012(\n\n"
                + "conditions\u0018\u0003 \u0003(\u000e2\u0014.InvocationCondition\u00125\n\u0015bi"
                + "ometricSyncMetadata\u0018\u0004 \u0001(\u000b2\u0016.BiometricSyncMetadata\"\u00ab"
                + "\u0001\n\u0015BiometricSyncMetadata\u0012\u001a\n\u0012dataIntegrityFlags\u0018\u0001"
                + " \u0001(\u0004\u0012\u001e\n\u0016firstObservedTimestamp\u0018\u0002 \u0001(\u0004\u0012"
                + "\u001d\n\u0015lastObservedTimestamp\u0018\u0003 \u0001(\u0004\u0012\u001b\n\u0013fir"
                + "stObservedSeqNum\u0018\u0004 \u0001(\u0004\u0012\u001a\n\u0012lastObservedS"
                + "eqNum\u0018\u0005 \u0001(\u0004\"Z\n\u0010ProcessingStatus\u0012\u001b\n\u0005e"
                + "rror\u0018\u0001 \u0001(\u000b2\f.SyncV1Error\u0012!\n\u0007com"
                + "pute\u0018\u0002 \u0001(\u000b2\u000e.ComputeStatusH\u0000B\u0006\n\u0004type\"p\n\r"
                + "ComputeStatus\u0012\"\n\u0006domain\u0018\u0001 \u0001(\u000e2\u0012."
                + "ComputeDomainType\u0012\"\n\u0006result\u0018\u0002 \u0001(\u000e2\u0012"
                + ".ComputeResultType\u0012\u0017\n\u000fresponsePayload\u0018\u0003 \u0001(\t\"\u0081\u0002"
                + "\n\u000bSyncV1Error\u0012\u000f\n\u0007message\u0018\u0001 \u0001(\t\u0012\u0011"
                + "\n\tretryable\u0018\u0002 \u0001(\b\u0012/\n\frequestError\u0018\u0003 \u0001(\u000e"
                + "2\u0017.SyncV1RequestErrorTypeH\u0000\u0012/\n\u000fdura"
                + "bilityError\u0018\u0004 \u0001(\u000e2\u0014.DurabilityErrorTypeH\u0000\u0012/\n\u000f"
                + "processingError\u0018\u0005 \u0001(\u000e2\u0014.ProcessingErrorTypeH\u0000\u0012"
                + "3\n\u0011subscriptionError\u0018\u0006 \u0001(\u000e2\u0016.Subscrip"
                + "tionErrorTypeH\u0000B\u0006\n\u0004type*\u007f\n\u0013InvocationCondition\u0012"
                + "\u001e\n\u001aInvocationConditionUnknown\u0010\u0000\u0012\u0010\n\fIsForeground\u0010"
                + "\u0001\u0012\u0013\n\u000fIsUserInitiated\u0010\u0002\u0012\u000b\n\u0007IsRetry\u0010\u0003\u0012\u0014\n"
                + "\u0010IsSmartScheduled\u0010\u0004*`\n\u0011ComputeDomainType\u0012\u0018\n\u0014Compu"
                + "teDomainUnknown\u0010\u0000\u0012\u0019\n\u0015ComputeDomainActivity\u0010\u0001\u0012\u0016"
                + "\n\u0012ComputeDomainSleep\u0010\u0002*\u0084\u0002\n\u0011ComputeResultType\u0012\u001c\n\u0018C"
                + "omputeResultTypeUnknown\u0010\u0000\u0012\u001c\n\u0018ComputeResultTypeSuccess\u0010\u0001\u0012"
                + "\u001a\n\u0016ComputeResultTypeAsync\u0010\u0002\u0012\u001c\n\u0018ComputeResultTypeFailure\u0010"
                + "\u0003\u0012\u0019\n\u0015ComputeResultTypeNoOp\u0010\u0004\u00120\n,ComputeResultType"
                + "NotInvokedDependencyFailure\u0010\u0005\u0012,\n(ComputeResultTypeNot"
                + "InvokedConfigFailure\u0010\u0006*z\n\u0016SyncV1RequestErrorType\u0012!\n\u001dSyncV"
                + "1RequestErrorTypeUnknown\u0010\u0000\u0012\u0019\n\u0015RequestMessageMissing\u0010\u0001"
                + "\u0012\"\n\u001eRequestMessageAlreadyProcessed\u0010\u0002*\u0090\u0001\n\u0013DurabilityError"
                + "Type\u0012\u001e\n\u001aDurabilityErrorTypeUnknown\u0010\u0000\u0012\u0013\n\u000fInternalFailure"
                + "\u0010\u0001\u0012\u0015\n\u0011DataUnprocessable\u0010\u0002\u0012\u0016\n\u0012PersistenceFailure\u0010"
                + "\u0003\u0012\u0015\n\u0011ValidationFailure\u0010\u0004*5\n\u0013ProcessingErrorType\u0012\u001e\n\u001a"
                + "ProcessingErrorTypeUnknown\u0010\u0000*9\n\u0015SubscriptionErrorType\u0012 \n\u001cSubscript"
                + "ionErrorTypeUnknown\u0010\u0000B)\n%com.amazon.halo.ingestion.schema.grpcP\u0001b\u0006proto3"
        };
        Descriptors.FileDescriptor.InternalDescriptorAssigner assigner = (fileDescriptor) -> {
            descriptor = fileDescriptor;
            return null;
        };
        Descriptors.FileDescriptor.internalBuildGeneratedFileFrom(descriptorData, new FileDescriptor[]{}, assigner);
        internal_static_HaloMobileAppSyncContext_descriptor = getDescriptor().getMessageTypes().get(0);
        String[] internalHaloMobileAppSyncContextFieldNames = {"TimeZone", "LastInteractionTimestamp", "Conditions", "BiometricSyncMetadata"};
        internal_static_HaloMobileAppSyncContext_fieldAccessorTable = new FieldAccessorTable(internal_static_HaloMobileAppSyncContext_descriptor, internalHaloMobileAppSyncContextFieldNames);

        internal_static_BiometricSyncMetadata_descriptor = getDescriptor().getMessageTypes().get(1);
        String[] internalBiometricSyncMetadataFieldNames = {"DataIntegrityFlags", "FirstObservedTimestamp", "LastObservedTimestamp", "FirstObservedSeqNum", "LastObservedSeqNum"};
        internal_static_BiometricSyncMetadata_fieldAccessorTable = new FieldAccessorTable(internal_static_BiometricSyncMetadata_descriptor, internalBiometricSyncMetadataFieldNames);

        internal_static_ProcessingStatus_descriptor = getDescriptor().getMessageTypes().get(2);
        String[] internalProcessingStatusFieldNames = {"Error", "Compute", "Type"};
        internal_static_ProcessingStatus_fieldAccessorTable = new FieldAccessorTable(internal_static_ProcessingStatus_descriptor, internalProcessingStatusFieldNames);

        internal_static_ComputeStatus_descriptor = getDescriptor().getMessageTypes().get(3);
        String[] internalComputeStatusFieldNames = {"Domain", "Result", "ResponsePayload"};
        internal_static_ComputeStatus_fieldAccessorTable = new FieldAccessorTable(internal_static_ComputeStatus_descriptor, internalComputeStatusFieldNames);

        internal_static_SyncV1Error_descriptor = getDescriptor().getMessageTypes().get(4);
        String[] internalSyncV1ErrorFieldNames = {"Message", "Retryable", "RequestError", "DurabilityError", "ProcessingError", "SubscriptionError", "Type"};
        internal_static_SyncV1Error_fieldAccessorTable = new FieldAccessorTable(internal_static_SyncV1Error_descriptor, internalSyncV1ErrorFieldNames);
    }
}
