/*
 * Defines the typed conversions used when evaluating conditions: each kind has one method reading
 * the policy-side condition value and one reading the request-side context value.
 * evaluateForSideEffects runs the context-side conversion for a key type and discards the result.
 */
package lorveza.impl;

import com.amazon.balsa.proto.Balsa;
import com.amazon.balsa.util.Base64ByteString;

import java.math.BigDecimal;

abstract class TypeConverter {

  /**
   * Only an exception thrown by the conversion has an effect; null values and STRING keys are
   * never checked, and an unknown kind throws IMPOSSIBLE.
   */
  void evaluateForSideEffects(Condition.Type.Kind keyType, Object contextValue) {
    if (contextValue == null) {
      return;
    }
    switch (keyType) {
      case ARN:
        arnFromContextValue(contextValue);
        return;
      case BOOLEAN:
        booleanFromContextValue(contextValue);
        return;
      case BIG_DECIMAL:
        bigDecimalFromContextValue(contextValue);
        return;
      case EPOCH_SECONDS_LONG:
        epochSecondsFromContextValue(contextValue);
        return;
      case IP_ADDRESS:
        ipAddressFromContextValue(contextValue);
        return;
      case STRING:
        return;
      case BINARY:
        binaryFromContextValue(contextValue);
        return;
      default:
        throw Util.IMPOSSIBLE;
    }
  }

  /**
   * IP conditions parse a range on the policy side but a single address on the request side.
   */
  abstract IpRange ipRangeFromConditionValue(Balsa.ConditionValue conditionValue);

  abstract IpAddress ipAddressFromContextValue(Object contextValue);

  abstract Arn arnFromConditionValue(Balsa.ConditionValue conditionValue);

  abstract Arn arnFromContextValue(Object contextValue);

  abstract Boolean booleanFromConditionValue(Balsa.ConditionValue conditionValue);

  abstract Boolean booleanFromContextValue(Object contextValue);

  abstract BigDecimal bigDecimalFromConditionValue(Balsa.ConditionValue conditionValue);

  abstract BigDecimal bigDecimalFromContextValue(Object contextValue);

  abstract long epochSecondsFromConditionValue(Balsa.ConditionValue conditionValue);

  abstract long epochSecondsFromContextValue(Object contextValue);

  /**
   * Strings have a context-side converter only.
   */
  abstract String stringFromContextValue(Object contextValue);

  abstract Base64ByteString binaryFromConditionValue(Balsa.ConditionValue conditionValue);

  abstract Base64ByteString binaryFromContextValue(Object contextValue);

}
