// Stand-in for the Minerva client's compliance hook: nothing is recorded while usage collection is off.
package com.amazon.minerva.client.thirdparty.compliance;

public interface UserControlVerifier {
    boolean isUsageCollectionEnabled();
}
