/*
 * Tracks the camera module's lifecycle as one mutable state and checks every requested change
 * against a fixed transition table. Each public request maps the current state to a target state
 * with a when expression, yielding null for a disallowed source, then hands it to trySwitchState.
 * That helper refuses any change while termination is running and logs a warning on null. Frame
 * processing is folded into the states, so enabling it before initialization leads to
 * VideoProcessing instead of Idle. Callers pair each start call with its complete or fail call,
 * while terminationStart and terminationComplete write the state directly.
 */
package com.amazon.vf.camera.cameraHelpers

import com.amazon.vf.camera.logger.ICameraLogger

internal class CameraStateManager(private val log: ICameraLogger) {

    /**
     * Starts Uninitialized, and only switchState writes it, so every change is logged with the
     * action that requested it.
     */
    private var activeCameraState :CameraState = CameraState.Uninitialized
    private val logTag :String = "VFCameraStateManager"

    /**
     * Returns false while the state is Terminating, which blocks every table-driven request until
     * terminationComplete returns the module to Uninitialized.
     */
    private fun checkTermination(actionStr:String) :Boolean{
        if(isTerminating()) {
            log.error(logTag, "Unable to switch to $actionStr since termination is in progress")
            return false
        }
        return true
    }

    // A null desiredState means the transition is not allowed from the current state
    private fun trySwitchState(desiredState :CameraState?, actionStr:String) :Boolean{
        // The termination check runs before the null check, so during termination even a
        // disallowed request is reported as blocked by termination.
        if(!checkTermination(actionStr))
            return false

        if(desiredState == null) {
            log.warn(logTag, "Unable perform $actionStr since current state is '$activeCameraState'")
            return false
        }
        switchState(desiredState,actionStr)
        return true
    }

    private fun switchState(desiredState :CameraState, actionStr:String){
        log.info(logTag, "STATE: $activeCameraState -> $desiredState [requested by '$actionStr']")
        activeCameraState = desiredState
    }

    /**
     * Example: enableFrameProcessing called first moves Uninitialized to PendingProcessing, this
     * moves it to InitializingWithProcessing, and initializationComplete then lands in
     * VideoProcessing.
     */
    fun initializationStart() :Boolean{
        val desiredState = when(activeCameraState){
            CameraState.Uninitialized -> CameraState.Initializing
            CameraState.PendingProcessing -> CameraState.InitializingWithProcessing
            else -> null
        }
        return trySwitchState(desiredState, "Start Module Initialization")
    }

    /**
     * Accepts the already-initializing states as sources, so a retry keeps the current state where
     * initializationStart would refuse.
     */
    fun initializationRestart() :Boolean{
        val desiredState = when(activeCameraState){
            CameraState.Uninitialized, CameraState.Initializing ->  CameraState.Initializing
            CameraState.PendingProcessing, CameraState.InitializingWithProcessing -> CameraState.InitializingWithProcessing
            else -> null
        }
        return trySwitchState(desiredState, "Restart Module Initialization")
    }

    /**
     * Returns nothing, so a caller cannot tell whether the rollback happened.
     */
    fun initializationFail(){
        val desiredState = when(activeCameraState){
            CameraState.Initializing -> CameraState.Uninitialized
            CameraState.InitializingWithProcessing -> CameraState.PendingProcessing
            else -> null
        }
        trySwitchState(desiredState, "Module Initialization fail")
    }

    fun initializationComplete() :Boolean{
        val desiredState = when(activeCameraState){
            CameraState.Initializing -> CameraState.Idle
            CameraState.InitializingWithProcessing -> CameraState.VideoProcessing
            else -> null
        }
        return trySwitchState(desiredState, "Complete Module Initialization")
    }

    /**
     * Any other state, including PendingProcessing and the recording states, goes straight to
     * Terminating without the guard in trySwitchState.
     */
    fun terminationStart() :Boolean{
        return when (activeCameraState){
            CameraState.Uninitialized ->  {
                log.info(logTag, "Termination is requested for uninitialized module")
                return false
            }
            CameraState.Terminating -> {
                log.info(logTag, "Termination is requested for already terminating module. Second call is ignored.")
                return false
            }
            else -> switchState(CameraState.Terminating,"Start Module Termination").let{return true}
        }
    }

    /**
     * The only way out of Terminating, written directly because trySwitchState refuses while
     * terminating. Any frame-processing state held before termination is lost.
     */
    fun terminationComplete() :Boolean{
        return when (activeCameraState){
            CameraState.Terminating -> switchState(CameraState.Uninitialized,"Complete Module Termination").let{
                return true
            }
            else -> {
                log.error(logTag, "Termination could not be completed since current state '$activeCameraState' doesn't support termination completion")
                return false
            }
        }
    }

    /**
     * States that already include processing map to themselves, so a repeated call returns true
     * and logs a self-transition.
     */
    fun enableFrameProcessing():Boolean{
        val desiredState = when (activeCameraState){
            CameraState.Uninitialized -> CameraState.PendingProcessing
            CameraState.Initializing -> CameraState.InitializingWithProcessing
            CameraState.Idle -> CameraState.VideoProcessing
            CameraState.VideoProcessing -> CameraState.VideoProcessing
            CameraState.VideoProcessingAndRecording -> CameraState.VideoProcessingAndRecording
            CameraState.VideoRecording -> CameraState.VideoProcessingAndRecording
            CameraState.StartingVideoRecording -> CameraState.StartingVideoRecordingWithProcessing
            CameraState.StoppingVideoRecording -> CameraState.StoppingVideoRecordingWithProcessing
            else -> null
        }

        return trySwitchState(desiredState, "Enable Frame Processing")
    }

    /**
     * Has no mapping for Idle or the starting and stopping recording states, so it returns false
     * there.
     */
    fun disableFrameProcessing():Boolean{
        val desiredState = when (activeCameraState){
            CameraState.VideoProcessing -> CameraState.Idle
            CameraState.PendingProcessing -> CameraState.Uninitialized
            CameraState.InitializingWithProcessing -> CameraState.Initializing
            CameraState.VideoProcessingAndRecording -> CameraState.VideoRecording
            else -> null
        }
        return trySwitchState(desiredState, "Disable Frame Processing")
    }

    /**
     * Recording starts only from Idle or VideoProcessing, and the WithProcessing variant keeps
     * processing on.
     */
    fun enableRecordingStart():Boolean{
        val desiredState = when (activeCameraState){
            CameraState.Idle -> CameraState.StartingVideoRecording
            CameraState.VideoProcessing -> CameraState.StartingVideoRecordingWithProcessing
            else -> null
        }
        return trySwitchState(desiredState, "Start Video Recording")
    }

    fun enableRecordingFail(){
        val desiredState = when (activeCameraState){
            CameraState.StartingVideoRecording -> CameraState.Idle
            CameraState.StartingVideoRecordingWithProcessing -> CameraState.VideoProcessing
            else -> null
        }
        trySwitchState(desiredState, "Video Recording Initialization failed")
    }


    fun enableRecordingComplete():Boolean{
        val desiredState = when (activeCameraState){
            CameraState.StartingVideoRecording -> CameraState.VideoRecording
            CameraState.StartingVideoRecordingWithProcessing -> CameraState.VideoProcessingAndRecording
            else -> null
        }
        return trySwitchState(desiredState, "Video Recording initialization completed")
    }

    fun disableRecordingStart():Boolean{
        val desiredState = when (activeCameraState){
            CameraState.VideoRecording -> CameraState.StoppingVideoRecording
            CameraState.VideoProcessingAndRecording -> CameraState.StoppingVideoRecordingWithProcessing
            else -> null
        }
        return trySwitchState(desiredState, "Stop Video Recording")
    }

    /**
     * Lands in VideoProcessing if processing was on when stopping began or was enabled during it,
     * otherwise in Idle.
     */
    fun disableRecordingComplete():Boolean{
        val desiredState = when (activeCameraState){
            CameraState.StoppingVideoRecording -> CameraState.Idle
            CameraState.StoppingVideoRecordingWithProcessing -> CameraState.VideoProcessing
            else -> null
        }
        return trySwitchState(desiredState, "Stop Video Recording")
    }

    fun getActiveState():CameraState{
        return activeCameraState
    }

    /**
     * Terminating and every recording or processing state count as initialized, and only the four
     * pre-initialization states return false.
     */
    fun isInitialized():Boolean{
        return when(activeCameraState){
            CameraState.Uninitialized, CameraState.PendingProcessing , CameraState.Initializing, CameraState.InitializingWithProcessing -> false
            else -> true
        }
    }

    fun isTerminating():Boolean{
        return activeCameraState == CameraState.Terminating
    }

    /**
     * Starting and stopping states return false, so this is true only while recording is fully
     * established.
     */
    fun isRecording():Boolean{
        return activeCameraState == CameraState.VideoRecording || activeCameraState == CameraState.VideoProcessingAndRecording
    }
}
