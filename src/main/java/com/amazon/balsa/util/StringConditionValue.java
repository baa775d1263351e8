package com.amazon.balsa.util;

import com.amazon.balsa.engine.EvaluationRequest;
import com.amazon.balsa.error.InvalidPolicyException;
import com.amazon.balsa.error.MissingValueException;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Represents the value side of a string condition used in matching string types.  This includes variables that
 * may be substituted at match time so the pattern the right hand value uses for matches may be different each
 * time the string condition is evaluated.
 * 
 * Contains a StringProcessor to handle the substitutions and logic to perform the evals as efficiently as possible.
 *
 */
public class StringConditionValue {
    /**
     * Exactly one of strProcessor and valueString is set by the constructor; strProcessor being
     * null selects the plain-string path.
     */
    private StringProcessor strProcessor;

    // Optimization: we use a string for non-source-aware strings
    private String valueString;

    public static StringConditionValue newSourceAwareStringConditionValue(String valueString, String owner) throws InvalidPolicyException {
        return new StringConditionValue(valueString, owner, true);
    }

    public static StringConditionValue newPlainStringConditionValue(String valueString) throws InvalidPolicyException {
        return new StringConditionValue(valueString, null, false);
    }

    public static StringConditionValue newVariableSupportedStringConditionValue(String valueString) throws InvalidPolicyException {
        return new StringConditionValue(valueString, null, true);
    }

    private StringConditionValue(String valueString, String owner, boolean isOwnerAware) throws InvalidPolicyException {
        // Plain values skip chunk parsing entirely, so a "${...}" inside them is matched
        // literally, never substituted.
        if (isOwnerAware) {
            this.strProcessor = StringProcessor.newOwnerAwareStringProcessor(valueString, owner);
        } else {
            this.valueString = valueString;
        }
    }

    /**
     * See matches() for full parameter details
     */
    public boolean exactMatchesWithVariablesCaseInsensitive(
            Object objectToMatch, Map<String, Object> variableMap, EvaluationRequest popGenRequest)
                    throws MissingValueException {
        // Argument order is isPattern, withVariables, ignoreCase; each wrapper always passes
        // withVariables as true.
        return matches(objectToMatch, variableMap, popGenRequest, false, true, true);
    }

    /**
     * See matches() for full parameter details
     */
    public boolean exactMatchesWithVariablesCaseSensitive(
            Object objectToMatch, Map<String, Object> variableMap, EvaluationRequest popGenRequest)
                    throws MissingValueException {
        return matches(objectToMatch, variableMap, popGenRequest, false, true, false);
    }

    /**
     * See matches() for full parameter details
     */
    public boolean patternMatchesWithVariablesCaseInsensitive(
            Object objectToMatch, Map<String, Object> variableMap, EvaluationRequest popGenRequest)
                    throws MissingValueException {
        return matches(objectToMatch, variableMap, popGenRequest, true, true, true);
    }

    /**
     * See matches() for full parameter details
     */
    public boolean patternMatchesWithVariablesCaseSensitive(
            Object objectToMatch, Map<String, Object> variableMap, EvaluationRequest popGenRequest)
                    throws MissingValueException {
        return matches(objectToMatch, variableMap, popGenRequest, true, true, false);
    }

    /**
     * Using this string-valued right hand condition value, determines if the objectToMatch passed in
     * matches the condition value.
     * 
     * If the condition value is source-aware, the value is combined with the variables in the variableMap as
     * well as the default variables in the evalRequest, and the combination and "recording" of the variables
     * is done in such a way that the outputting engine knows the final value of the condition, while caller is able
     * reconstruct the condition such that any engine can evaluate the policy and arrive at the same answer based
     * solely on the contents of the policy.
     * 
     * If the condition value is not source-aware, the objectToMatch is tested as though it is a straight string
     * comparison.
     * 
     * @param objectToMatch
     *      the object to match, expected to be of type string
     * @param variableMap
     *      a map containing values to be substituted into the right hand side of the condition
     * @param popGenRequest
     *      the evaluation request supplying values for variables
     * @param isPattern
     *      whether pattern matching semantics should be applied to the eval 
     * @param withVariables
     *      whether variable substitution is to be performed
     * @param ignoreCase
     *      whether patterns are matched ignoring their case or not
     * @return
     *      whether the objectToMatch matches the condition value or not
     * @throws MissingValueException
     */
    public boolean matches(
            Object objectToMatch, Map<String, Object> variableMap, EvaluationRequest popGenRequest,
            boolean isPattern, boolean withVariables, boolean ignoreCase)
                    throws MissingValueException {
        // Non-string inputs, including numbers, never match rather than being converted.
        if (objectToMatch == null || !(objectToMatch instanceof String)) {
            return false;
        }

        if (strProcessor == null) {
            // The variable map and request are ignored on this path, since there are no variables
            // to substitute.
            return matchAsString(objectToMatch, variableMap, popGenRequest, isPattern, ignoreCase);
        } else {
            return matchUsingStringProcessor(
                    objectToMatch, variableMap, popGenRequest, isPattern, withVariables, ignoreCase);
        }
    }

    private boolean matchAsString(Object objectToMatch,
            Map<String, Object> variableMap, EvaluationRequest popGenRequest, boolean isPattern, boolean ignoreCase) {
        // A plain value built from null never matches anything.
        if (valueString == null) {
            return false;
        }

        String stringToMatch = (String) objectToMatch;
        // With ignoreCase set, wildcardMatch lower-cases both sides before comparing.
        if (isPattern) {
            // use the wildcard matching
            return StringUtils.wildcardMatch(valueString, stringToMatch, ignoreCase);
        } else {
            // plain comparison, honouring the case flag
            return ignoreCase ? valueString.equalsIgnoreCase(stringToMatch) : valueString.equals(stringToMatch);
        }
    }

    private boolean matchUsingStringProcessor(
            Object objectToMatch,
            Map<String, Object> variableMap,
            EvaluationRequest popGenRequest,
            boolean isPattern,
            boolean withVariables,
            boolean ignoreCase) throws MissingValueException {
        // Reached only when strProcessor is set, so this check never returns here from matches().
        if (strProcessor == null) {
            return false;
        }

        boolean needsFullRegex = strProcessor.needFullRegex();
        // Wildcard matching is only correct when no chunk holds a literal '*' or '?'; otherwise
        // those characters must be escaped in a regex.
        if (isPattern && !needsFullRegex) {
            // we save a CPU intensive regex computation for a simple and efficient wildcard comparison
            String globString = strProcessor.getGlobString(withVariables, variableMap, popGenRequest);

            // A null glob means a referenced value was missing, which counts as no match.
            return globString != null && StringUtils.wildcardMatch(globString, (String) objectToMatch, ignoreCase);
        } else {
            String regexString = strProcessor.getFullyPopulatedRegex(isPattern, withVariables, variableMap, popGenRequest);
            if (regexString == null) {
                return false;
            }
            if (ignoreCase) {
                // UNICODE_CASE extends case folding beyond ASCII; without it only ASCII letters
                // are folded.
                Pattern pattern = Pattern.compile(regexString, Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
                Matcher matcher = pattern.matcher((String) objectToMatch);

                return matcher.matches();
            } else {
                // Compiles the regex on every call; nothing is cached.
                return Pattern.matches(regexString, (String) objectToMatch);
            }
        }
    }

    /** 
     * Fully populate the glob for string (i.e. return the string representation substituting the variable values from
     * the variables map passed in).
     * 
     * @param withVariables
     *          whether the string returned should replace variable references with their value or not
     * @param variableMap
     *          a map containing values to be substituted into the right hand side of the condition
     * @param popGenRequest
     *          the evaluation request supplying values for variables
     * 
     * @return the full string, substituting values in place of variables
     * @throws MissingValueException 
     */
    public String getGlobString(boolean withVariables,
            Map<String, Object> variableMap, EvaluationRequest popGenRequest) throws MissingValueException {
        if (strProcessor == null) {
            // For plain values the stored text is returned unchanged, regardless of withVariables.
            return valueString;
        }
        
        return strProcessor.getGlobString(withVariables, variableMap, popGenRequest);
    }
}
