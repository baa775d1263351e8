// Stand-in for the setup SDK's presenter contract: the view that a setup presenter reports to.
package com.amazon.whisperjoin.deviceprovisioningservice.workflow.presentation;

import com.amazon.whisperjoin.deviceprovisioningservice.workflow.presentation.viewmodel.DiscoveredDevicesViewModel;
import com.amazon.whisperjoin.deviceprovisioningservice.workflow.presentation.viewmodel.IdleViewModel;
import com.amazon.whisperjoin.deviceprovisioningservice.workflow.presentation.viewmodel.InProgressViewModel;
import com.amazon.whisperjoin.deviceprovisioningservice.workflow.presentation.viewmodel.ProvisioningDetailsViewModel;
import com.amazon.whisperjoin.deviceprovisioningservice.workflow.presentation.viewmodel.SetupCompleteViewModel;
import com.amazon.whisperjoin.deviceprovisioningservice.workflow.presentation.viewmodel.SetupFailureViewModel;
import com.amazon.whisperjoin.deviceprovisioningservice.workflow.presentation.viewmodel.WifiConnectionErrorViewModel;

public interface ControlledSetupPresenterContract {

    interface View {
        void showSetupFailure(SetupFailureViewModel setupFailureViewModel);

        void showDiscoveredDevices(DiscoveredDevicesViewModel discoveredDevicesViewModel);

        void showIdleState(IdleViewModel idleViewModel);

        void showInProgress(InProgressViewModel inProgressViewModel);

        void showWifiConnectionError(WifiConnectionErrorViewModel wifiConnectionErrorViewModel);

        void showProvisioningDetails(ProvisioningDetailsViewModel provisioningDetailsViewModel);

        void showSetupComplete(SetupCompleteViewModel setupCompleteViewModel);
    }
}
