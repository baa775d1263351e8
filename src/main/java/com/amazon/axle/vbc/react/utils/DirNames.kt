package com.amazon.axle.vbc.react.utils

/**
 * Names of all the folders used by VBC on the device filesystem.
 */
enum class DirNames(val dirName: String) {
    /**
     * These values are used as directory names on disk, so renaming one orphans files written
     * under the old name.
     */
    Assets("assets"),
    AssetService("AssetService"),

    /**
     *  Path where all files and directories will be created/names/designators in the cache directory will be relative to.
     **/
    DomainFolderName("VBC")
}
