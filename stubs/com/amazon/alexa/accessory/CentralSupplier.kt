// Stand-in for the accessory SDK's CentralSupplier: describes the phone to devices; the app gives the implementation,
// whose members the SDK reads.
package com.amazon.alexa.accessory

interface CentralSupplier {
    val name: String

    val platform: String

    val platformVersion: String
}
