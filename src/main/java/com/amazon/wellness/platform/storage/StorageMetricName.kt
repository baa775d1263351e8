package com.amazon.wellness.platform.storage

/**
 * Keys to identify metrics returned by [getSizeMetrics]
 */
enum class StorageMetricName {
    /**
     * Total data dir size
     */
    DataDir,

    /**
     * Size of main files dir
     */
    InternalFilesDir,

    /**
     * Size of main cache dir
     */
    InternalCacheDir,

    /**
     * Size of all external files dirs combined
     */
    ExternalFilesDirs,

    /**
     * Size of all external cache dirs combined
     */
    ExternalCacheDirs,

    /**
     * Size of all app files stored, e.g. cache, internal disk, external disk
     */
    TotalAppStorage,

    /***
     * Data stored in [Vbc] asset directory.
     */
    Vbc,

    /***
     * Data stored in [Vbm] sentiment services.
     */
    Vbm,

    /***
     * Data stored in [Jack] movement services.
     */
    Jack
}
