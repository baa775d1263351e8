// Stand-in for the accessory SDK's FileSystemFirmwareSupplier: where downloaded firmware packages are kept, a
// folder of the app's files; each package put there is handed to whoever listens (the SDK's Accessories, which
// gives it to the device it is for).
package com.amazon.alexa.accessory.kota;

import android.content.Context;
import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class FileSystemFirmwareSupplier {
    /** Told of each package downloaded for a device. */
    public interface PackageListener {
        void onPackage(UpdateRequest updateRequest, InventoryUpdate inventoryUpdate, File image);
    }

    private final File directory;
    private final List<PackageListener> listeners = new CopyOnWriteArrayList<>();

    public FileSystemFirmwareSupplier(Context context) {
        this.directory = new File(context.getFilesDir(), "firmware");
    }

    public File getDirectory() {
        return directory;
    }

    public void addPackageListener(PackageListener listener) {
        listeners.add(listener);
    }

    /** A package downloaded into the folder for the request's device. */
    void putPackage(UpdateRequest updateRequest, InventoryUpdate inventoryUpdate, File image) {
        for (PackageListener listener : listeners) {
            listener.onPackage(updateRequest, inventoryUpdate, image);
        }
    }
}
