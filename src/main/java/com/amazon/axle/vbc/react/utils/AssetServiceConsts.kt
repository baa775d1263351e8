package com.amazon.axle.vbc.react.utils

/**
 * Static constants for the asset download
 */
enum class AssetServiceConsts(val value: Int)  {
    /** Connection timeout for HTTP download stream  */
    ConnectTimeout(10000),

    /** Read timeout for HTTP download stream  */
    ReadTimeout(5000),

    /** Buffer size for HTTP download  */
    BufferSize(5 * 1024),

    /** Await timeout to finish download method  */
    AwaitExecutorTermination(5000);
}
