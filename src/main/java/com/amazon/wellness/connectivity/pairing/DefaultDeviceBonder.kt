/*
 * Bonds and unbonds a Bluetooth accessory, running both operations through doLinearly on one
 * shared SingleThreadedActor. Each call resolves the accessory address to a device, does nothing
 * when the device is already in the wanted state, and otherwise suspends until the platform
 * reports an outcome. Bonding waits on a callback from a supplied bonder. Unbonding registers a
 * bond-state broadcast receiver, requests removal and waits under a timeout. Outcomes are recorded
 * as counters under the "DeviceBonder" service name, and the receiver field holds state shared
 * between the listener and the timeout path.
 */
package com.amazon.wellness.connectivity.pairing

import android.bluetooth.BluetoothDevice
import android.content.BroadcastReceiver
import android.content.Context
import android.content.IntentFilter

import com.amazon.alexa.accessory.Accessory
import com.amazon.alexa.accessory.bluetooth.BluetoothDeviceBonder
import com.amazon.alexa.accessory.internal.bluetooth.BluetoothBondStateChangedReceiver
import com.amazon.alexa.accessory.internal.bluetooth.BluetoothUtils
import com.amazon.alexa.accessory.internal.bluetooth.DefaultBluetoothDeviceBonder
import com.amazon.wellness.connectivity.utility.SingleThreadedActor
import com.amazon.wellness.connectivity.utility.accessoryRedactedName
import com.amazon.wellness.platform.metrics.Metrics
import com.amazon.wellness.platform.metrics.ServiceMetrics

import java.util.concurrent.TimeUnit

import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeout

/**
 * The bonder and receiver suppliers and the timeout can be injected; the default timeout is 8
 * seconds, which is 8000 ms.
 */
public class DefaultDeviceBonder(
  private val context: Context,
  private val deviceBonderSupplier: (Context) -> BluetoothDeviceBonder =
    { DefaultBluetoothDeviceBonder(it, 0) },
  private val bluetoothStateChangerSupplier: (
    BluetoothBondStateChangedReceiver.Listener,
  ) -> BroadcastReceiver = { BluetoothBondStateChangedReceiver(it) },
  private val broadcastReceiverTimeout: Long = TimeUnit.SECONDS.toMillis(8),
  private val coreMetrics: Metrics,
) : DeviceBonder {
  private val singleThreadedActor = SingleThreadedActor(GlobalScope)
  // Holds the receiver from registration until an outcome or a timeout, so either path can
  // unregister it; null when no removal is pending.
  private var bondStateChangeReceiver: BroadcastReceiver? = null
  private val metrics = ServiceMetrics(coreMetrics, "DeviceBonder")

  override suspend fun bondAccessory(accessory: Accessory) {
    singleThreadedActor.doLinearly {
      val device = BluetoothUtils.deviceFromAddress(context, accessory.address)
        ?: throw DeviceBondException.DeviceNotFoundException("Not found device for ${accessoryRedactedName()}")

      // Records 1.0 when the device was already bonded and 0.0 when a bond will be attempted,
      // before any bonding starts.
      emitBondingMetric(
        methodName = "bondAccessory",
        metricName = "device.AlreadyBonded",
        metricValue = if (device.bondState == BluetoothDevice.BOND_BONDED) 1.0 else 0.0,
      )
      if (device.bondState != BluetoothDevice.BOND_BONDED) {
        createBond(device)
      }
    }
  }

  private fun emitBondingMetric(
    methodName: String,
    metricName: String,
    metricValue: Double,
  ) {
    val serviceMetrics = metrics.metrics
    val event = serviceMetrics.createMetricEvent(metrics.serviceName, methodName)
    // The finally block makes sure the event is recorded even if adding the counter throws.
    try {
      event.addCounter(metricName, metricValue)
    } finally {
      serviceMetrics.recordMetric(event, null)
    }
  }

  override suspend fun unbondAccessory(accessory: Accessory) {
    singleThreadedActor.doLinearly {
      val device = BluetoothUtils.deviceFromAddress(context, accessory.address)
        ?: throw DeviceBondException.DeviceNotFoundException("Not found device for ${accessoryRedactedName()}")

      // Only a bonded device is unbonded; a device in BOND_NONE or BOND_BONDING returns without
      // any action.
      if (device.bondState == BluetoothDevice.BOND_BONDED) {
        removeBond(device)
      }
    }
  }

  @Throws(DeviceBondException.DeviceCreateBondException::class)
  private suspend fun createBond(device: BluetoothDevice) =
    suspendCoroutine { cont ->
      val deviceBonder = deviceBonderSupplier(context)
      // Each call gets a fresh bonder from the supplier, and the coroutine resumes only when
      // onBondCompleted or onBondFailed fires.
      deviceBonder.createBond(
        device,
        BluetoothDevice.TRANSPORT_AUTO,
        object : BluetoothDeviceBonder.Callback {
          override fun onBondFailed(failedBondDevice: BluetoothDevice) {
            cont.resumeWithException(DeviceBondException.DeviceCreateBondException("Device $failedBondDevice can not be bonded"))
          }

          override fun onBondCompleted(completedBondDevice: BluetoothDevice) =
            cont.resume(Unit)
        },
      )
    }

  // Waits for the bond state broadcast, giving up after broadcastReceiverTimeout.
  @Throws(DeviceBondException.DeviceBondRemovalException::class)
  private suspend fun removeBond(device: BluetoothDevice) =
    try {
      // If no matching broadcast arrives within broadcastReceiverTimeout, the
      // TimeoutCancellationException is caught below.
      withTimeout(broadcastReceiverTimeout) {
        suspendCancellableCoroutine<Unit> { cont ->
          bondStateChangeReceiver = bluetoothStateChangerSupplier(
            object : BluetoothBondStateChangedReceiver.Listener {
              override fun onBondStateChanged(
                changeDevice: BluetoothDevice,
                previousState: Int,
                currentState: Int,
              ) {
                // Unregistering before resuming stops a later broadcast from resuming the same
                // continuation a second time.
                removeAndCleanBroadcastReceiver()
                // Only BOND_NONE counts as success; any other state, such as BOND_BONDING, fails
                // the removal with a Success counter of 0.0.
                if (currentState == BluetoothDevice.BOND_NONE) {
                  emitBondingMetric("unbondAccessory", "Success", 1.0)
                  cont.resume(Unit)
                } else {
                  emitBondingMetric("unbondAccessory", "Success", 0.0)
                  cont.resumeWithException(
                    DeviceBondException.DeviceBondRemovalException(
                      "Device $device can not be unbonded",
                    ),
                  )
                }
              }
            },
          )
            .also { receiver ->
              context.registerReceiver(
                receiver,
                IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED),
              )
            }
          // Removal is requested only after the receiver is registered, so a quick state change is
          // not missed.
          BluetoothUtils.removeBond(device)
        }
      }
    } catch (e: TimeoutCancellationException) {
      // On timeout, the code records failure, unregisters the still-pending receiver and rethrows
      // as a removal exception.
      emitBondingMetric("unbondAccessory", "Success", 0.0)
      removeAndCleanBroadcastReceiver()
      throw DeviceBondException.DeviceBondRemovalException("Device can not be unbonded due to timeout")
    }

  // When no receiver is held, the context is left untouched and the field simply stays null.
  private fun removeAndCleanBroadcastReceiver() {
    bondStateChangeReceiver?.let {
      context.unregisterReceiver(it)
    }
    bondStateChangeReceiver = null
  }
}
