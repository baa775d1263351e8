// Stand-in for the accessory SDK's FileSystemFirmwareSupplier: where downloaded firmware packages are kept, a
// folder of the app's files.
package com.amazon.alexa.accessory.kota;

import android.content.Context;
import java.io.File;

public class FileSystemFirmwareSupplier {
    private final File directory;

    public FileSystemFirmwareSupplier(Context context) {
        this.directory = new File(context.getFilesDir(), "firmware");
    }

    public File getDirectory() {
        return directory;
    }
}
