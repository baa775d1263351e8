// Stand-in for the accessory SDK's BulkDataOrchestrator: the app's side of bulk data exchanges. Each connected
// device's session registers its BulkDataCapabilityApi here and passes on what the device asks for.
package com.amazon.alexa.accessory.capabilities.bulkdata;

import com.amazon.alexa.accessory.capabilities.bulkdata.exceptions.BulkDataException;
import com.amazon.alexa.accessory.capabilities.bulkdata.identifiers.DataIdentifier;
import com.amazon.alexa.accessory.capabilities.bulkdata.manifest.CategorySpecificData;
import com.amazon.alexa.accessory.capabilities.bulkdata.manifest.ManifestOptions;
import com.amazon.alexa.accessory.capabilities.bulkdata.session.BulkDataSession;
import com.amazon.alexa.accessory.protocol.Common;
import com.google.common.collect.ImmutableMap;

public interface BulkDataOrchestrator {
    /** What the app can ask of one connected device. */
    interface BulkDataCapabilityApi {
        String identifyAccessory();

        void getIncomingManifest(int category, ManifestOptions manifestOptions, BulkDataManifestCallback callback);

        void sendOutgoingManifest(int category, ImmutableMap<DataIdentifier, CategorySpecificData> manifestEntries,
                SendManifestCallback callback);

        void notifyOutgoingDataAvailable(int category, DataIdentifier dataIdentifier, NotifyDataAvailableCallback callback);

        void startIncomingBulkDataSession(DataIdentifier dataIdentifier, int category, int blockStartIndex,
                BulkDataSession.BlockReceivedCallback blockReceivedCallback,
                BulkDataSession.SessionStartCallback sessionStartCallback,
                BulkDataSession.SessionCompleteCallback sessionCompleteCallback,
                BulkDataSession.SessionAbortCallback sessionAbortCallback);
    }

    interface BulkDataManifestCallback {
        void onManifestEntryReceived(DataIdentifier identifier, int category, int index, int count,
                CategorySpecificData categorySpecificData);

        void onError(BulkDataException exception);

        void onComplete();
    }

    interface SendManifestCallback {
        void onComplete();

        void onError(BulkDataException exception);
    }

    interface NotifyDataAvailableCallback {
        void onNotifySuccess();

        void onError(BulkDataException exception);
    }

    /** The app's answer to a device that announced data it has. */
    interface OnNotifyIncomingDataAvailableCallback {
        void sendSuccessResponse();

        void sendErrorResponse(Common.ErrorCode errorCode);
    }

    /** The app's answer to a device that asked for the app's manifest. */
    interface OnRequestManifestCallback {
        void sendSuccessResponse();

        void sendErrorResponse(Common.ErrorCode errorCode);
    }

    void registerApi(BulkDataCapabilityApi bulkDataCapabilityApi);

    void deregisterApi(BulkDataCapabilityApi bulkDataCapabilityApi);

    void onNotifyIncomingDataAvailable(BulkDataCapabilityApi bulkDataCapabilityApi, int category,
            DataIdentifier dataIdentifier, OnNotifyIncomingDataAvailableCallback callback);

    void onReceiveOutgoingManifestRequest(int category, ManifestOptions manifestOptions,
            BulkDataCapabilityApi bulkDataCapabilityApi, OnRequestManifestCallback callback);
}
