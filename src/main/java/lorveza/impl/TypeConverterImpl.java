/*
 * Implements the conversions, mapping parse and type failures to StatementLevelException so that
 * Statement.matches treats them as a non-match. Condition-side methods render the value with
 * Condition.conditionValueToString and then parse it; context-side methods branch on the runtime
 * class of the object. The class keeps no state and is used through the shared INSTANCE.
 */
package lorveza.impl;

import balsa.internal.joda.time.DateTime;
import balsa.internal.joda.time.DateTimeZone;

import com.amazon.balsa.error.InvalidBinaryException;
import com.amazon.balsa.proto.Balsa;
import com.amazon.balsa.util.Base64ByteString;
import com.amazon.balsa.util.UnixTime;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Date;

class TypeConverterImpl extends TypeConverter {

  static final TypeConverter INSTANCE = new TypeConverterImpl();

  @Override
  IpRange ipRangeFromConditionValue(Balsa.ConditionValue conditionValue) {
    return IpAddress.parseRange(Condition.conditionValueToString(conditionValue));
  }

  @Override
  IpAddress ipAddressFromContextValue(Object contextValue) {
    // Only String context values are accepted for IP addresses; anything else fails the statement.
    if (!(contextValue instanceof String)) {
      throw new StatementLevelException("IP not a String");
    }
    return IpAddress.parse((String) contextValue);
  }

  @Override
  Arn arnFromConditionValue(Balsa.ConditionValue conditionValue) {
    try {
      return Arn.fromString(Condition.conditionValueToString(conditionValue));
    } catch (IllegalArgumentException e) {
      throw new StatementLevelException("Can't parse as ARN: " + conditionValue);
    }
  }

  @Override
  Arn arnFromContextValue(Object contextValue) {
    if (!(contextValue instanceof String)) {
      throw new StatementLevelException(String.format("Not a string: %s", contextValue));
    }
    String arnString = (String) contextValue;
    try {
      // Context ARNs use fromStringWithoutVariables, while condition values use fromString.
      return Arn.fromStringWithoutVariables(arnString);
    } catch (IllegalArgumentException e) {
      throw new StatementLevelException("Can't parse as ARN: " + contextValue);
    }
  }

  @Override
  Boolean booleanFromConditionValue(Balsa.ConditionValue conditionValue) {
    // parseBoolean never throws: only "true" in any case gives true, so "yes" or "1" becomes
    // false.
    return Boolean.parseBoolean(Condition.conditionValueToString(conditionValue));
  }

  @Override
  Boolean booleanFromContextValue(Object contextValue) {
    // A String is parsed the same lenient way, so "TRUE" is true and "abc" is false; other
    // non-Boolean types fail.
    if (contextValue instanceof String) {
      return Boolean.parseBoolean((String) contextValue);
    }
    if (!(contextValue instanceof Boolean)) {
      throw new StatementLevelException(String.format("%s could not be converted to Boolean", contextValue));
    }
    return (Boolean) contextValue;
  }

  @Override
  BigDecimal bigDecimalFromConditionValue(Balsa.ConditionValue conditionValue) {
    try {
      return new BigDecimal(Condition.conditionValueToString(conditionValue));
    } catch (NumberFormatException e) {
      throw new StatementLevelException(String.format("%s could not be converted into BigDecimal", conditionValue));
    }
  }

  @Override
  BigDecimal bigDecimalFromContextValue(Object contextValue) {
    // The outer catch rewraps every failure with the same message, including the inner
    // StatementLevelException and the NumberFormatException BigDecimal.valueOf throws for NaN or
    // infinite doubles.
    try {
      if (contextValue instanceof String) {
        try {
          return new BigDecimal((String) contextValue);
        } catch (NumberFormatException e) {
          throw new StatementLevelException(String.format("%s could not be converted into BigDecimal", contextValue));
        }
      } else if (contextValue instanceof BigDecimal) {
        return (BigDecimal) contextValue;
      } else if (contextValue instanceof BigInteger) {
        return new BigDecimal((BigInteger) contextValue);
      } else if (contextValue instanceof Double) {
        // valueOf goes through Double.toString, so 0.1 becomes exactly 0.1 rather than its binary
        // expansion.
        return BigDecimal.valueOf((Double) contextValue);
      } else if (contextValue instanceof Float) {
        // There is no float overload, so the value widens to double first and 0.1f becomes
        // 0.10000000149011612.
        return BigDecimal.valueOf((Float) contextValue);
      } else if (contextValue instanceof Long) {
        return BigDecimal.valueOf((Long) contextValue);
      } else if (contextValue instanceof Integer) {
        return new BigDecimal((Integer) contextValue);
      } else if (contextValue instanceof UnixTime) {
        return BigDecimal.valueOf(((UnixTime) contextValue).getTime());
      } else {
        throw new StatementLevelException(String.format("%s could not be converted into BigDecimal", contextValue));
      }
    } catch (Exception e) {
      throw new StatementLevelException(String.format("%s could not be converted into BigDecimal", contextValue));
    }
  }

  /**
   * An integer string is taken as epoch seconds directly; otherwise it is parsed as a date-time
   * with UTC as the zone and the milliseconds are divided down to seconds.
   */
  private long epochSecondsFromString(String string) {
    try {
      return Long.parseLong(string);
    } catch (NumberFormatException e) {
      try {
        // Integer division truncates toward zero: 1999 ms gives 1 and -1500 ms gives -1.
        return (new DateTime(string, DateTimeZone.UTC).getMillis() / 1000); // Yes, truncation of
                                                                            // milliseconds
      } catch (IllegalArgumentException e1) {
        throw new StatementLevelException(String.format("Can not parse as time: %s", string));
      }
    }
  }

  @Override
  long epochSecondsFromConditionValue(Balsa.ConditionValue conditionValue) {
    return epochSecondsFromString(Condition.conditionValueToString(conditionValue));
  }

  @Override
  long epochSecondsFromContextValue(Object contextValue) {
    // Only Long is read as seconds; Integer and other number types fall through to the final
    // throw.
    if (contextValue instanceof DateTime) {
      // Truncate millis
      return ((DateTime) contextValue).getMillis() / 1000;
    } else if (contextValue instanceof Long) {
      // Already epoch seconds
      return ((Long) contextValue).longValue();
    } else if (contextValue instanceof String) {
      return epochSecondsFromString((String) contextValue);
    } else if (contextValue instanceof UnixTime) {
      return ((UnixTime) contextValue).getTime();
    } else if (contextValue instanceof Date) {
      // Truncate millis
      return ((Date) contextValue).getTime() / 1000L;
    } else {
      throw new StatementLevelException(String.format("Can not parse as time: %s", contextValue));
    }
  }

  @Override
  String stringFromContextValue(Object contextValue) {
    // Any non-null object is accepted through toString; null fails the statement.
    if (contextValue == null) {
      throw new StatementLevelException("null context value");
    }
    return contextValue.toString();
  }

  @Override
  Base64ByteString binaryFromConditionValue(Balsa.ConditionValue conditionValue) {
    try {
      // Binary conditions use the raw bytes, not the string form; an invalid value is rethrown
      // with an empty message, keeping the cause.
      return Base64ByteString.fromObject(conditionValue.getBytes());
    } catch (InvalidBinaryException e) {
      throw new StatementLevelException("", e);
    }
  }

  @Override
  Base64ByteString binaryFromContextValue(Object contextValue) {
    try {
      return Base64ByteString.fromObject(contextValue);
    } catch (InvalidBinaryException e) {
      throw new StatementLevelException("", e);
    }
  }

}
