/*
 * Caches device attribute values in one process-wide instance, fetching each through the
 * attribute's own fetchValue on first request. Every public method synchronizes on that instance,
 * so lookups, fetches and clearing never interleave.
 */
package com.amazon.identity.auth.device.attribute;

import android.content.Context;
import android.text.TextUtils;

import com.amazon.identity.auth.device.utils.AppUtils;

import java.util.EnumMap;

public final class DeviceAttributeCache {
   private static final String TAG;
   private static final DeviceAttributeCache INSTANCE;
   private final EnumMap<DeviceAttribute, Object> values = new EnumMap<>(DeviceAttribute.class);

   private DeviceAttributeCache() {
   }

   public static DeviceAttributeCache getInstance() {
      return INSTANCE;
   }

   public synchronized Object getAttribute(Context context, DeviceAttribute attribute) {
      Object value = this.values.get(attribute);
      // A stored null counts as absent, so an attribute whose fetch returned null is fetched again
      // on every call.
      return value != null ? value : this.fetchAttribute(context, attribute);
   }

   public synchronized void clearCache() {
      // Afterwards each attribute is fetched afresh on its next getAttribute call.
      this.values.clear();
   }

   private synchronized Object fetchAttribute(Context context, DeviceAttribute attribute) {
      Object value = attribute.fetchValue(context);
      // Empty string values are returned but not cached, so they are fetched again next time.
      if (value instanceof String && TextUtils.isEmpty((String)value)) {
         return value;
      } else {
         AppUtils.i(TAG, String.format("Setting device attribute %s to %s", attribute.toString(), value));
         this.values.put(attribute, value);
         return value;
      }
   }

   static {
      TAG = "com.amazon.identity.auth.device.attribute.a";
      INSTANCE = new DeviceAttributeCache();
   }
}
