/*
 * Adapts a Jackson streaming JsonParser into an ANTLR TokenSource, so the grammar can consume
 * policy JSON token by token. Each nextToken call pulls one JSON token, maps it to an ANTLR token
 * type through the shared SymbolTable, and stamps the parser's current line and column on it.
 * Field names and string values equal to "*" become the star token; known field names become their
 * field tokens, and unknown ones become the generic field-string token. JSON and IO failures
 * surface as unchecked BalsaRuntimeException, because nextToken declares no checked exceptions.
 */
package com.amazon.balsa.parser;

import balsa.internal.antlr.runtime.ClassicToken;
import balsa.internal.antlr.runtime.Token;
import balsa.internal.antlr.runtime.TokenSource;
import balsa.internal.codehaus.jackson.JsonLocation;
import balsa.internal.codehaus.jackson.JsonParseException;
import balsa.internal.codehaus.jackson.JsonParser;
import balsa.internal.codehaus.jackson.JsonToken;

import com.amazon.balsa.error.InternalErrorException;
import com.amazon.balsa.error.PolicyParseException;
import com.amazon.balsa.parser.exception.BalsaRuntimeException;

import java.io.IOException;

public class JacksonTokenSource implements TokenSource
{
    private SymbolTable symbols_;
    private JsonParser parser_;

    public static final String STAR_STRING = "*";

    /**
     * Does not advance the parser; the first nextToken call reads the first JSON token.
     */
    public JacksonTokenSource(SymbolTable symbolTable, JsonParser parser) throws IOException, PolicyParseException
    {
        symbols_ = symbolTable;
        parser_ = parser;
    }

    public Token nextToken()
    {
        Token ret = null;

        try {
            JsonToken nextToken = parser_.nextToken();

            // At end of input this returns an EOF token early, before the location stamping below.
            if (nextToken == null) {
                ret = new ClassicToken(Token.EOF);
                return ret;
            }

            switch (nextToken) {
            case FIELD_NAME:
                String fieldName = parser_.getCurrentName();
                int fieldType;

                // The star check runs before the field lookup, so a field named "*" never goes
                // through getFieldType.
                if (STAR_STRING.equals(fieldName)) {
                    // This is a special case
                    fieldType = symbols_.getStarToken();
                } else {
                    // We should have a field
                    fieldType = symbols_.getFieldType(fieldName);
                    // For unknown names getFieldType returns Token.INVALID_TOKEN_TYPE, which fails
                    // this test, so the grammar receives the field-string token that still carries
                    // the original name.
                    if (fieldType <= 0) {
                        // Unknown token
                        fieldType = symbols_.getFieldStringToken();
                    }
                }

                ret = new ClassicToken(fieldType, fieldName);

                break;
            case VALUE_NUMBER_FLOAT:
            case VALUE_NUMBER_INT:
                // Numbers keep their source text; no numeric value is parsed here.
                ret = new ClassicToken(symbols_.getJsonTokenType(nextToken), parser_.getText());

                break;
            case START_ARRAY:
            case START_OBJECT:
            case END_ARRAY:
            case END_OBJECT:
            case VALUE_FALSE:
            case VALUE_TRUE:
            case VALUE_NULL:
                // The type comes from the JsonToken-to-type table; a JsonToken with no same-named
                // grammar token maps to INVALID_TOKEN_TYPE.
                ret = new ClassicToken(symbols_.getJsonTokenType(nextToken), parser_.getText());

                break;
            case VALUE_STRING:
                String value = parser_.getText();
                int tokenValue;

                // A string value of "*" becomes the star token instead of a string token, so the
                // grammar can tell a wildcard from a literal value.
                if (STAR_STRING.equals(value)) {
                    tokenValue = symbols_.getStarToken();
                } else {
                    tokenValue = symbols_.getJsonTokenType(nextToken);
                }

                ret = new ClassicToken(tokenValue, value);

                break;
            default:
                // Should never get here as we should match all the tokens
                InternalErrorException cause = new InternalErrorException("Unmatched token in Balsa parser: " + nextToken);
                throw new BalsaRuntimeException(cause);
            }
        } catch (JsonParseException e) {
            // The Jackson exception is kept as the cause, so its message and location are
            // preserved.
            throw new BalsaRuntimeException("Invalid JSON token", e);
        } catch (IOException e) {
            PolicyParseException cause = new PolicyParseException("Unexpected IOException", e);
            throw new BalsaRuntimeException(cause);
        }

        // This is the parser's current position after reading the token, not the position where
        // the token starts.
        JsonLocation location = parser_.getCurrentLocation();
        ret.setLine(location.getLineNr());
        ret.setCharPositionInLine(location.getColumnNr());

        return ret;
    }

    public String getSourceName()
    {
        return "JacksonTokenSource";
    }
}
