package com.amazon.wellness.connectivity.downchannel.localDestination

/**
 * Metric definitions for the local down channel handler manager.
 */
internal object DeviceDownChannelHandlerManagerMetrics {

  /**
   * Object containing metric operation names
   */
  internal object MethodName {
    /**
     * Operation names pair with SERVICE_NAME when recording register and deregister metrics.
     */
    const val REGISTER_OPERATION_NAME = "Register"
    const val DEREGISTER_OPERATION_NAME = "Deregister"
  }

  /**
   * Metric service name
   */
  const val SERVICE_NAME = "LocalDownChannelHandlerManager"
}
