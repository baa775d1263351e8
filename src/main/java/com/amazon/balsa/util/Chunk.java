package com.amazon.balsa.util;

import balsa.internal.codec.binary.Base64;

import com.amazon.balsa.ContextBlock;
import com.amazon.balsa.engine.EvaluationRequest;
import com.amazon.balsa.error.MissingValueException;

import java.util.Map;
import java.util.regex.Pattern;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class Chunk {

    /**
     * LOG for logging.
     */
    public static final Log LOG = LogFactory.getLog(Chunk.class);

    /**
     * ChunkType specifies the two types of pieces of a policy string.
     * Pieces can either be a literal string or a variable.
     */
    public enum ChunkType {
        string, // literal string
        variable
    }
    private boolean containsLiteralWildcardChar = false;


    /**
     * type is either a string or a variable.
     */
    private final ChunkType type;

    /**
     * value is the string from the policy string that this chunk represents.
     */
    private String value;

    /**
     * defaultValue is a fallback if lookup to a variable fails.
     */
    private String defaultValue;

    /**
     * The key owner namespace set as the source of this chunk (the key that has this as a default value).
     */
    private final String sourceOwner;

    /**
     * You can create a string or variable chunk, along with the namespace of the containing key for translation.
     * @param value string value this represents (the name of the variable, or the plain text)
     * @param type either a string or a variable
     * @param sourceOwner namespace of key to translate "my" values
     */
    public Chunk(final String value, final ChunkType type, final String sourceOwner) {
        super();
        this.type = type;
        this.sourceOwner = sourceOwner;
        this.value = value;
        if (type == ChunkType.variable) {
            this.value = KeyTranslationUtils.translateMyPrefix(value, sourceOwner);
            // A variable named exactly "?", "*" or "$" stands for that character itself, not a
            // context lookup.
            if (isLiteralVariableName()) {
                containsLiteralWildcardChar = true;
            }
        }

    }

    /**
     * Set the default value, if this is a variable.
     * @param def a String with default value.
     */
    public void setDefaultValue(final String def) {
        this.defaultValue = def;
    }

    /**
     * Get the type of this Chunk. (string or variable)
     * @return ChunkType enum of string or variable.
     */
    public ChunkType getType() {
        return type;
    }

    /**
     * Get the string value this Chunk represents.
     * @return String value of the literal or variable name.
     */
    public String getValue() {
        return value;
    }

    /**
     * Determines if the value of this chunk represents an explicit wildcard character
     * (* or ? or $) or whether it represents something else.
     * @return boolean of whether this chunk represents *, ?, or $
     */
    public boolean containsLiteralWildcardChar() {
        return containsLiteralWildcardChar;
    }

    /**
     * Source owner gets the source namespace of the key that holds this value, used for translation of "my".
     * @return String namespace.
     */
    public String getSourceOwner() {
        return sourceOwner;
    }

    /**
     * @return true if variable is from another block, otherwise false
     */
    public boolean variableFromOtherBlock() {
        // Any value with a colon whose first piece names a ContextBlock counts as cross-block,
        // e.g. "principal:foo".
        String[] split = value.split(":");
        return (split.length >= 2 && ContextBlock.getFromString(split[0]) != null);
    }

    /**
     * Determines from the prefix on the variable which block the context data is expected to come from.
     * @param request - containing the contextual data
     * @return - value of parsed Block context for the given context block
     * @throws MissingValueException if the specified key is missing from the request, and no default value is provided.
     */
    public Object getCrossBlockValue(EvaluationRequest request) throws MissingValueException {
        // The prefix is lowercased only for block lookup; keyName keeps its original case and
        // starts after the first colon.
        String prefix = value.split(":")[0].toLowerCase();
        String keyName = value.substring(prefix.length() + 1);

        Map<String, Object> contextParams = null;
        switch (ContextBlock.getFromString(prefix)) {
        case Principal:
            contextParams = request.getPrincipalContext();
            break;
        case Resource:
            contextParams = request.getResourceContext();
            break;
        case Action:
            contextParams = request.getActionContext();
            break;
        case Request:
            contextParams = request.getRequestContext();
            break;
        // The throw sits inside the debug check, so with debug logging off an unknown block falls
        // through with contextParams still null and the lookup below fails on it.
        default:
            if  (LOG.isDebugEnabled()) {
                LOG.debug("Couldn't find prefix " + prefix + " in the authorization context.");
                throw new MissingValueException("Cross block reference with invalid block name "
                        + prefix + ", request was: " + request.toString());
            }
        }

        Object result = null;
        // A key present with a null value is treated the same as a missing key and falls back to
        // the default.
        if (contextParams.containsKey(keyName)) {
            result = contextParams.get(keyName);
        }

        // Fail if there's no value for the context key.
        if (result == null) {
            // There may be a default value for this variable, if so we'll use it.
            if (LOG.isDebugEnabled()) {
                LOG.debug("Couldn't find key " + this.value
                        + " in the authorization request.");
            }
            result = defaultValue;
            if (result == null) {
                throw new MissingValueException("Variable references non-existent context key "
                        + this.value + ", request was: " + request.toString());
            } else if (LOG.isDebugEnabled()) {
                LOG.debug("Use default value " + defaultValue + " instead.");
            }
        }

        return convertToStringByType(result);
    }


    /**
     * Byte arrays become Base64 text; a non-string object is caught by the failed cast and falls
     * back to toString().
     */
    private String convertToStringByType(Object object) {
        if(object instanceof byte[]) {
            return Base64.encodeBase64String((byte[]) object);
        } else {
            try {
                return (String) object;
            } catch (ClassCastException ex) {
                return object.toString();
            }
        }
    }

    /**
     * Looks up the value of this variable in the context (or in another block of the request).
     * @param request the request holding the cross block contexts
     * @param context the context with keys for substitution
     * @return String value to substitute for this variable.
     * @throws MissingValueException if the named context key is not in the context,
     * and no default value has been specified.
     */
    private String getContextValueForSubstitution(final EvaluationRequest request,
            final Map<String, Object> context) throws MissingValueException {

        // The cast holds because getCrossBlockValue always returns the String built by
        // convertToStringByType.
        if (variableFromOtherBlock()) {
            return (String) getCrossBlockValue(request);
        }

        Object result = null;
        // Update what the context value is, substituting for the variable name.
        if (context.containsKey(this.value)) {
            result = context.get(this.value);
        } else if (context.containsKey(this.value.toLowerCase())) {
            // Fall back to the lower-cased key when the capitalization in the policy string
            // doesn't match the capitalization in the context key.
            result = context.get(this.value.toLowerCase());
        } else if (!containsLiteralWildcardChar()) {
            // Fail if there's no value for the context key.
            if (LOG.isDebugEnabled()) {
                LOG.debug("Couldn't find key " + this.value
                        + " in the authorization context.");
            }
            // There may be a default value for this variable, if so we'll use it.
            if (this.defaultValue == null) {
                throw new MissingValueException("Variable references non-existent context key "
                        + this.value + ", context was: " + context.toString());
            } else {
                LOG.debug("Use dafault value instead.");
                return this.defaultValue;
            }
        } else {
            result = this.value;
        }

        // Only single scalar values can be substituted; an Iterable is treated as multi-valued and
        // rejected below even when a default exists.
        if (result != null && !(result instanceof Iterable)) {
            return result.toString();
        }

        // A null value falls back to the default value, if there is one.
        if (result == null && this.defaultValue != null) {
            return this.defaultValue;
        }

        // Provide some useful information if the logging level is set.
        if (LOG.isDebugEnabled()) {
            String message = "Key " + this.value + " is ";
            if (result == null) {
                message += "null.";
            } else {
                message += "an iterable.";
            }
            LOG.debug(message);
        }

        // Fail if variable is multi-valued (iterable) or null without a default value.
        throw new MissingValueException("Cannot substitute null or multi-valued variable");
    }

    /**
     * Gives the wildcard string representation of the value of this chunk.  If the chunk is a variable,
     * then it substitutes the value of the variable from the context (with failover to non-existing default
     * or specified default value), and if that eventuality fails, MissingValueException is thrown.
     * @param substitute whether or not variables should be substituted in, or remain ${foo}
     * @param context the context with keys if substituting various variables
     * @return String with the full policy string up to this point regex-ed.
     * @throws MissingValueException if the named context key is not in the context,
     * and no default value has been specified.
     */
    public String toWildcardString(final boolean substitute, final Map<String, Object> context,
            EvaluationRequest evaluationRequest) throws MissingValueException {
        if (this.type.equals(ChunkType.variable)) {
            if (substitute) {
                return getContextValueForSubstitution(evaluationRequest, context);
            } else {
                return "${" + this.value + "}";
            }
        } else {
            return this.value;
        }
    }

    /**
     * Gives the regex representation of the value of this chunk.  If the chunk is a variable,
     * then it substitutes the value of the variable from the context (with failover to non-existing default
     * or specified default value), and if that eventuality fails, MissingValueException is thrown.
     * @param treatWildcardsAsLiterals For a "string" type chunk, whether the glob-like characters
     *                    are turned into their regex equivalents instead of being quoted.
     *                    For a "variable" type chunk, this is ignored.
     * @param substitute whether or not variables should be substituted in, or remain ${foo}
     * @param context the context with keys if substituting various variables
     * @return String with the full policy string up to this point regex-ed.
     * @throws MissingValueException if the named context key is not in the context,
     * and no default value has been specified.
     */
    public String toRegex(final boolean treatWildcardsAsLiterals, final boolean substitute,
            final Map<String, Object> context, EvaluationRequest evaluationRequest) throws MissingValueException {
        if (this.type.equals(ChunkType.variable)) {
            if (substitute) {
                // Literal wildcard variables yield an escaped character, e.g. "\\*", so the regex
                // matches a real asterisk, and the context is not consulted.
                if (isLiteralVariableName()) {
                    return '\\' + value;
                }
                // Substituted context values are fully quoted, so wildcard characters in them
                // never act as globs.
                return escapeRegexCharacters(getContextValueForSubstitution(evaluationRequest, context), false);
            } else {
                return escapeRegexCharacters("${" + this.value + "}", false);
            }
        } else {
            return escapeRegexCharacters(this.value, treatWildcardsAsLiterals);
        }
    }

    private boolean isLiteralVariableName() {
        return "?".equals(value) || "*".equals(value) || "$".equals(value);
    }


    /**
     * Takes in a string and returns the same string, but with characters that would have special meaning
     * in a regular expression escaped.
     * @param input String you want to have escaped for regex
     * @return The same string with problematic characters escaped.
     */
    private static String escapeRegexCharacters(final String input, final boolean treatWildcardsAsLiterals) {
        // When false the whole input is quoted with Pattern.quote and glob characters stay
        // literal.
        if (!treatWildcardsAsLiterals) {
            return Pattern.quote(input);
        }

        return regexEscapeCharacters(input);
    }

    /**
     * For each character in the input, decide if it's a special character or not,
     * and append an escape \ before it if necessary. The glob characters ? and *
     * are turned into their regex equivalents.
     * @param input - String
     * @return String regex-escaped version.
     */
    private static String regexEscapeCharacters(final String input) {

        StringBuilder sb = new StringBuilder();
        for (int x = 0; x < input.length(); x++) {
            char c = input.charAt(x);

            // For each character, see if it's a character that requires escaping.
            switch (c) {
            case '?':
                sb.append('.'); // The dot means any one character.
                continue;
            case '*':
                // Each '*' becomes ".*", so "a*b" becomes "a.*b".
                sb.append(".*"); // This causes it to be treated as "zero or more characters".
                continue;
            case '(':
            case ')':
            case '+':
            case '{':
            case '[':
            case '^':
            case '|':
            case '\\':
            case '.':
            case '$':
                // Characters such as ']' and '}' are not listed and are appended unescaped.
                sb.append('\\'); // This causes it to be treated as a literal.
                break;
            default: // carry on...
                break;
            }


            // Now add the character to the regex string.
            sb.append(c);
        }
        return sb.toString();
    }
}
