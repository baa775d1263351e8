package com.amazon.wellness.jack.person

/**
 * Enum representing device types.
 */
enum class Device {
	/**
	 * CpmNet changes interpreter options only for NNAPI.
	 */
	CPU,
	NNAPI,
	GPU
}
