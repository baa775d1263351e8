package com.amazon.balsa;

import com.amazon.balsa.engine.EvaluationEngine;
import com.amazon.balsa.engine.EvaluationEngineImpl;
import com.amazon.balsa.engine.Policy;
import com.amazon.balsa.engine.Principal;
import com.amazon.balsa.error.BalsaInitializationException;
import com.amazon.balsa.error.PolicyParseException;
import com.amazon.balsa.parser.AntlrJsonParser;
import com.amazon.balsa.proto.Balsa.ConditionType;

import java.io.Reader;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * The Policy Library's entry point for parsing Balsa policy JSON documents.
 * <p>
 * {@link Balsa balsa} is a singleton. An instance can be accessed with {@link #getInstance()}
 * </p>
 * <p>
 * Example usage:
 * </p>
 *
 * <pre>
 * Balsa balsa = Balsa.getInstance();
 * try
 * {
 *   Policy policy = balsa.parse(policyReader);
 * }
 *
 * catch (PolicyParseException e)
 * {
 *   //problems parsing balsa JSON policy
 * }
 * </pre>
 */
public class Balsa {
    /**
     * Built eagerly during class initialization, so every caller gets the same instance without
     * locking. The private constructor stops other code from creating more.
     */
    private static final Balsa instance_ = new Balsa();

    /**
     * Policy version 2008-10-17.
     */
    public static final String VERSION_1 = "2008-10-17";

    /**
     * Policy version 2012-10-17.
     */
    public static final String VERSION_2 = "2012-10-17";

    /**
     * Policy version 2015-01-01.
     */
    public static final String VERSION_3 = "2015-01-01";

    /**
     * Policy version 2017-01-01.
     */
    public static final String VERSION_4 = "2017-01-01";

    private Balsa() {
    }

    /**
     * @return balsa instance that can be used to parse policies
     */
    public static Balsa getInstance() {
        return instance_;
    }

    /**
     * Parses the input of the supplied reader as a policy.
     *
     * @param reader reader for input policy
     * @return a non-null {@link Policy}
     * @throws PolicyParseException if the input is not a valid Balsa JSON policy
     */
    public Policy parse(Reader reader) throws PolicyParseException {
        return parse(reader, false);
    }

    /**
     * Parses the input of the supplied reader as a policy.
     *
     * @param reader reader for input policy
     * @param debug if true, parses in debug mode, which requires a reader supporting mark/reset
     * @return a non-null {@link Policy}
     * @throws PolicyParseException if the input is not a valid Balsa JSON policy or
     * a null input is passed
     */
    public Policy parse(Reader reader, boolean debug) throws PolicyParseException {
        AntlrJsonParser parser = new AntlrJsonParser(debug);

        // The reader is validated before the parser touches it. The parser is created first, but
        // it is built fresh on every call, so no parser state is shared between parses.
        return new Policy(parser.parsePolicy(validateReader(reader, debug)));
    }

    private Reader validateReader(Reader reader, boolean debug) throws PolicyParseException {
        // A null reader is reported as a PolicyParseException, so callers handle it through the
        // same checked exception as malformed input.
        if (reader == null) {
            throw new PolicyParseException("Reader cannot be null");
        }
        // Debug parsing needs mark/reset on the reader, so an unsupported reader is rejected here
        // before any input is consumed rather than failing partway through parsing.
        if (debug && !reader.markSupported()) {
            throw new PolicyParseException("Reader must support the reset operartion in debug mode");
        }
        return reader;
    }

    /**
     * @deprecated use {@link #createPrincipal(String, String)}
     */
    @Deprecated
    public Principal getPrincipal(String userId, String root) throws BalsaInitializationException {
        // This behaves the same as createPrincipal(String, String) and gives an empty tag set. It
        // still declares BalsaInitializationException, so existing callers that catch it keep
        // compiling.
        return new Principal(userId, root, Collections.emptySet());
    }

    /**
     * Creates a principal from the input arguments.
     *
     * @param userId user ID
     * @param root root
     * @return non-null {@link Principal}
     */
    public Principal createPrincipal(String userId, String root) {
        return new Principal(userId, root, Collections.emptySet());
    }

    /**
     * Creates a principal from the given input arguments.
     *
     * @param userId user ID
     * @param root root
     * @param tags set of strings
     * @return non-null {@link Principal}
     */
    public Principal getPrincipal(String userId, String root, Set<String> tags){
        // Tags are handed to Principal as given, with no copy or null check here.
        return new Principal(userId, root, tags);
    }

    /**
     * Creates an evaluation engine that can be used with Balsa policies.
     * @return non-null {@link EvaluationEngine}
     */
    public EvaluationEngine getEvaluationEngine() {
        // Returns a new engine on every call rather than a shared one.
        return new EvaluationEngineImpl();
    }

    /**
     * Set of negated condition types.
     */
    public static final Set<ConditionType> notConditions = Collections.unmodifiableSet(new HashSet<>(Arrays.asList(
            ConditionType.BINARY_NOT_EQUALS,
            ConditionType.BINARY_NOT_EQUALS_IF_EXISTS,
            ConditionType.NOT_IP_ADDRESS,
            ConditionType.NOT_IP_ADDRESS_IF_EXISTS,
            ConditionType.DATE_NOT_EQUALS,
            ConditionType.DATE_NOT_EQUALS_IF_EXISTS,
            ConditionType.NUMERIC_NOT_EQUALS,
            ConditionType.NUMERIC_NOT_EQUALS_IF_EXISTS,
            ConditionType.STRING_NOT_LIKE,
            ConditionType.STRING_NOT_LIKE_IF_EXISTS,
            ConditionType.STRING_NOT_EQUALS,
            ConditionType.STRING_NOT_EQUALS_IF_EXISTS,
            ConditionType.STRING_NOT_EQUALS_IGNORE_CASE,
            ConditionType.STRING_NOT_EQUALS_IGNORE_CASE_IF_EXISTS,
            ConditionType.ARN_NOT_LIKE,
            ConditionType.ARN_NOT_LIKE_IF_EXISTS,
            ConditionType.ARN_NOT_EQUALS,
            ConditionType.ARN_NOT_EQUALS_IF_EXISTS
    )));

    /**
     * Set of condition types that have the IfExists quantifier specified.
     */
    public static final Set<ConditionType> ifExistsConditions = Collections.unmodifiableSet(new HashSet<>(Arrays.asList(
            ConditionType.BINARY_EQUALS_IF_EXISTS,
            ConditionType.BINARY_NOT_EQUALS_IF_EXISTS,
            ConditionType.IP_ADDRESS_IF_EXISTS,
            ConditionType.NOT_IP_ADDRESS_IF_EXISTS,
            ConditionType.DATE_EQUALS_IF_EXISTS,
            ConditionType.DATE_NOT_EQUALS_IF_EXISTS,
            ConditionType.DATE_GREATER_THAN_EQUALS_IF_EXISTS,
            ConditionType.DATE_GREATER_THAN_IF_EXISTS,
            ConditionType.DATE_LESS_THAN_EQUALS_IF_EXISTS,
            ConditionType.DATE_LESS_THAN_IF_EXISTS,
            ConditionType.NUMERIC_EQUALS_IF_EXISTS,
            ConditionType.NUMERIC_NOT_EQUALS_IF_EXISTS,
            ConditionType.NUMERIC_GREATER_THAN_EQUALS_IF_EXISTS,
            ConditionType.NUMERIC_GREATER_THAN_IF_EXISTS,
            ConditionType.NUMERIC_LESS_THAN_EQUALS_IF_EXISTS,
            ConditionType.NUMERIC_LESS_THAN_IF_EXISTS,
            ConditionType.STRING_EQUALS_IF_EXISTS,
            ConditionType.STRING_NOT_EQUALS_IF_EXISTS,
            ConditionType.STRING_LIKE_IF_EXISTS,
            ConditionType.STRING_NOT_LIKE_IF_EXISTS,
            ConditionType.STRING_EQUALS_IGNORE_CASE_IF_EXISTS,
            ConditionType.STRING_NOT_EQUALS_IGNORE_CASE_IF_EXISTS,
            ConditionType.ARN_EQUALS_IF_EXISTS,
            ConditionType.ARN_NOT_EQUALS_IF_EXISTS,
            ConditionType.ARN_LIKE_IF_EXISTS,
            ConditionType.ARN_NOT_LIKE_IF_EXISTS,
            ConditionType.BOOL_IF_EXISTS
    )));
}
