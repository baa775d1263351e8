// Stand-in for the weblab client's storage: writes and reads one backup of the repository.
package com.amazon.weblab.mobile.repository;

import java.io.IOException;

public interface IStorage {
    boolean hasBackup();

    void writeBackup(StorageEntity storageEntity) throws IOException;

    StorageEntity readBackup() throws IOException;
}
