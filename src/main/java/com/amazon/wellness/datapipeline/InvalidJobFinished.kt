/*
 * Unchecked exception reporting that a finished job id differs from the expected one.
 */
package com.amazon.wellness.datapipeline

class InvalidJobFinished : RuntimeException {
    constructor(actualJobId: String, expectedJobId: String) : super("React Native claimed to finish $actualJobId, but expected $expectedJobId")
}
