package com.amazon.wellness.io.format.settings;

import com.google.protobuf.Descriptors;
import com.google.protobuf.ExtensionRegistry;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageV3;

public final class PhoneCalls {
    static final Descriptors.Descriptor internal_static_PhoneCallsV1_descriptor;
    static final GeneratedMessageV3.FieldAccessorTable internal_static_PhoneCallsV1_fieldAccessorTable;
    private static Descriptors.FileDescriptor descriptor;

    private PhoneCalls() {
    }

    public static void registerAllExtensions(ExtensionRegistry registry) {
        registerAllExtensions((ExtensionRegistryLite)registry);
    }

    public static Descriptors.FileDescriptor getDescriptor() {
        return descriptor;
    }

    public static void registerAllExtensions(ExtensionRegistryLite registry) {
    }

    static {
        String[] descriptorData = new String[]{"\n\u0011phone_calls.proto\u001a\u001edefault_datatype_wrapper.proto\"=\n\fPhoneCallsV1\u0012-\n\u0013phone_calls_enabled\u0018\u0001 \u0001(\u000e2\u0010.OptionalBooleanB8\n&com.amazon.wellness.io.format.settingsP\u0001\u00a0\u0001\u0001\u00a2\u0002\bSettingsb\u0006proto3"};
        Descriptors.FileDescriptor.InternalDescriptorAssigner assigner = new Descriptors.FileDescriptor.InternalDescriptorAssigner() {
            public ExtensionRegistry assignDescriptors(Descriptors.FileDescriptor root) {
                PhoneCalls.descriptor = root;
                return null;
            }
        };
        Descriptors.FileDescriptor.internalBuildGeneratedFileFrom(descriptorData, new Descriptors.FileDescriptor[]{DefaultDatatypeWrapper.getDescriptor()}, assigner);
        internal_static_PhoneCallsV1_descriptor = getDescriptor().getMessageTypes().get(0);
        internal_static_PhoneCallsV1_fieldAccessorTable = new GeneratedMessageV3.FieldAccessorTable(internal_static_PhoneCallsV1_descriptor, new String[]{"PhoneCallsEnabled"});
        DefaultDatatypeWrapper.getDescriptor();
    }
}
