package com.amazon.axle.vbc.twirl

import android.annotation.TargetApi
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.os.Build
import android.os.SystemClock

import com.amazon.axle.vbc.twirl.data.CameraMetadata
import com.amazon.axle.vbc.twirl.data.CaptureGyroscopeAverages
import com.amazon.axle.vbc.twirl.data.CaptureOrientationMetadata
import com.amazon.axle.vbc.twirl.metadata.OrientationMetadataHelper
import com.amazon.wellness.platform.logging.AxleLog

/**
 * The class to extract Capture [CameraMetadata] from the system.
 *
 * @property captureCallback callback used for extracting camera capture information
 * @param sensorManager Android [SensorManager] object for interfacing with phone's sensors
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
class CaptureMetadataExtractor(
    val captureCallback: TwirlCaptureCallback,
    private val sensorManager: SensorManager
) : SensorEventListener {

    /**
     * Gravity vector in raw format (x,y,z)
     * x refers to the horizontal axis, y refers to the vertical axis and z refers to depth
     */
    private val rawGravity = FloatArray(3)

    /**
     * Wrapper to control the gravity data points and calculate averages
     */
    private var gravityMetadataWrapper = OrientationMetadataHelper(rawGravity.size)

    /**
     * Quaternion vector in raw format (w,x,y,z), as filled by [SensorManager.getQuaternionFromVector]
     */
    private val rawQuaternion = FloatArray(4)

    /**
     *  Wrapper to control the quaternion data points and calculate averages
     */
    private var quaternionMetadataWrapper = OrientationMetadataHelper(rawQuaternion.size)

    /**
     * The matrix to store rotation matrix data from the phone sensors in, and its remapped form
     */
    private val rawRotationMatrix = FloatArray(9)
    private val remappedRotationMatrix = FloatArray(9)

    /**
     *  Wrapper to control the remapped rotation matrix data points and calculate averages
     */
    private var rotationMatrixMetadataWrapper =
        OrientationMetadataHelper(remappedRotationMatrix.size)

    /**
     * Reporting sensor values in Euler angles.
     * These angles specifically point to rotations along the X, Y, and Z axes (or pitch, yaw, and roll)
     */
    private val orientationAngles = FloatArray(3)

    /**
     * Array to store values from accelerometers and magnetometers
     */
    private val accelerometerReading = FloatArray(3)
    private val magnetometerReading = FloatArray(3)

    /**
     * List of (Pitch, Yaw and Roll) to capture the phone orientation values
     */
    private val pitchList: MutableList<Float> = mutableListOf()
    private val rollList: MutableList<Float> = mutableListOf()
    private val yawList: MutableList<Float> = mutableListOf()

    /*
     * Capture start time in elapsed realtime millis, gets reset in [extractCaptureMetadata]
     */
    private var startTime: Long = SystemClock.elapsedRealtime()

    /**
     * Register application setup listener for sensor changes
     */
    fun registerSensors() {
        // Each sensor is registered only if the device has it; a missing sensor leaves its
        // readings at zero and its helper without samples.
        val accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)
        accelerometer?.also { acl ->
            sensorManager.registerListener(this, acl, SensorManager.SENSOR_DELAY_NORMAL)
        }

        val magneticField = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD)
        magneticField?.also { magneticFieldSensor ->
            sensorManager.registerListener(this, magneticFieldSensor, SensorManager.SENSOR_DELAY_NORMAL)
        }

        val rotationVector = sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR)
        rotationVector?.also { rotationVectorSensor ->
            sensorManager.registerListener(this, rotationVectorSensor, SensorManager.SENSOR_DELAY_NORMAL)
        }

        val gravity = sensorManager.getDefaultSensor(Sensor.TYPE_GRAVITY)
        gravity?.also { gravitySensor ->
            sensorManager.registerListener(this, gravitySensor, SensorManager.SENSOR_DELAY_NORMAL)
        }
    }

    /**
     * Callback via [SensorEventListener] Interface with sensor values
     * @param event [SensorEvent] object providing event measurements from the SensorEventListener
     */
    private fun processSensorEvent(event: SensorEvent) {
        if (event.sensor.type == Sensor.TYPE_ACCELEROMETER) {
            // Only the first three values are copied; these arrays are the inputs to
            // getRotationMatrix.
            System.arraycopy(event.values, 0, accelerometerReading, 0, accelerometerReading.size)
        } else if (event.sensor.type == Sensor.TYPE_MAGNETIC_FIELD){
            System.arraycopy(event.values, 0, magnetometerReading, 0, magnetometerReading.size)
        } else if (event.sensor.type == Sensor.TYPE_ROTATION_VECTOR) {
            // The rotation vector is converted to w,x,y,z before being stored, so the averaged
            // quaternion uses that order.
            SensorManager.getQuaternionFromVector(rawQuaternion, event.values)
            quaternionMetadataWrapper.addDataPoint(rawQuaternion)
        } else if (event.sensor.type == Sensor.TYPE_GRAVITY) {
            System.arraycopy(event.values, 0, rawGravity, 0, rawGravity.size)
            gravityMetadataWrapper.addDataPoint(rawGravity)
        }
        // calculate rotation matrix values from sensor data
        SensorManager.getRotationMatrix(rawRotationMatrix, null, accelerometerReading, magnetometerReading)

        // Remap the axes so that X stays and Y follows minus Z
        SensorManager.remapCoordinateSystem(
            rawRotationMatrix,
            SensorManager.AXIS_X,
            SensorManager.AXIS_MINUS_Z,
            remappedRotationMatrix)
        // Because every event type reaches this line, the matrix and angle samples outnumber the
        // quaternion and gravity samples, roughly four to one with all four sensors active.
        rotationMatrixMetadataWrapper.addDataPoint(remappedRotationMatrix)

        // calculate the remapped device orientation in Euler Angles
        SensorManager.getOrientation(remappedRotationMatrix, orientationAngles)
        calculateAngles(orientationAngles)
    }

    /**
     * Util to calculate Yaw, Pitch and Roll of the device
     */
    fun calculateAngles (orientationAngles: FloatArray) {
        // getOrientation fills [azimuth, pitch, roll] in radians, so index 0 is yaw here.
        val pitch: Float = orientationAngles[1]
        val roll: Float = orientationAngles[2]
        val yaw: Float = orientationAngles[0]
        yawList.add(yaw)
        pitchList.add(pitch)
        rollList.add(roll)
    }

    /**
     * Extract [CameraMetadata] from the system.
     *
     * @param captureDuration capture duration to report, or -1 to use the time since the last extraction
     * @return a [CameraMetadata] object containing this information.
     */
    fun extractCaptureMetadata(captureDuration: Long = -1L): CameraMetadata {

        // -1 is the sentinel for "no duration given"; any other value, including 0, is reported as
        // is.
        val captureTime : Long = if (captureDuration == -1L) SystemClock.elapsedRealtime() - startTime else captureDuration
        // reset start time
        startTime = SystemClock.elapsedRealtime()

        // calculate mean pitch, yaw and roll from the data points
        val avgYaw = Math.toDegrees(yawList.toList().average())
        val avgPitch = Math.toDegrees(pitchList.toList().average())
        val avgRoll = Math.toDegrees(rollList.toList().average())

        // fetch metadata containers
        val avgQuaternion = quaternionMetadataWrapper.getAverageMatrix()
        val avgGravity= gravityMetadataWrapper.getAverageMatrix()

        // Euler angles, and the average rotation matrix transposed into a 3x3 array
        val eulerDegrees = doubleArrayOf(avgYaw, avgPitch, avgRoll)
        val avgRotationVectorMatrix = rotationMatrixMetadataWrapper.getAverageMatrix()
        val rotationMatrix = Array(3) { Array(3) { 0.0 } }
        for (i in 0..2) {
            for (j in 0..2) {
                // The averaged matrix is row-major (index row*3+col), so reading element j*3+i
                // into [i][j] stores its transpose.
                rotationMatrix[i]!![j] = avgRotationVectorMatrix[j * 3 + i]
            }
        }
        // Create [CameraMetadata] object containing this information
        val gyroscopeAvgs = CaptureGyroscopeAverages(
            avgYaw,
            avgPitch,
            avgRoll
        )

        val orientationMetadata = CaptureOrientationMetadata(
            quaternions = avgQuaternion.toTypedArray(),
            eulerDegrees = eulerDegrees.toTypedArray(),
            rotationMatrix = rotationMatrix,
            gravity = avgGravity.toTypedArray()
        )

        val captureMetadata = CameraMetadata(
            iso = captureCallback.iso,
            aperture = captureCallback.aperture,
            exposureDurationSeconds = captureCallback.exposure,
            lowLightMode = captureCallback.lowLightMode,
            gyroscopeAverages = gyroscopeAvgs,
            gyroscopeAveragesDurationMs = captureTime.toInt(),
            orientation = orientationMetadata,
            // Only set when a duration was passed in
            captureDuration = if (captureDuration == -1L) null else captureDuration
        )

        AxleLog.debug("CaptureMetadata", "Capture Metadata extraction took " +
            "${SystemClock.elapsedRealtime() - startTime} ms in thread:" +
            "${Thread.currentThread()} : $captureMetadata")

        return captureMetadata
    }

    /**
     * Fetch the [CaptureResultParams] collected by the capture callback
     */
    fun extractCaptureResultParams(): CaptureResultParams {
        return captureCallback.captureResultParams
    }

    /**
     * clear lists storing previous sensor values for every SDK capture
     */
    fun clearMetadataLists() {
        // Samples accumulate until this is called, so it should run before each capture or older
        // samples mix into the averages.
        pitchList.clear()
        rollList.clear()
        yawList.clear()
        gravityMetadataWrapper.clearMetadataContainers()
        quaternionMetadataWrapper.clearMetadataContainers()
        rotationMatrixMetadataWrapper.clearMetadataContainers()
    }

    /**
     * unregister any sensor event listener interaction
     */
    fun unregisterSensors() {
        // Removes this listener from every sensor it was registered for in one call.
        sensorManager.unregisterListener(this)
    }

    override fun onSensorChanged(event: SensorEvent) {
        processSensorEvent(event)
    }

    override fun onAccuracyChanged(sensor: Sensor, accuracy: Int) {}
}
