package com.amazon.wellness.deviceintegration.store

internal suspend fun refreshDeviceInfoServiceTablesLambda(
    store: AxleDeviceInformationStore,
    devices: List<AxleDeviceInformationStore.DeviceContext>
) = store.repository.run {
    // Delete existing data and replace with provided list.
    removeAllData()
    // Inserted in list order after the wipe; an empty list leaves the store empty.
    for (device in devices) {
        store.insertDevice(device)
    }
}
