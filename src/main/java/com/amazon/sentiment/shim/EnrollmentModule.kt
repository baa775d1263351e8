/*
 * Exposes voice enrollment to React Native JavaScript as the "Enrollment" module and turns each
 * controller callback into a Promise resolve or reject. Two flows run side by side: an app flow
 * held in enrollmentController and an accessory flow held in accessoryEnrollmentController. Each
 * controller is created by its start method and then used by the stop, process, validate, reset,
 * save and sync methods. When no controller exists, most of those later calls reject with
 * E_NO_ONGOING_ENROLLMENT_ERROR, but stopEnrollingVoiceForAccessory simply resolves. The profile
 * checks, deletion, enrollment status and historical-data flags go through persistors or fresh
 * controllers and need no ongoing enrollment.
 */
package com.amazon.sentiment.shim

import com.amazon.sentiment.EnrollmentController
import com.amazon.sentiment.EnrollmentDataManager
import com.amazon.sentiment.SpeakerEmbeddingPersistor
import com.amazon.sentiment.accessory.AccessoryEnrollmentController
import com.amazon.sentiment.common.AudioSourceType
import com.amazon.sentiment.enrollment.EnrollmentStatusPersistor
import com.amazon.sentiment.enrollment.HistoricalDataMetaDataPersistor
import com.amazon.sentiment.instrumentation.Logger
import com.amazon.wellness.migrationhelper.kotlinx.coroutines.CommonPool
import com.amazon.wellness.migrationhelper.kotlinx.coroutines.runBlocking
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod

class EnrollmentModule(val reactContext: ReactApplicationContext) : ReactContextBaseJavaModule(reactContext) {
  private val enrollmentDataManager = EnrollmentDataManager(reactContext)
  private val enrollmentStatusPersistor = EnrollmentStatusPersistor.getInstance(reactContext)
  private val historicalDataMetaDataPersistor = HistoricalDataMetaDataPersistor.getInstance(reactContext)
  /**
   * Each persistor is tied to one AudioSourceType, and in this module they are read only by the
   * two hasVoiceProfileInStorage methods.
   */
  private val accessoryEmbeddingPersistor = SpeakerEmbeddingPersistor(reactContext, AudioSourceType.ACCESSORY)
  private val appEmbeddingPersistor = SpeakerEmbeddingPersistor(reactContext, AudioSourceType.APP)

  override fun getName() = "Enrollment"
  /**
   * Stays null until startEnrollingVoice runs, and each later start call replaces the reference.
   */
  private var enrollmentController: EnrollmentController? = null
  private var accessoryEnrollmentController: AccessoryEnrollmentController? = null

  companion object {
    private const val TAG = "EnrollmentModule"

    private const val E_FAILED_TO_WRITE_DATA_TO_DISK = "E_FAILED_TO_WRITE_DATA_TO_DISK"
    private const val E_NO_ONGOING_ENROLLMENT_ERROR = "E_NO_ONGOING_ENROLLMENT_ERROR"
    private const val E_VOICE_ENROLLMENT_ERROR = "E_VOICE_ENROLLMENT_ERROR"
    private const val E_APP_SAVE_VOICE_PROFILE_ERROR = "E_APP_SAVE_VOICE_PROFILE_ERROR"
    private const val E_APP_DELETE_VOICE_PROFILE_ERROR = "E_APP_DELETE_VOICE_PROFILE_ERROR"
    private const val E_ACCESSORY_SAVE_VOICE_PROFILE_ERROR = "E_ACCESSORY_SAVE_VOICE_PROFILE_ERROR"
    private const val E_ACCESSORY_DELETE_VOICE_PROFILE_ERROR = "E_ACCESSORY_DELETE_VOICE_PROFILE_ERROR"

    /**
     * The %s is filled with the calling method's name, so format("resetEnrollment") yields
     * "EnrollmentModule.resetEnrollment shouldn't be called when there is no ongoing
     * enrollment...".
     */
    private val noOngoingEnrollmentWarningTemplate =
      "$TAG.%s shouldn't be called when there is no ongoing enrollment. This is a no-op, but it might " +
      "indicate a bug in your application."

    private val noOngoingAccessoryEnrollmentWarningTemplate =
      "$TAG.%s shouldn't be called when there is no ongoing accessory enrollment. This is a no-op, but it might " +
        "indicate a bug in your application."
  }

  /**
   * The promise settles from the controller's callbacks, not when this method returns: success
   * resolves null, and failure rejects with E_VOICE_ENROLLMENT_ERROR and the controller's message.
   */
  @ReactMethod fun startEnrollingVoice(requiredNumEmbeddings: Int, promise: Promise) {
    enrollmentController = EnrollmentController(
        reactContext,
        enrollmentDataManager,
        requiredNumEmbeddings
    ).also { it.startEnrollingVoice({ -> promise.resolve(null) }, { s -> promise.reject(E_VOICE_ENROLLMENT_ERROR, s) }) }
  }

  @ReactMethod fun  startEnrollingVoiceForAccessory(promise: Promise) {
    Logger.d(TAG, "Start enrolling voice for accessory")
    accessoryEnrollmentController = AccessoryEnrollmentController(reactContext, enrollmentDataManager)
      .also {
        // The failure callback receives an error value whose name becomes the reject code, so
        // JavaScript can tell accessory failure kinds apart.
        it.startEnrolling({ promise.resolve(null) },
          { e ->
            Logger.d(TAG, "startEnrolling failed with ${e.name}")
            // A RuntimeException thrown by reject is caught and the lambda returns, so it never
            // reaches the accessory controller that invoked the callback.
            try {
              promise.reject(e.name, "Dylan cannot start recording")
            } catch (e: RuntimeException) {
              return@startEnrolling
            }
          } )
      }
  }

  /**
   * Resolves right after stopEnrollingVoice returns, because the app flow's stop offers no
   * callbacks.
   */
  @ReactMethod fun stopEnrollingVoice(promise: Promise) {
    enrollmentController?.let {
      it.stopEnrollingVoice()
      promise.resolve(null)
    } ?: run {
      val warning = noOngoingEnrollmentWarningTemplate.format("stopEnrollingVoice")
      promise.reject(E_NO_ONGOING_ENROLLMENT_ERROR, warning)
    }
  }

  /**
   * Callback-based like accessory start, and a RuntimeException from reject is swallowed the same
   * way.
   */
  @ReactMethod fun stopEnrollingVoiceForAccessory(promise: Promise) {
    Logger.d(TAG, "Stop enrolling voice for accessory")
    accessoryEnrollmentController?.let {
      it.stopEnrolling(
        { promise.resolve(null) },
        {
          try {
            promise.reject(E_VOICE_ENROLLMENT_ERROR,"Error stopping Dylan recording")
          } catch (e: RuntimeException) {
            return@stopEnrolling
          }
        }
      )
    } ?: promise.resolve(null)
  }

  /**
   * Needs an earlier startEnrollingVoiceForAccessory; the result arrives through the success or
   * failure callback.
   */
  @ReactMethod fun processEnrolledVoiceForAccessory(promise: Promise) {
    Logger.d(TAG, "Processing enrolled voice for accessory")
    accessoryEnrollmentController?.let {
      it.processEnrollment(
        { promise.resolve(null) },
        {
          try {
            promise.reject(E_VOICE_ENROLLMENT_ERROR, "Error processing Dylan audio")
          } catch (e: RuntimeException) {
            return@processEnrollment
          }
        }
      )
    } ?: run {
      val warning = noOngoingAccessoryEnrollmentWarningTemplate.format("processEnrolledVoiceForAccessory")
      promise.reject(E_NO_ONGOING_ENROLLMENT_ERROR, warning)
    }
  }

  @ReactMethod fun validateEnrollment(promise: Promise) {
    enrollmentController?.let {
      // Resolves with whatever validateEnrollment returns synchronously, so the check runs on the
      // calling thread.
      promise.resolve(it.validateEnrollment())
    } ?: run {
      val warning = noOngoingEnrollmentWarningTemplate.format("validateEnrollment")
      promise.reject(E_NO_ONGOING_ENROLLMENT_ERROR, warning)
    }
  }

  @ReactMethod fun validateEnrollmentForAccessory(numPrompts: Int, promise: Promise) {
    accessoryEnrollmentController?.let {
      // numPrompts is handed to the accessory controller's validation.
      promise.resolve(it.validateEnrollment(numPrompts))
    } ?: run {
      val warning = noOngoingAccessoryEnrollmentWarningTemplate.format("validateEnrollment")
      promise.reject(E_NO_ONGOING_ENROLLMENT_ERROR, warning)
    }
  }

  /**
   * Resetting keeps the same controller instance, so later stop, validate or save calls still find
   * it.
   */
  @ReactMethod fun resetEnrollment(promise: Promise) {
    enrollmentController?.let {
      it.resetEnrollment()
      promise.resolve(null)
    } ?: run {
      val warning = noOngoingEnrollmentWarningTemplate.format("resetEnrollment")
      promise.reject(E_NO_ONGOING_ENROLLMENT_ERROR, warning)
    }
  }

  @ReactMethod fun resetEnrollmentForAccessory(promise: Promise) {
    accessoryEnrollmentController?.let {
      it.resetEnrollment()
      promise.resolve(null)
    } ?: run {
      val warning = noOngoingAccessoryEnrollmentWarningTemplate.format("resetEnrollment")
      promise.reject(E_NO_ONGOING_ENROLLMENT_ERROR, warning)
    }
  }

  /**
   * The elvis branch runs when the controller is null, and it also runs if
   * saveEnrollmentDataToStorage itself returns null.
   */
  @ReactMethod fun saveVoiceProfileToStorage(promise: Promise) {
    enrollmentController?.saveEnrollmentDataToStorage(
      { promise.resolve(null) },
      { promise.reject(E_APP_SAVE_VOICE_PROFILE_ERROR, "Unable to save application voice profile to storage") }
    )?: run {
      val warning = noOngoingEnrollmentWarningTemplate.format("saveVoiceProfileToStorage")
      promise.reject(E_NO_ONGOING_ENROLLMENT_ERROR, warning)
    }
  }

  /**
   * Same null handling as the app save, but a write failure rejects with the accessory-specific
   * save code.
   */
  @ReactMethod fun saveVoiceProfileToStorageForAccessory(promise: Promise) {
    accessoryEnrollmentController?.saveEnrollmentDataToStorage(
      { promise.resolve(null) },
      { promise.reject(E_ACCESSORY_SAVE_VOICE_PROFILE_ERROR, "Unable to save accessory voice profile to storage") }
    )?: run {
      val warning = noOngoingAccessoryEnrollmentWarningTemplate.format("saveVoiceProfileToStorageForAccessory")
      promise.reject(E_NO_ONGOING_ENROLLMENT_ERROR, warning)
    }
  }

  /**
   * The error's name is logged and becomes the reject code, as in accessory start.
   */
  @ReactMethod fun syncEnrolledStateWithAccessory(promise: Promise) {
    accessoryEnrollmentController?.let {
      it.syncEnrolledStateWithAccessory(
        { promise.resolve(null) },
        { e ->
          Logger.d(TAG, "syncEnrolledStateWithAccessory failed with ${e.name}")
          promise.reject(e.name, "Error syncing ENROLLED state with Dylan")
        }
      )
    } ?: run {
      val warning = noOngoingAccessoryEnrollmentWarningTemplate.format("syncEnrolledStateWithAccessory")
      promise.reject(E_NO_ONGOING_ENROLLMENT_ERROR, warning)
    }
  }

  @ReactMethod fun hasVoiceProfileInStorage(promise: Promise) {
    // runBlocking holds the calling thread until hasEmbedding finishes on CommonPool, and its
    // result is then resolved directly.
    promise.resolve(runBlocking(CommonPool) { appEmbeddingPersistor.hasEmbedding() })
  }

  @ReactMethod fun hasVoiceProfileInStorageForAccessory(promise: Promise) {
    promise.resolve(runBlocking(CommonPool) { accessoryEmbeddingPersistor.hasEmbedding() })
  }

  @ReactMethod fun deleteVoiceProfileFromStorage(promise: Promise) {
    // Builds a throwaway controller without requiredNumEmbeddings, so deletion works whether or
    // not an enrollment is active; the value given to the success callback is passed back to
    // JavaScript.
    val controller = EnrollmentController(reactContext, enrollmentDataManager)
    controller.deleteVoiceProfileFromStorage(
        { r -> promise.resolve(r) },
        {e -> promise.reject(E_APP_DELETE_VOICE_PROFILE_ERROR, e)}
    )
  }

  @ReactMethod fun deleteVoiceProfileFromStorageForAccessory(promise: Promise) {
    // Also independent of accessoryEnrollmentController, so an ongoing accessory enrollment is
    // left untouched.
    val controller = AccessoryEnrollmentController(reactContext, enrollmentDataManager)
    controller.deleteVoiceProfileFromStorage(
      { r -> promise.resolve(r) },
      {e -> promise.reject(E_ACCESSORY_DELETE_VOICE_PROFILE_ERROR, e)}
    )
  }

  @ReactMethod fun setEnrollmentStatusToStorage(value: Boolean, promise: Promise) {
    // setIsEnrolled reports success as a Boolean; false becomes E_FAILED_TO_WRITE_DATA_TO_DISK,
    // and the attempted value is included in the message.
    if (enrollmentStatusPersistor.setIsEnrolled(value)) {
      promise.resolve(null)
    } else {
      promise.reject(E_FAILED_TO_WRITE_DATA_TO_DISK, "Failed to set isEnrolled: $value in local storage")
    }
  }

  @ReactMethod fun getEnrollmentStatusFromStorage(promise: Promise) {
    // Resolves the persisted value as read, with no reject path.
    promise.resolve(enrollmentStatusPersistor.getIsEnrolled())
  }

  @ReactMethod fun setHasHistoricalDataToStorage(hasVbmHistoricalData: Boolean, promise: Promise) {
    // Same Boolean success contract as setEnrollmentStatusToStorage, using the historical-data
    // persistor.
    if (historicalDataMetaDataPersistor.setHasVbmHistoricalData(hasVbmHistoricalData)) {
      promise.resolve(null)
    } else {
      promise.reject(E_FAILED_TO_WRITE_DATA_TO_DISK,"Failed to persist " +
              "hasVbmHistoricalData:$hasVbmHistoricalData in local storage")
    }
  }

  @ReactMethod fun getHasHistoricalDataFromStorage(promise: Promise) {
    // Resolves the stored flag directly, with no reject path.
    promise.resolve(historicalDataMetaDataPersistor.getHasVbmHistoricalData())
  }
}
