/*
 * Copies every entry of a CustomKeysForTest into a MetricEvent, grouped by value type in string,
 * double, long, boolean and timestamp order, and returns that same event.
 */
package com.amazon.wellness.platform.minerva

import com.amazon.minerva.client.thirdparty.api.MetricEvent

fun addCustomKeysToMetricEvent(minervaMetricEvent: MetricEvent, customKeys: CustomKeysForTest) = minervaMetricEvent.apply {
    customKeys.stringKeys.forEach { addString(it.key, it.value) }
    customKeys.doubleKeys.forEach { addDouble(it.key, it.value) }
    customKeys.longKeys.forEach { addLong(it.key, it.value) }
    customKeys.booleanKeys.forEach { addBoolean(it.key, it.value) }
    customKeys.timestampKeys.forEach { addTimestamp(it.key, it.value) }
}
