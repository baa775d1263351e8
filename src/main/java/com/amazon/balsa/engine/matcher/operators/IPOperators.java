package com.amazon.balsa.engine.matcher.operators;

import com.amazon.balsa.engine.EvaluationRequest;
import com.amazon.balsa.engine.Policy;
import com.amazon.balsa.error.InvalidIPException;
import com.amazon.balsa.error.MissingValueException;
import com.amazon.balsa.util.IPAddress;
import com.amazon.balsa.util.IPRange;

import java.net.Inet4Address;
import java.net.Inet6Address;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Static holder for the IP range operators; policy values are ranges and request values are single
 * addresses.
 */
public class IPOperators {

    private IPOperators() {
    }

    // Data providers for the operator evaluation
    private static IPEvalDataProvider IN_RANGE_OPERATOR = new IPEvalDataProvider() {
        // Every request value is parsed on each comparison, so an unparsable value throws rather
        // than failing to match.
        @Override
        public Boolean processValue(Object attributeValue, IPRange expectedValue, Map<String, Object> variables,
                EvaluationRequest requestContext) throws InvalidIPException {
            return expectedValue.contains(convertToIPAddress(attributeValue));
        }
    };

    /**
     * Negated per range: with several ranges, an address that lies outside any one of them can
     * satisfy this.
     */
    private static IPEvalDataProvider NOT_IN_RANGE_OPERATOR = new IPEvalDataProvider() {
        @Override
        public Boolean processValue(Object attributeValue, IPRange expectedValue, Map<String, Object> variables,
                EvaluationRequest requestContext) throws InvalidIPException {
            return !expectedValue.contains(convertToIPAddress(attributeValue));
        }
    };

    /**
     * NotIpAddress - evaluates if the inbound IP address is outside the
     * specified range
     */
    public static boolean notInIPRange(Iterable<Object> attribute, List<String> values, Policy policy,
            Map<String, Object> variables, EvaluationRequest requestContext, Set<EvaluationModifier> modifiers)
            throws InvalidIPException, MissingValueException {
        // Uses the per-value negating provider instead of inverting the result of inIPRange.
        return OperatorHelper.commonEvaluator(attribute, values, policy, variables, requestContext, modifiers,
                NOT_IN_RANGE_OPERATOR);
    }

    /**
     * IpAddress - evaluates if the inbound IP address is within the
     * specified range
     */
    public static boolean inIPRange(Iterable<Object> attribute, List<String> values, Policy policy,
            Map<String, Object> variables, EvaluationRequest requestContext, Set<EvaluationModifier> modifiers)
            throws InvalidIPException, MissingValueException {
        // Matches when the request address falls within the expected ranges, under the modifiers.
        return OperatorHelper.commonEvaluator(attribute, values, policy, variables, requestContext, modifiers,
                IN_RANGE_OPERATOR);
    }

    /**
     * Data provider abstract class that allows us to compensate difference between
     * types of data used in the operator matching.
     */
    private static abstract class IPEvalDataProvider
            extends OperatorHelper.EvaluationDataProvider<IPRange, InvalidIPException, InvalidIPException> {

        /**
         * Range parse failures raised by the shared evaluator are reported as InvalidIPException.
         */
        @Override
        public InvalidIPException getExceptionInstance(String message) {
            return new InvalidIPException(message);
        }

        /**
         * toString lets a policy value of any type be parsed as a range string; a null value
         * throws a NullPointerException.
         */
        @Override
        public IPRange convertValue(Object value, Policy policy) throws InvalidIPException {
            return IPRange.parse(value.toString());
        }
    }

    /**
     * For the request context, this is used to convert the raw value into an
     * IPAddress. This compensates for changes in types of values that may be
     * converted when fed by external systems that may represent IP addresses in a
     * simple string. This processing is called for each value being evaluated.
     *
     * @param value The current value from the request context
     * @return An IPAddress object that represents the value.
     * @throws InvalidIPException if the value is neither a String nor an IP address
     */
    private static final IPAddress convertToIPAddress(Object value) throws InvalidIPException {
        // Request values come either as strings or as InetAddress objects.
        if (value instanceof String) {
            return IPAddress.parseEndpointAddress((String) value);
        } else if ((value instanceof Inet4Address) || (value instanceof Inet6Address)) {
            String split[] = value.toString().split("/");
            return IPAddress.parseEndpointAddress(split.length > 1 ? split[1] : split[0]);
        } else {
            throw new InvalidIPException(
                    "This function requires a valid IP address or IP address String as input");
        }
    }
}
