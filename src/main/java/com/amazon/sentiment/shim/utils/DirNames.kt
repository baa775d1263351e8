package com.amazon.sentiment.shim.utils

/**
 * An Enum to hold Strings of the different directory names.
 *
 * @param dirName The directory name itself
 *
 * @property Assets The raw assets directory name
 * @property AssetDelivery The folder to hold the asset-delivery assets
 * @property DomainFolderName The domain folder name
 */
enum class DirNames(val dirName: String) {
    Assets("assets"),
    AssetDelivery("AssetDeliveryService"),
    /**
     * Root folder under the app cache dir; AssetDelivery sits inside it.
     */
    DomainFolderName("VBM")
}
