/*
 * Decides whether a block of conditions holds against a map of context values keyed by name.
 * matches walks each entry, looks up its context value by the key's string name and chooses a
 * predicate that tests one condition value against one context value in its positive form. match1
 * then applies the entry's qualifier (single value, for all values, for any value), the negated
 * and if-exists variants and the missing-key rules. Type supplies the value kind, the if-exists
 * flag and the negation flag for each condition type. ContextValue lets a scalar, a list or a
 * missing value be walked the same way.
 */
package lorveza.impl;

import com.amazon.balsa.proto.Balsa;
import com.amazon.balsa.util.Base64ByteString;

import java.util.List;
import java.util.Map;
import java.util.function.BiPredicate;

/**
 * Holds only static methods; the per-type behaviour is spread over the switch in matches and the
 * three switches in Type, and each must list a type for it to work.
 */
final class Condition {
  /**
   * Converts a {@link Balsa.ConditionKey} to the corresponding case-insensitive key name.
   */
  private static String conditionKeyToCiString(Balsa.ConditionKey key) {
    // A key given as a string is used verbatim; an enum key maps to a fixed name, and any enum
    // value not listed throws Util.IMPOSSIBLE.
    if (key.hasStringKey()) {
      return key.getStringKey();
    } else {
      switch (key.getEnumKey()) {
        case AWS_CURRENT_TIME:
          return "aws:CurrentTime";
        case AWS_SECURE_TRANSPORT:
          return "aws:SecureTransport";
        case AWS_SOURCE_IP:
          return "aws:SourceIp";
        case AWS_USER_AGENT:
          return "aws:UserAgent";
        default:
          throw Util.IMPOSSIBLE;
      }
    }
  }

  /**
   * Returns the string form of a {@link Balsa.ConditionValue}.
   */
  static String conditionValueToString(Balsa.ConditionValue val) {
    // The string, ignore-case and like predicates read the condition value through this, so they
    // compare its string field with the context value's string form.
    return val.getString();
  }

  /**
   * Tests whether a block condition matches.
   *
   * <p>If all conditions match, returns true; otherwise returns false. Note that an empty set of
   * conditions always returns true.
   *
   * @param cb The condition block.
   * @param context The context values, keyed by condition key name.
   */
  static boolean matches(
      Runtime runtime,
      Balsa.ConditionBlock cb,
      Map<String, Object> context,
      boolean strictVariableParsing) {
    // Entries are ANDed: the loop returns false at the first entry that fails, so later entries
    // and their value conversions are not run.
    for (Balsa.ConditionEntry e : cb.getEntryList()) {
      final Balsa.ConditionType type = e.getType();
      final Balsa.ConditionQualifier qualifier = e.getQualifier();
      // A key absent from the map gives null, which match1 treats as a missing key.
      final Object contextValue = context.get(conditionKeyToCiString(e.getKey()));
      final List<Balsa.ConditionValue> conditionValues = e.getValueList();
      // Each case hands match1 a predicate in positive form; the NOT and IfExists variants share
      // it because match1 reads negation and if-exists from the type itself.
      switch (type) {
        case STRING_EQUALS:
        case STRING_EQUALS_IF_EXISTS:
        case STRING_NOT_EQUALS:
        case STRING_NOT_EQUALS_IF_EXISTS:
          // The contextVal != null guard covers null elements inside a multi-valued context value;
          // in the single-value case a missing key never reaches the predicate because match1
          // decides it first.
          if (!match1(
              runtime,
              type,
              qualifier,
              conditionValues,
              contextValue,
              (condValue, contextVal) ->
                  contextVal != null
                      && StringUtil.caseSensitiveLiteralMatch(
                          conditionValueToString(condValue),
                          runtime.getTypeConverter().stringFromContextValue(contextVal),
                          context,
                          strictVariableParsing))) {
            return false;
          }
          break;
        // Same flow as the case-sensitive branch, with the case-insensitive literal matcher; the
        // context map and the strict flag are passed on to it.
        case STRING_EQUALS_IGNORE_CASE:
        case STRING_EQUALS_IGNORE_CASE_IF_EXISTS:
        case STRING_NOT_EQUALS_IGNORE_CASE:
        case STRING_NOT_EQUALS_IGNORE_CASE_IF_EXISTS:
          if (!match1(
              runtime,
              type,
              qualifier,
              conditionValues,
              contextValue,
              (condValue, contextVal) ->
                  contextVal != null
                      && StringUtil.caseInsensitiveLiteralMatch(
                          conditionValueToString(condValue),
                          runtime.getTypeConverter().stringFromContextValue(contextVal),
                          context,
                          strictVariableParsing))) {
            return false;
          }
          break;
        // Like types go through caseSensitiveApproxMatch with the condition string first and the
        // context string second; no case-insensitive like type exists in this switch.
        case STRING_LIKE:
        case STRING_LIKE_IF_EXISTS:
        case STRING_NOT_LIKE:
        case STRING_NOT_LIKE_IF_EXISTS:
          if (!match1(
              runtime,
              type,
              qualifier,
              conditionValues,
              contextValue,
              (condValue, contextVal) ->
                  contextVal != null
                      && StringUtil.caseSensitiveApproxMatch(
                          conditionValueToString(condValue),
                          runtime.getTypeConverter().stringFromContextValue(contextVal),
                          context,
                          strictVariableParsing))) {
            return false;
          }
          break;
        // Both sides are converted to epoch-second longs and compared as numbers, not as strings.
        case DATE_EQUALS:
        case DATE_EQUALS_IF_EXISTS:
        case DATE_NOT_EQUALS:
        case DATE_NOT_EQUALS_IF_EXISTS:
          if (!match1(
              runtime,
              type,
              qualifier,
              conditionValues,
              contextValue,
              (condValue, contextVal) ->
                  contextVal != null
                      && (runtime.getTypeConverter().epochSecondsFromConditionValue(condValue)
                          == runtime.getTypeConverter().epochSecondsFromContextValue(contextVal)))) {
            return false;
          }
          break;
        // Greater than means the context time is later: condition 100 and context 150 give 100 <
        // 150, a match, while context 100 does not match.
        case DATE_GREATER_THAN:
        case DATE_GREATER_THAN_IF_EXISTS:
          if (!match1(
              runtime,
              type,
              qualifier,
              conditionValues,
              contextValue,
              (condValue, contextVal) ->
                  contextVal != null
                      && (runtime.getTypeConverter().epochSecondsFromConditionValue(condValue)
                          < runtime.getTypeConverter().epochSecondsFromContextValue(contextVal)))) {
            return false;
          }
          break;
        // Inclusive form of greater than: condition 100 and context 100 match.
        case DATE_GREATER_THAN_EQUALS:
        case DATE_GREATER_THAN_EQUALS_IF_EXISTS:
          if (!match1(
              runtime,
              type,
              qualifier,
              conditionValues,
              contextValue,
              (condValue, contextVal) ->
                  contextVal != null
                      && (runtime.getTypeConverter().epochSecondsFromConditionValue(condValue)
                          <= runtime.getTypeConverter().epochSecondsFromContextValue(contextVal)))) {
            return false;
          }
          break;
        // Less than puts the context value on the left: context 90 against condition 100 matches.
        case DATE_LESS_THAN:
        case DATE_LESS_THAN_IF_EXISTS:
          if (!match1(
              runtime,
              type,
              qualifier,
              conditionValues,
              contextValue,
              (condValue, contextVal) ->
                  contextVal != null
                      && (runtime.getTypeConverter().epochSecondsFromContextValue(contextVal)
                          < runtime.getTypeConverter().epochSecondsFromConditionValue(condValue)))) {
            return false;
          }
          break;
        // Inclusive form of less than: context 100 against condition 100 matches.
        case DATE_LESS_THAN_EQUALS:
        case DATE_LESS_THAN_EQUALS_IF_EXISTS:
          if (!match1(
              runtime,
              type,
              qualifier,
              conditionValues,
              contextValue,
              (condValue, contextVal) ->
                  contextVal != null
                      && runtime.getTypeConverter().epochSecondsFromContextValue(contextVal)
                          <= runtime.getTypeConverter().epochSecondsFromConditionValue(condValue))) {
            return false;
          }
          break;
        // The condition value becomes a range and the context value, through its string form, an
        // address; the predicate holds when the range contains it, and NotIpAddress is the
        // inversion match1 applies.
        case IP_ADDRESS:
        case IP_ADDRESS_IF_EXISTS:
        case NOT_IP_ADDRESS:
        case NOT_IP_ADDRESS_IF_EXISTS:
          if (!match1(
              runtime,
              type,
              qualifier,
              conditionValues,
              contextValue,
              (condValue, contextVal) ->
                  contextVal != null
                      && runtime
                          .getTypeConverter()
                          .ipRangeFromConditionValue(condValue)
                          .contains(
                              runtime
                                  .getTypeConverter()
                                  .ipAddressFromContextValue(
                                      runtime
                                          .getTypeConverter()
                                          .stringFromContextValue(contextVal))))) {
            return false;
          }
          break;
        // Equality is decided by compareTo returning zero; NumericNotEquals shares this predicate
        // and match1 flips the result.
        case NUMERIC_EQUALS:
        case NUMERIC_EQUALS_IF_EXISTS:
        case NUMERIC_NOT_EQUALS:
        case NUMERIC_NOT_EQUALS_IF_EXISTS:
          if (!match1(
              runtime,
              type,
              qualifier,
              conditionValues,
              contextValue,
              (condValue, contextVal) ->
                  contextVal != null
                      && runtime
                          .getTypeConverter()
                          .bigDecimalFromConditionValue(condValue)
                          .compareTo(runtime.getTypeConverter().bigDecimalFromContextValue(contextVal))
                          == 0)) {
            return false;
          }
          break;
        // Greater than compares context against condition: context 5 and condition 3 give
        // compareTo 1, which is > 0, a match.
        case NUMERIC_GREATER_THAN:
        case NUMERIC_GREATER_THAN_IF_EXISTS:
          // Numeric ordering uses compareTo, so 1.0 and 1.00 compare as equal, as in the equality
          // check above.
          if (!match1(
              runtime,
              type,
              qualifier,
              conditionValues,
              contextValue,
              (condValue, contextVal) ->
                  contextVal != null
                      && runtime.getTypeConverter().bigDecimalFromContextValue(contextVal)
                              .compareTo(
                                  runtime.getTypeConverter().bigDecimalFromConditionValue(condValue))
                          > 0)) {
            return false;
          }
          break;
        // Inclusive form: context 3 and condition 3 give compareTo 0, which passes >= 0.
        case NUMERIC_GREATER_THAN_EQUALS:
        case NUMERIC_GREATER_THAN_EQUALS_IF_EXISTS:
          if (!match1(
              runtime,
              type,
              qualifier,
              conditionValues,
              contextValue,
              (condValue, contextVal) ->
                  contextVal != null
                      && runtime.getTypeConverter().bigDecimalFromContextValue(contextVal)
                              .compareTo(
                                  runtime.getTypeConverter().bigDecimalFromConditionValue(condValue))
                          >= 0)) {
            return false;
          }
          break;
        // Less than: context 2 against condition 3 gives compareTo -1, a match.
        case NUMERIC_LESS_THAN:
        case NUMERIC_LESS_THAN_IF_EXISTS:
          if (!match1(
              runtime,
              type,
              qualifier,
              conditionValues,
              contextValue,
              (condValue, contextVal) ->
                  contextVal != null
                      && runtime.getTypeConverter().bigDecimalFromContextValue(contextVal)
                              .compareTo(
                                  runtime.getTypeConverter().bigDecimalFromConditionValue(condValue))
                          < 0)) {
            return false;
          }
          break;
        // Inclusive less than: equal values give 0 and pass.
        case NUMERIC_LESS_THAN_EQUALS:
        case NUMERIC_LESS_THAN_EQUALS_IF_EXISTS:
          if (!match1(
              runtime,
              type,
              qualifier,
              conditionValues,
              contextValue,
              (condValue, contextVal) ->
                  contextVal != null
                      && runtime.getTypeConverter().bigDecimalFromContextValue(contextVal)
                              .compareTo(
                                  runtime.getTypeConverter().bigDecimalFromConditionValue(condValue))
                          <= 0)) {
            return false;
          }
          break;
        // Both sides are converted to Boolean and compared with equals; no negated Bool type
        // exists, so match1 never inverts this result.
        case BOOL:
        case BOOL_IF_EXISTS:
          if (!match1(
              runtime,
              type,
              qualifier,
              conditionValues,
              contextValue,
              (condValue, contextVal) ->
                  contextVal != null
                      && runtime
                          .getTypeConverter()
                          .booleanFromConditionValue(condValue)
                          .equals(runtime.getTypeConverter().booleanFromContextValue(contextVal)))) {
            return false;
          }
          break;
        // Null has no null guard because nullness is what it tests: the predicate holds when the
        // value's nullness equals the condition flag, so a present scalar matches only a false
        // flag. In the single-value case a missing key or a list is decided inside match1 before
        // this runs.
        case NULL:
          if (!match1(
              runtime,
              type,
              qualifier,
              conditionValues,
              contextValue,
              (condValue, contextVal) ->
                  (contextVal == null)
                      == runtime.getTypeConverter().booleanFromConditionValue(condValue))) {
            return false;
          }
          break;
        // Equals and like types share one predicate here; the context map is passed on to
        // arnMatch.
        case ARN_EQUALS:
        case ARN_EQUALS_IF_EXISTS:
        case ARN_LIKE:
        case ARN_LIKE_IF_EXISTS:
        case ARN_NOT_EQUALS:
        case ARN_NOT_EQUALS_IF_EXISTS:
        case ARN_NOT_LIKE:
        case ARN_NOT_LIKE_IF_EXISTS:
          if (!match1(
              runtime,
              type,
              qualifier,
              conditionValues,
              contextValue,
              (condValue, contextVal) ->
                  contextVal != null
                      && StringUtil.arnMatch(
                          runtime.getTypeConverter().arnFromConditionValue(condValue),
                          runtime
                              .getTypeConverter()
                              .arnFromContextValue(contextVal),
                          context))) {
            return false;
          }
          break;
        case BINARY_EQUALS:
        case BINARY_EQUALS_IF_EXISTS:
        case BINARY_NOT_EQUALS:
        case BINARY_NOT_EQUALS_IF_EXISTS:
          if (!match1(
              runtime,
              type,
              qualifier,
              conditionValues,
              contextValue,
              (condValue, contextVal) -> {
                // Each side is converted to a Base64ByteString before comparing.
                final Base64ByteString bsc =
                    runtime
                        .getTypeConverter()
                        .binaryFromConditionValue(condValue);
                final Base64ByteString bsx =
                    runtime
                        .getTypeConverter()
                        .binaryFromContextValue(contextVal);
                // A null converted condition value never matches; otherwise the two byte strings
                // must be equal.
                return bsc != null && bsc.equals(bsx);
              })) {
            return false;
          }
          break;
        // A condition type not listed above lands here and throws instead of counting as a match
        // or a failure.
        default:
          throw Util.IMPOSSIBLE;
      }
    }
    // Reached only when every entry passed, which includes a block with no entries.
    return true;
  }
  /**
   * Matches a single condition, implementing quantifiers.
   *
   * @param function Function to calculate whether a single value matches.
   * @throws StatementLevelException
   */
  private static boolean match1(
      Runtime runtime,
      Balsa.ConditionType type,
      Balsa.ConditionQualifier qualifier,
      List<Balsa.ConditionValue> conditionValueList,
      Object contextValueList,
      BiPredicate<Balsa.ConditionValue, Object> function) {
    // The predicate is always positive; negated decides whether a predicate match means success or
    // failure for the whole entry.
    final boolean negated = Type.isNegative(type);
    // The qualifier decides how a possibly multi-valued context value is combined with the list of
    // condition values.
    switch (qualifier) {
      case SINGLE_VALUE:
        {
          // With no context value the predicate is never called; the result comes only from the
          // if-exists, negated and Null rules below.
          if (contextValueList == null) {
            // IfExists types treat a missing key as satisfied, so this check comes before all
            // others.
            if (Type.isIfExists(type)) {
              return true;
            }
            if (negated) {
              // A negated operator always matches when the key does not exist.
              return true;
            }
            if (type == Balsa.ConditionType.NULL) {
              // A missing key matches Null when any condition value is true.
              for (Balsa.ConditionValue val : conditionValueList) {
                if (runtime.getTypeConverter().booleanFromConditionValue(val)) return true;
              }
            }
            // Any other non-negated type, such as StringEquals, fails on a missing key, as does
            // Null when every flag is false.
            return false;
          }

          if (ContextValue.isIterable(contextValueList)) {
            // A single-valued quantifier but a multi-valued key, which we may only encounter when
            // evaluating a Null operator.
            if (type != Balsa.ConditionType.NULL) {
              // Only the Null operator is allowed to have a multi-valued key here.
              throw new StatementLevelException("");
            }
            // An empty list counts as null and a non-empty list as present.
            boolean nullness = ContextValue.isEmptyIterable(contextValueList);
            for (Balsa.ConditionValue val : conditionValueList) {
              // |val| indicates whether we want nullness == true.
              if (nullness == runtime.getTypeConverter().booleanFromConditionValue(val)) return true;
            }
            // No flag matched the list's nullness, for example a non-empty list against a single
            // true flag.
            return false;
          } else {
            // Scalar case: condition values are ORed and the first match decides. Example:
            // StringNotEquals with values a and b against context c matches neither and returns
            // negated, true; against a it returns false at once.
            for (Balsa.ConditionValue val : conditionValueList) {
              if (function.test(val, contextValueList)) {
                return !negated;
              }
            }
            return negated;
          }
        }
      case FOR_ALL_VALUES:
        {
          // Kind picks the conversion evaluateForSideEffects uses; the first loop runs it over
          // every context value before the second loop can return early.
          final Type.Kind kind = Type.kind(type);
          for (final Object contextValue : ContextValue.asIterable(contextValueList)) {
            runtime.getTypeConverter().evaluateForSideEffects(kind, contextValue);
          }
          // A null or empty context value gives no iterations, so the entry passes.
          for (final Object contextValue : ContextValue.asIterable(contextValueList)) {
            // A null element is skipped for IfExists types; for other types it goes to the
            // predicate like any other element.
            if (contextValue == null && Type.isIfExists(type)) continue;
            // have records whether any condition value matched the current element.
            boolean have = false;
            for (final Balsa.ConditionValue val : conditionValueList) {
              if (function.test(val, contextValue)) {
                if (negated) {
                  // forAllValues with a negated operator fails as soon as any value matches
                  return false;
                }
                have = true;
                break;
              }
            }
            // A non-negated operator needs every element to match some condition value. Example:
            // ForAllValues with StringEquals a, b against context a, c fails at c.
            if (!have) {
              if (!negated) {
                return false;
              }
            }
          }
          // Every element met the rule: matched for positive types, unmatched for negated ones.
          return true;
        }
      case FOR_ANY_VALUE:
        {
          // Same side-effect pass as the for-all branch, run before any early return.
          final Type.Kind kind = Type.kind(type);
          for (final Object contextValue : ContextValue.asIterable(contextValueList)) {
            runtime.getTypeConverter().evaluateForSideEffects(kind, contextValue);
          }
          // A null or empty context value skips the loop and falls through to false.
          for (final Object contextValue : ContextValue.asIterable(contextValueList)) {
            // A null element with an IfExists type makes the whole entry pass at once.
            if (contextValue == null && Type.isIfExists(type)) {
              return true;
            }
            boolean have = false;
            for (final Balsa.ConditionValue val : conditionValueList) {
              // A positive operator passes as soon as one element matches any condition value.
              if (function.test(val, contextValue)) {
                // For a negated operator a matched element does not satisfy it, so the loop moves
                // on to the next element.
                if (negated) {
                  have = true;
                  break;
                }
                return true;
              }
            }
            // Example: ForAnyValue with StringNotEquals a against context a, b: a matches and the
            // loop continues, then b matches nothing and the entry returns true.
            if (!have) {
              if (negated) {
                // forAnyValue with a negated operator matches on any value left unmatched
                return true;
              }
            }
          }
          // No element satisfied the operator, or there were no elements.
          return false;
        }
      default:
        // An unknown qualifier throws rather than being treated as a result.
        throw Util.IMPOSSIBLE;
    }
  }

  /**
   * Lookup tables keyed by condition type; a type absent from a table throws Util.IMPOSSIBLE when
   * that table is consulted, so a new type has to be added to each switch.
   */
  static final class Type {
    /**
     * Groups types by the value conversion they need; match1 passes the kind to
     * evaluateForSideEffects.
     */
    static enum Kind {
      ARN,
      BINARY,
      BIG_DECIMAL,
      BOOLEAN,
      EPOCH_SECONDS_LONG,
      IP_ADDRESS,
      STRING,
    }

    /**
     * Null is grouped with BOOLEAN because its condition values are true or false flags.
     */
    private static Kind kind(Balsa.ConditionType conditionType) {
      switch (conditionType) {
        case STRING_EQUALS:
        case STRING_EQUALS_IF_EXISTS:
        case STRING_EQUALS_IGNORE_CASE:
        case STRING_EQUALS_IGNORE_CASE_IF_EXISTS:
        case STRING_LIKE:
        case STRING_LIKE_IF_EXISTS:
        case STRING_NOT_EQUALS:
        case STRING_NOT_EQUALS_IF_EXISTS:
        case STRING_NOT_EQUALS_IGNORE_CASE:
        case STRING_NOT_EQUALS_IGNORE_CASE_IF_EXISTS:
        case STRING_NOT_LIKE:
        case STRING_NOT_LIKE_IF_EXISTS:
          return Kind.STRING;
        case DATE_EQUALS:
        case DATE_EQUALS_IF_EXISTS:
        case DATE_GREATER_THAN:
        case DATE_GREATER_THAN_EQUALS:
        case DATE_GREATER_THAN_EQUALS_IF_EXISTS:
        case DATE_GREATER_THAN_IF_EXISTS:
        case DATE_LESS_THAN:
        case DATE_LESS_THAN_EQUALS:
        case DATE_LESS_THAN_EQUALS_IF_EXISTS:
        case DATE_LESS_THAN_IF_EXISTS:
        case DATE_NOT_EQUALS:
        case DATE_NOT_EQUALS_IF_EXISTS:
          return Kind.EPOCH_SECONDS_LONG;
        case IP_ADDRESS:
        case IP_ADDRESS_IF_EXISTS:
        case NOT_IP_ADDRESS:
        case NOT_IP_ADDRESS_IF_EXISTS:
          return Kind.IP_ADDRESS;
        case NUMERIC_EQUALS:
        case NUMERIC_EQUALS_IF_EXISTS:
        case NUMERIC_GREATER_THAN:
        case NUMERIC_GREATER_THAN_EQUALS:
        case NUMERIC_GREATER_THAN_EQUALS_IF_EXISTS:
        case NUMERIC_GREATER_THAN_IF_EXISTS:
        case NUMERIC_LESS_THAN:
        case NUMERIC_LESS_THAN_EQUALS:
        case NUMERIC_LESS_THAN_EQUALS_IF_EXISTS:
        case NUMERIC_LESS_THAN_IF_EXISTS:
        case NUMERIC_NOT_EQUALS:
        case NUMERIC_NOT_EQUALS_IF_EXISTS:
          return Kind.BIG_DECIMAL;
        case BOOL:
        case BOOL_IF_EXISTS:
        case NULL:
          return Kind.BOOLEAN;
        case ARN_EQUALS:
        case ARN_EQUALS_IF_EXISTS:
        case ARN_LIKE:
        case ARN_LIKE_IF_EXISTS:
        case ARN_NOT_EQUALS:
        case ARN_NOT_EQUALS_IF_EXISTS:
        case ARN_NOT_LIKE:
        case ARN_NOT_LIKE_IF_EXISTS:
          return Kind.ARN;
        case BINARY_EQUALS:
        case BINARY_EQUALS_IF_EXISTS:
        case BINARY_NOT_EQUALS:
        case BINARY_NOT_EQUALS_IF_EXISTS:
          return Kind.BINARY;
        default:
          throw Util.IMPOSSIBLE;
      }
    }

    /**
     * Null has no IfExists variant and returns false here.
     */
    private static boolean isIfExists(Balsa.ConditionType conditionType) {
      switch (conditionType) {
        case STRING_EQUALS:
        case STRING_EQUALS_IGNORE_CASE:
        case STRING_LIKE:
        case STRING_NOT_EQUALS:
        case STRING_NOT_EQUALS_IGNORE_CASE:
        case STRING_NOT_LIKE:
        case DATE_EQUALS:
        case DATE_GREATER_THAN:
        case DATE_GREATER_THAN_EQUALS:
        case DATE_LESS_THAN:
        case DATE_LESS_THAN_EQUALS:
        case DATE_NOT_EQUALS:
        case IP_ADDRESS:
        case NOT_IP_ADDRESS:
        case NUMERIC_EQUALS:
        case NUMERIC_GREATER_THAN:
        case NUMERIC_GREATER_THAN_EQUALS:
        case NUMERIC_LESS_THAN:
        case NUMERIC_LESS_THAN_EQUALS:
        case NUMERIC_NOT_EQUALS:
        case BOOL:
        case NULL:
        case ARN_EQUALS:
        case ARN_LIKE:
        case ARN_NOT_EQUALS:
        case ARN_NOT_LIKE:
        case BINARY_EQUALS:
        case BINARY_NOT_EQUALS:
          return false;
        case STRING_EQUALS_IF_EXISTS:
        case STRING_EQUALS_IGNORE_CASE_IF_EXISTS:
        case STRING_LIKE_IF_EXISTS:
        case STRING_NOT_EQUALS_IF_EXISTS:
        case STRING_NOT_EQUALS_IGNORE_CASE_IF_EXISTS:
        case STRING_NOT_LIKE_IF_EXISTS:
        case DATE_EQUALS_IF_EXISTS:
        case DATE_GREATER_THAN_EQUALS_IF_EXISTS:
        case DATE_GREATER_THAN_IF_EXISTS:
        case DATE_LESS_THAN_EQUALS_IF_EXISTS:
        case DATE_LESS_THAN_IF_EXISTS:
        case DATE_NOT_EQUALS_IF_EXISTS:
        case IP_ADDRESS_IF_EXISTS:
        case NOT_IP_ADDRESS_IF_EXISTS:
        case NUMERIC_EQUALS_IF_EXISTS:
        case NUMERIC_GREATER_THAN_EQUALS_IF_EXISTS:
        case NUMERIC_GREATER_THAN_IF_EXISTS:
        case NUMERIC_LESS_THAN_EQUALS_IF_EXISTS:
        case NUMERIC_LESS_THAN_IF_EXISTS:
        case NUMERIC_NOT_EQUALS_IF_EXISTS:
        case BOOL_IF_EXISTS:
        case ARN_EQUALS_IF_EXISTS:
        case ARN_LIKE_IF_EXISTS:
        case ARN_NOT_EQUALS_IF_EXISTS:
        case ARN_NOT_LIKE_IF_EXISTS:
        case BINARY_EQUALS_IF_EXISTS:
        case BINARY_NOT_EQUALS_IF_EXISTS:
          return true;
        default:
          throw Util.IMPOSSIBLE;
      }
    }

    /**
     * Bool and Null have no negated variant and return false; a true result makes match1 invert
     * the predicate's outcome.
     */
    private static boolean isNegative(Balsa.ConditionType conditionType) {
      switch (conditionType) {
        case STRING_EQUALS:
        case STRING_EQUALS_IF_EXISTS:
        case STRING_EQUALS_IGNORE_CASE:
        case STRING_EQUALS_IGNORE_CASE_IF_EXISTS:
        case STRING_LIKE:
        case STRING_LIKE_IF_EXISTS:
        case DATE_EQUALS:
        case DATE_EQUALS_IF_EXISTS:
        case DATE_GREATER_THAN:
        case DATE_GREATER_THAN_EQUALS:
        case DATE_GREATER_THAN_EQUALS_IF_EXISTS:
        case DATE_GREATER_THAN_IF_EXISTS:
        case DATE_LESS_THAN:
        case DATE_LESS_THAN_EQUALS:
        case DATE_LESS_THAN_EQUALS_IF_EXISTS:
        case DATE_LESS_THAN_IF_EXISTS:
        case IP_ADDRESS:
        case IP_ADDRESS_IF_EXISTS:
        case NUMERIC_EQUALS:
        case NUMERIC_EQUALS_IF_EXISTS:
        case NUMERIC_GREATER_THAN:
        case NUMERIC_GREATER_THAN_EQUALS:
        case NUMERIC_GREATER_THAN_EQUALS_IF_EXISTS:
        case NUMERIC_GREATER_THAN_IF_EXISTS:
        case NUMERIC_LESS_THAN:
        case NUMERIC_LESS_THAN_EQUALS:
        case NUMERIC_LESS_THAN_EQUALS_IF_EXISTS:
        case NUMERIC_LESS_THAN_IF_EXISTS:
        case BOOL:
        case BOOL_IF_EXISTS:
        case NULL:
        case ARN_EQUALS:
        case ARN_EQUALS_IF_EXISTS:
        case ARN_LIKE:
        case ARN_LIKE_IF_EXISTS:
        case BINARY_EQUALS:
        case BINARY_EQUALS_IF_EXISTS:
          return false;
        case STRING_NOT_EQUALS:
        case STRING_NOT_EQUALS_IF_EXISTS:
        case STRING_NOT_EQUALS_IGNORE_CASE:
        case STRING_NOT_EQUALS_IGNORE_CASE_IF_EXISTS:
        case STRING_NOT_LIKE:
        case STRING_NOT_LIKE_IF_EXISTS:
        case DATE_NOT_EQUALS:
        case DATE_NOT_EQUALS_IF_EXISTS:
        case NOT_IP_ADDRESS:
        case NOT_IP_ADDRESS_IF_EXISTS:
        case NUMERIC_NOT_EQUALS:
        case NUMERIC_NOT_EQUALS_IF_EXISTS:
        case ARN_NOT_EQUALS:
        case ARN_NOT_EQUALS_IF_EXISTS:
        case ARN_NOT_LIKE:
        case ARN_NOT_LIKE_IF_EXISTS:
        case BINARY_NOT_EQUALS:
        case BINARY_NOT_EQUALS_IF_EXISTS:
          return true;
        default:
          throw Util.IMPOSSIBLE;
      }
    }
  }
}
