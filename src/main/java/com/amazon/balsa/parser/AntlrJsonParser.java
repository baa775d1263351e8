package com.amazon.balsa.parser;

import balsa.internal.antlr.runtime.CommonTokenStream;
import balsa.internal.antlr.runtime.RecognitionException;
import balsa.internal.codehaus.jackson.JsonFactory;
import balsa.internal.codehaus.jackson.JsonParser;
import balsa.internal.codehaus.jackson.util.TokenBuffer;

import com.amazon.balsa.error.BalsaException;
import com.amazon.balsa.error.InvalidPolicyException;
import com.amazon.balsa.error.PolicyParseException;
import com.amazon.balsa.inspector.PolicyInspector;
import com.amazon.balsa.parser.exception.BalsaRuntimeException;
import com.amazon.balsa.parser.exception.BalsaWrongVersionException;
import com.amazon.balsa.parser.exception.ExtraneousInputException;
import com.amazon.balsa.proto.Balsa;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;

public class AntlrJsonParser {
    private static final SymbolTable SYMBOLS = new SymbolTable(BalsaParser.tokenNames);
    private static final SymbolTable SYMBOLS_2015 = new SymbolTable(Balsa2015Parser.tokenNames);
    /**
     * Source auto-close is turned off so the parser can close the reader itself, or reset it for
     * debug re-reads.
     */
    private static final JsonFactory JSON_FACTORY = new JsonFactory().disable(JsonParser.Feature.AUTO_CLOSE_SOURCE);

    private boolean debugEnabled = false;

    public AntlrJsonParser() {

    }

    public AntlrJsonParser(boolean debugEnabled) {
        super();
        this.debugEnabled = debugEnabled;
    }

    /**
     * Parse policy.
     *
     * @param policyJSON
     *            The JSON string to parse.
     * @return the parsed policy
     * @throws BalsaException
     */
    public Balsa.PolicyBlock parsePolicy(final String policyJSON) throws BalsaException {
        return parsePolicy(new StringReader(policyJSON));
    }

    /**
     * Parse policy.
     *
     * @param policyReader
     *            A reader for the JSON to parse.
     * @return the parsed policy
     * @throws PolicyParseException
     */
    public Balsa.PolicyBlock parsePolicy(final Reader policyReader) throws PolicyParseException {
        Balsa.PolicyBlock policy;
        TokenBuffer tokens = null;

        try {
            // Note that there is no way to distinguish a real balsa format
            // exception from other file
            // read errors. Here, we just
            // wrap the underlying exceptions in a PolicyParseException.

            try {
                // We have to use an intermediate JsonParser that copies and
                // buffers all of the tokens
                // before sending them off to ANTLR to be parsed.
                // This is necessary because Jackson's JsonParser does not
                // natively reset, meaning that we can
                // only read ahead a little bit before corrupting the underlying
                // state. Because our ANTLR grammar
                // will need to do lookahead in its parsing, we can't just feed
                // the input to the parser directly
                // if we want to be able to correctly handle version checking
                // and Statement expansion.
                JsonParser jParser = null;
                try {
                    jParser = JSON_FACTORY.createJsonParser(policyReader).configure(JsonParser.Feature.ALLOW_COMMENTS,
                            true);
                    // check if this is just an empty string
                    if (jParser.nextToken() == null) {
                        // A reader with no JSON token at all is rejected before any grammar runs.
                        throw new PolicyParseException("Empty strings are not supported");
                    }
                    tokens = new TokenBuffer(null);
                    // Buffers exactly one top-level JSON value so both grammar attempts can replay
                    // the same tokens.
                    tokens.copyCurrentStructure(jParser);
                    // check if there are anymore tokens, and throw error if
                    // there are
                    if (jParser.nextToken() != null) {
                        tokens.close();
                        jParser.close();
                        throw new ExtraneousInputException("Extraneous input following end of parsed policy");
                    }
                } catch (final IOException e) {
                    throw new PolicyParseException("Unexpected IOException: " + e.getMessage(), e);
                }

                final JacksonTokenSource jacksonTokenSource = new JacksonTokenSource(SYMBOLS,
                        getJsonParser(tokens, policyReader));
                final CommonTokenStream antlrTokenStream = new CommonTokenStream(jacksonTokenSource);
                BalsaParser parser = new BalsaParser(antlrTokenStream);
                parser.setDebugMode(debugEnabled);
                policy = parser.policy().build();
                // Syntax checks run only for the current grammar; the 2015 fallback path skips
                // them.
                checkSyntax(parser, policy);
                policyReader.close();
            } catch (final BalsaWrongVersionException e) {
                // Fall back to the 2015 grammar.
                try {
                    // tokens is the buffer filled in the first attempt; the version exception can
                    // only come from the grammar run after that buffer was filled.
                    final JacksonTokenSource jacksonTokenSource = new JacksonTokenSource(SYMBOLS_2015,
                            getJsonParser(tokens, policyReader));
                    final CommonTokenStream antlrTokenStream = new CommonTokenStream(jacksonTokenSource);
                    Balsa2015Parser parser = new Balsa2015Parser(antlrTokenStream);
                    parser.setDebugMode(debugEnabled);
                    policy = parser.policy().build();
                    policyReader.close();
                } catch (final IOException ioException) {
                    // The message comes from the version exception while the cause is the
                    // IOException, so the two may describe different things.
                    throw new PolicyParseException("Unexpected IOException: " + e.getMessage(), ioException);
                }
            }
        } catch (final BalsaRuntimeException e) {
            // Unwraps the exception carried inside the runtime one so callers see a
            // PolicyParseException.
            throw flattenRuntimeException(e);
        } catch (final RecognitionException e) {
            throw new PolicyParseException("Unexpected parse error", e);
        } catch (final IOException e) {
            throw new PolicyParseException("Unexpected IOException: " + e.getMessage(), e);
        }

        // one last sanity check on the parsed policy
        if (policy.getStatementCount() == 0) {
            throw BalsaException.makeReadable(new PolicyParseException("Policy has no statements"));
        }

        // return the parsed policy
        return policy;
    }

    private PolicyParseException flattenRuntimeException(final BalsaRuntimeException e) {
        if (e.getBalsaException() != null) {
            if (e.getBalsaException() instanceof PolicyParseException) {
                return (PolicyParseException) e.getBalsaException();
            } else {
                return new PolicyParseException(e.getBalsaException());
            }
        } else {
            return new PolicyParseException(e);
        }
    }

    /**
     * Debug mode re-reads the source, so the reader must support reset back to its start;
     * otherwise the buffered tokens are reused.
     */
    private JsonParser getJsonParser(TokenBuffer tokens, final Reader reader) throws IOException {
        // In debug mode a new parser is created from the reset reader,
        // otherwise the buffered tokens are replayed.
        if (debugEnabled) {
            reader.reset();
            return JSON_FACTORY.createJsonParser(reader);
        }
        return tokens.asParser();
    }

    /**
     * Implements any post-parse syntax validation that we'd like to add (to
     * throw meaningful syntax exceptions back to the user).
     *
     * @param parser
     *            The ANTLR parser from which you want to extract syntax
     *            exception details.
     * @param policy
     *            The policy that was loaded by this parser.
     * @throws PolicyParseException
     */
    public void checkSyntax(final BalsaParser parser, final Balsa.PolicyBlock policy) throws PolicyParseException {
        if (parser.getNumberOfSyntaxErrors() > 0) {
            // For now, if we encounter syntax errors, we have nothing
            // meaningful to do with them, so we abort.
            throw BalsaException.makeReadable(new PolicyParseException("Unexpected syntax error"));
        }

        try {
            // We also call this method as a sanity test that these statements
            // are syntactically valid.
            PolicyInspector.getContextKeysUsedInPolicyBlock(policy);
        } catch (final InvalidPolicyException e) {
            throw BalsaException
                    .makeReadable(new PolicyParseException("Policy contains one or more invalid variable declarations"));
        }
    }

}
