// Stand-in for the weblab client's repository factory: a repository over the storage of the kind asked for, in a file
// named after the client under the given directory.
package com.amazon.weblab.mobile.repository;

import com.amazon.weblab.mobile.cache.ICachePolicy;

public final class RepositoryFactory {
    private RepositoryFactory() {
    }

    public static IRepository createRepository(RepositoryType type, String directory, String clientIdentifier,
            ICachePolicy policy) {
        IStorage storage;
        switch (type) {
            case LAZY:
                storage = new LazyStorage(directory, clientIdentifier);
                break;
            case FLATBUFFERS:
                storage = new FlatBufferStorage(directory, clientIdentifier);
                break;
            default:
                storage = new FileStorage(directory, clientIdentifier);
                break;
        }
        return new Repository(policy, storage, clientIdentifier);
    }
}
