// Stand-in for the setup SDK's idle state view model: no setup is running.
package com.amazon.whisperjoin.deviceprovisioningservice.workflow.presentation.viewmodel;

public final class IdleViewModel {
}
