// Stand-in for the Minerva client's compliance hook: events of a child profile are not recorded.
package com.amazon.minerva.client.thirdparty.compliance;

public interface ChildProfileVerifier {
    boolean isChildProfile();
}
