package com.amazon.sentiment.shim.utils

/**
 * An Enum to hold Ints of the different Consts.
 *
 * @param value The const value itself
 *
 * @property ConnectTimeout The connection timeout time in milliseconds
 * @property ReadTimeout The maximal time in milliseconds until the get request will fail
 * @property BufferSize The maximal size to read for each iteration (the remaining size will be read
 *  in the last iteration)
 * @property AwaitExecutorTermination The maximal time in milliseconds until we stop basing on
 *  the downloads stopped after canceling them and we continue
 */
enum class AssetDeliveryConsts(val value: Int) {
    /**
     * Values are in milliseconds except BufferSize, which is in bytes (5 * 1024 = 5120).
     */
    ConnectTimeout(10000),
    ReadTimeout(5000),
    BufferSize(5 * 1024),
    AwaitExecutorTermination(5000)
}
