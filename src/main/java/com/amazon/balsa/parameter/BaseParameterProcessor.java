package com.amazon.balsa.parameter;

import com.amazon.balsa.error.InvalidPolicyException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/***
 * Simple class to process Parameters in an atomic value, e.g. the Principal or the Resource.
 * 
 */
public abstract class BaseParameterProcessor<T, U> {

    private static final String SINGLE_QUOTE = "'";
    /**
     * The greedy group takes everything up to the final "]", names and defaults together.
     */
    private static final Pattern PARAMETER_PATTERN = Pattern.compile("\\$\\[parameter:(.+)\\]");
    /**
     * Accepts 1 to 255 word characters or hyphens, and the first character cannot be a hyphen.
     */
    private static final Pattern PARAMETER_NAME_PATTERN = Pattern.compile("\\w{1,1}[\\w_-]{0,254}");

    /**
     * Process an element and return the value built for it.
     * 
     * @param element the raw element, possibly a parameter reference
     * @param value additional arguments passed on to the subclass
     * @return T type based on element.
     * @throws InvalidPolicyException if the parameter syntax or name is invalid
     */
    protected T processSingleValue(final String element, final Object... value) throws InvalidPolicyException {
        // Anything not starting with "$[" is a literal and is handed to the subclass untouched.
        if (!isPossiblyAParameter(element)) {
            return constructReturnValueForNonParameter(element, value);
        }

        final String toSearch = getStrippedValue(element);

        // A comma separates the name from quoted defaults, e.g. "$[parameter:env,'a','b']" gives
        // name "env" and defaults [a, b].
        if (toSearch.contains(",")) {
            final String[] parts = toSearch.split(",");

            // Only the part before the first comma is checked as a name; the rest must all be
            // quoted defaults.
            checkName(parts[0]);

            return processParameterWithDefaultValues(parts[0],
                    getSanitizedDefaultValues(parts),
                    value);
        }

        checkName(toSearch);

        return processParameterWithNoDefaultValues(toSearch, value);

    }

    /**
     * Legacy version of the above method.
     * 
     * @param element the raw element, possibly a parameter reference
     * @param wrapperMap
     *            - Used for backward compatibility processing
     * @return U type based on input.
     * @throws InvalidPolicyException if the parameter syntax or name is invalid
     */
    protected U processSingleValueForLegacyCloner(final String element,
            final Map<String, List<String>> wrapperMap) throws InvalidPolicyException {
        // Same flow as processSingleValue, but results go to the legacy hooks with the wrapper
        // map.
        if (!isPossiblyAParameter(element)) {
            return constructReturnValueForNonParameterForLegacy(element);
        }

        final String toSearch = getStrippedValue(element);

        if (toSearch.contains(",")) {
            final String[] parts = toSearch.split(",");

            checkName(parts[0]);

            return processParameterWithDefaultValuesForLegacy(parts[0],
                    getSanitizedDefaultValues(parts),
                    wrapperMap);
        }

        checkName(toSearch);

        return processParameterWithNoDefaultValuesForLegacy(toSearch, wrapperMap);
    }

    /**
     * Returns the text inside "$[parameter:...]"; an element starting with "$[" that does not fit
     * that exact form is rejected rather than treated as a literal.
     */
    protected String getStrippedValue(final String element) throws InvalidPolicyException {
        if (!isPossiblyAParameter(element)) {
            return element;
        }

        // we need to capture the value from the remaining of the element.
        final Matcher m = PARAMETER_PATTERN.matcher(element);

        if (!m.matches()) {
            throw new InvalidPolicyException("Incorrect parameter syntax " + element);
        }

        return m.group(1);
    }

    protected boolean isPossiblyAParameter(final String element) {
        return element.startsWith("$[");
    }

    private void checkName(final String name) throws InvalidPolicyException {
        if (!PARAMETER_NAME_PATTERN.matcher(name).matches()) {
            throw new InvalidPolicyException("Incorrect parameter naming! " + name);
        }
    }

    /**
     * Every default must begin and end with a single quote, which is stripped, e.g. "'x'" gives
     * "x"; one unquoted default fails the whole element.
     */
    private List<String> getSanitizedDefaultValues(final String[] parts) throws InvalidPolicyException {
        // extract default values
        final String[] defaultValues = Arrays.copyOfRange(parts, 1, parts.length);

        List<String> sanitizedDefaults = new ArrayList<String>();

        for (String defaultValue : defaultValues) {

            // A lone "'" passes both checks, since it starts and ends with a quote, but its length
            // 1 makes substring(1, 0) throw.
            if (defaultValue.startsWith(SINGLE_QUOTE) && defaultValue.endsWith(SINGLE_QUOTE)) {
                sanitizedDefaults.add(
                        defaultValue.substring(1,
                                defaultValue.length() - 1));
            } else {
                throw new InvalidPolicyException("Default values must be surrounded by quotes");
            }

        }
        return sanitizedDefaults;
    }

    protected abstract T processParameterWithDefaultValues(
            final String parameterName, final List<String> sanitizedDefaults, final Object... value) throws InvalidPolicyException;

    protected abstract T processParameterWithNoDefaultValues(final String toSearch, final Object... value)
            throws InvalidPolicyException;

    protected abstract T constructReturnValueForNonParameter(final String element, final Object... value);

    protected abstract U constructReturnValueForNonParameterForLegacy(final String element, final Object... value);

    protected abstract U processParameterWithDefaultValuesForLegacy(final String name, final List<String> defaults,
            final Map<String, List<String>> wrapperMap) throws InvalidPolicyException;

    protected abstract U processParameterWithNoDefaultValuesForLegacy(final String search,
            final Map<String, List<String>> wrapperMap) throws InvalidPolicyException;

}
