// Stand-in for the sign-in library's callback: a request ends in onSuccess or onError, each with a bundle.
package com.amazon.identity.auth.device.api;

import android.os.Bundle;

public interface Callback {
    void onSuccess(Bundle result);

    void onError(Bundle errorBundle);
}
