/*
 * Supplies service implementations without a lookup: each method returns an iterator over one
 * fixed instance, a TzdbZoneRulesProvider for zone rules or an AndroidExceptionPreHandler for
 * coroutine exceptions.
 */
package unnamed;

import java.util.Arrays;
import java.util.Iterator;
import java.util.ServiceConfigurationError;

import kotlinx.coroutines.android.AndroidExceptionPreHandler;

import org.threeten.bp.zone.TzdbZoneRulesProvider;

public final class $$ServiceLoaderMethods {
  public static Iterator $load1() {
    try {
      return Arrays.asList(
          new org.threeten.bp.zone.ZoneRulesProvider[] {new TzdbZoneRulesProvider()})
      .iterator();
    } catch (Throwable t) {
      // Any construction failure, errors included, is rethrown as ServiceConfigurationError with
      // the original as cause.
      throw new ServiceConfigurationError(t.getMessage(), t);
    }
  }

  public static Iterator $load2() {
    try {
      return Arrays.asList(
          new kotlinx.coroutines.CoroutineExceptionHandler[] {new AndroidExceptionPreHandler()})
      .iterator();
    } catch (Throwable t) {
      throw new ServiceConfigurationError(t.getMessage(), t);
    }
  }
}
