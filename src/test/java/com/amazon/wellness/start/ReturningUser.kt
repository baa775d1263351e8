package com.amazon.wellness.start

import android.app.Application
import android.app.Instrumentation
import android.os.Bundle
import com.amazon.identity.auth.device.api.Callback
import com.amazon.identity.auth.device.api.MAPAccountManager
import com.amazon.identity.auth.device.api.MAPActorManager
import com.amazon.identity.auth.device.api.SigninOption
import com.amazon.wellness.platform.auth.MAPPersonCentricRepository
import java.util.UUID
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowInstrumentation
import org.robolectric.util.reflector.Direct
import org.robolectric.util.reflector.ForType
import org.robolectric.util.reflector.Reflector.reflector

/**
 * The start's returning user (README, "Start"): with `-Dstart.signedIn=true`, the sign-in stand-in
 * signs in the install's local account through its sign-in UI, and its actor manager keeps a
 * person (an obfuscated person id made for the run) as the account's current person, just before
 * the Application's onCreate runs, as on a phone where the user signed in before, so that the app
 * starts with that account. Without it the Application's onCreate runs as Robolectric calls it.
 */
@Implements(Instrumentation::class)
class ReturningUser : ShadowInstrumentation() {
    @Implementation
    protected fun callApplicationOnCreate(app: Application) {
        // A missing or non-"true" property gives false, so sign-in is opt-in.
        if (System.getProperty("start.signedIn").toBoolean()) {
            val accounts = MAPAccountManager(app)
            // Sign-in is started before the Application's own onCreate is called at the end of
            // this method.
            accounts.registerAccountWithUI(null, SigninOption.WebviewSignin, Bundle(), object : Callback {
                override fun onSuccess(result: Bundle) {
                    // The prefix followed by the random UUID's 32 hex digits without dashes, in
                    // upper case. This gives a new person on every run.
                    val person = MAPPersonCentricRepository.OID_PERSON_ID_PREFIX + UUID.randomUUID().toString().replace("-", "").uppercase()
                    MAPActorManager(app).setActorMapping(accounts.account, person, MAPPersonCentricRepository.AXLE_ACTOR_NAMESPACE)
                    println("Signed in ${accounts.account} as $person")
                }

                // error throws IllegalStateException, so a refused sign-in fails the start instead
                // of going on signed out.
                override fun onError(errorBundle: Bundle) = error("Sign-in refused: $errorBundle")
            })
        }
        // Calls Instrumentation's real method through the reflector. A plain call would come back
        // into this shadow, and without the call the Application's onCreate would never run.
        reflector(InstrumentationDirect::class.java, realObject).callApplicationOnCreate(app)
    }

    /** Instrumentation's own callApplicationOnCreate. */
    @ForType(Instrumentation::class)
    interface InstrumentationDirect {
        @Direct
        fun callApplicationOnCreate(app: Application)
    }
}
