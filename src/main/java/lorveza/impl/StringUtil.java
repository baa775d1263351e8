/*
 * String matching for resources, actions, principals and ARN parts. When policy variables are
 * enabled and a pattern contains "${", it first goes through Variable.subst; with escapeForGlob
 * set, ${*}, ${?} and ${$} become control characters that caseSensitiveGlobMatch matches only
 * against a literal '*', '?' or '$'. A null substitution result, from an unresolved variable,
 * makes every match return false.
 */
package lorveza.impl;

import java.util.Map;

final class StringUtil {
  /**
   * Cheap pre-check: only strings containing "${" reach the substitution parser.
   */
  private static boolean mayNeedVariableReplacement(String string) {
    return string.contains("${");
  }
  
  private static String replaceVariables(String pattern, Map<String, Object> context,
      boolean enabled, boolean escapeForGlob) throws EvaluationLevelException {
    if (!enabled || !mayNeedVariableReplacement(pattern)) {
      return pattern;
    }
    return Variable.subst(context, pattern, escapeForGlob);
  }
  
  /**
   * A null request value never matches, not even the pattern "*".
   */
  static boolean resourceMatch(String pattern, String value, Map<String, Object> context,
      boolean supportsPolicyVariables) {
    if (value == null) {
      return false;
    }
    return caseSensitiveApproxMatch(pattern, value, context, supportsPolicyVariables);
  }
  
  /**
   * requestValue is the pattern side; the six components are glob-matched in order with variables
   * always enabled, stopping at the first mismatch. A null arn gives false.
   */
  static boolean arnMatch(Arn requestValue, Arn arn, Map<String, Object> context) {
    if (arn == null) {
      return false;
    }
    return caseSensitiveApproxMatch(requestValue.prefix(), arn.prefix(), context, true)
        && caseSensitiveApproxMatch(requestValue.partition(), arn.partition(), context, true)
        && caseSensitiveApproxMatch(requestValue.service(), arn.service(), context, true)
        && caseSensitiveApproxMatch(requestValue.region(), arn.region(), context, true)
        && caseSensitiveApproxMatch(requestValue.account(), arn.account(), context, true)
        && caseSensitiveApproxMatch(requestValue.resource(), arn.resource(), context, true);
  }
  
  static boolean caseSensitiveLiteralMatch(String pattern, String value,
      Map<String, Object> context, boolean supportsPolicyVariables) throws EvaluationLevelException {
    // If substitution yields null, equals(null) is false, so an unresolved variable is a
    // non-match.
    return value.equals(replaceVariables(pattern, context, supportsPolicyVariables, false));
  }

  static boolean caseInsensitiveLiteralMatch(String pattern, String value,
      Map<String, Object> context, boolean supportsPolicyVariables) throws EvaluationLevelException {
    if (!supportsPolicyVariables || !mayNeedVariableReplacement(pattern)) {
      return pattern.equalsIgnoreCase(value);
    }
    return value
        .equalsIgnoreCase(replaceVariables(pattern, context, supportsPolicyVariables, false));
  }

  /**
   * escapeForGlob is true so that escaped wildcards produced by substitution stay literal in the
   * glob.
   */
  static boolean caseSensitiveApproxMatch(String pattern, String value,
      Map<String, Object> context, boolean supportsPolicyVariables) throws EvaluationLevelException {
    if (supportsPolicyVariables && mayNeedVariableReplacement(pattern)) {
      pattern = replaceVariables(pattern, context, supportsPolicyVariables, true);
    }
    return pattern != null && caseSensitiveGlobMatch(pattern, value);
  }

  static boolean caseInsensitiveGlobMatch(String pattern, String value) {
    return caseSensitiveGlobMatch(pattern.toLowerCase(), value.toLowerCase());
  }

  // TODO: Optimize caseSensitive* with precompile
  static boolean caseSensitiveGlobMatch(String pattern, String value) {
    // Greedy glob with backtracking to the last '*': on a mismatch the star absorbs one more value
    // char and matching resumes after it. For "a*c" on "abc": 'a' matches, '*' marks value
    // position 1, 'c' fails on 'b', the mark moves to 2, 'c' matches, and all 3 pattern chars are
    // used, so true.
    int numPatternChars = pattern.length();
    int numValueChars = value.length();
    // An empty pattern matches only an empty value.
    if (numPatternChars == 0) {
      return numValueChars == 0;
    }
    int processedPatternChars = 0;
    int processedValueChars = 0;
    int processedValueCharsMark = 0;
    int lastPatternStarLocation = -1;
    // Stops early once the last star is the final pattern char, since that star absorbs the rest
    // of the value.
    while (processedValueChars < numValueChars
        && lastPatternStarLocation != numPatternChars - 1) {
      if (processedPatternChars < numPatternChars
          && pattern.charAt(processedPatternChars) == '*') {
        lastPatternStarLocation = processedPatternChars;
        processedValueCharsMark = processedValueChars;
        processedPatternChars++;
      } else if (processedPatternChars < numPatternChars
          && ((pattern.charAt(processedPatternChars) == '?')
              || value.charAt(processedValueChars) == pattern.charAt(processedPatternChars)
              || (pattern.charAt(processedPatternChars) == (char) 0
                  && value.charAt(processedValueChars) == '*')
              || (pattern.charAt(processedPatternChars) == (char) 1
                  && value.charAt(processedValueChars) == '?')
              || (pattern.charAt(processedPatternChars) == (char) 2
                  && value.charAt(processedValueChars) == '$'))) {
        processedPatternChars++;
        processedValueChars++;
      } else {
        // No earlier star to retry, so the mismatch is final.
        if (lastPatternStarLocation == -1) {
          return false;
        }
        processedPatternChars = lastPatternStarLocation + 1;
        processedValueCharsMark++;
        processedValueChars = processedValueCharsMark;
      }
    }
    // Trailing stars match an empty remainder, so "ab**" matches "ab".
    while (processedPatternChars < numPatternChars
        && pattern.charAt(processedPatternChars) == '*') {
      processedPatternChars++;
    }
    return processedPatternChars == numPatternChars;
  }

  /**
   * Compares as if every '-' were removed: "12-34" equals "1234" but not "1235"; characters left
   * over in either string must all be dashes.
   */
  static boolean compareIgnoringDashes(String first, String second) {
    int firstLength = first.length();
    int secondLength = second.length();
    int i1 = 0;
    int i2 = 0;
    while (i1 < firstLength && i2 < secondLength) {
      char firstChar = first.charAt(i1);
      char secondChar = second.charAt(i2);
      if (firstChar == '-') {
        i1++;
        continue;
      }
      if (secondChar == '-') {
        i2++;
        continue;
      }
      if (secondChar != firstChar) {
        return false;
      }
      i1++;
      i2++;
    }
    while (i1 < firstLength) {
      if (first.charAt(i1) != '-') {
        return false;
      }
      i1++;
    }
    while (i2 < secondLength) {
      if (second.charAt(i2) != '-') {
        return false;
      }
      i2++;
    }
    return true;
  }

}
