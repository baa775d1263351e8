package com.amazon.balsa.util;

import com.amazon.balsa.engine.EvaluationRequest;
import com.amazon.balsa.error.InvalidPolicyException;
import com.amazon.balsa.error.MissingValueException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Contains the logic to do string processing, such as substituting, recording, and evaluating variables when
 * working with strings.
 *
 */
public class StringProcessor {
    /**
     * Matches "${name}" or "${name, 'default'}"; a quote inside the default is written as two
     * quotes, and the name may not contain commas, quotes or whitespace.
     */
    private static final String VAR_REGEX = "\\$\\{\\s*([^,'\\s]+?)(\\s*,\\s*'([^']|'')*'){0,1}\\s*\\}"; 
    private static final Pattern VAR_PATTERN = Pattern.compile(VAR_REGEX);

    /**
     * Finds the first single-quoted default in a variable reference, allowing doubled quotes
     * inside it.
     */
    private static final String DEF_VAL_REGEX = "'([^']|'')*'";
    private static final Pattern DEF_VAL_PATTERN = Pattern.compile(DEF_VAL_REGEX);

    private List<Chunk> chunks_;

    public static StringProcessor newOwnerAwareStringProcessor(String str, String owner)
    		throws InvalidPolicyException {
    	return new StringProcessor(str, owner);
    }

    public static StringProcessor newPlainStringProcessor(String str) throws InvalidPolicyException {
    	return new StringProcessor(str, null);
    }

    public List<Chunk> getChunks() {
        return Collections.unmodifiableList(chunks_);
    }

    private StringProcessor(String str, String owner) throws InvalidPolicyException {
        if (str == null) {
            throw new InvalidPolicyException("Null pattern");
        }

        // The initial capacity is only a sizing guess of one chunk per four characters; the list
        // still grows as needed.
        chunks_ = new ArrayList<>(str.length()/4);

        generateChunks(str, owner);
    }

    /** 
     * Determines whether this string needs a full regex to evaluate to a boolean condition.
     * 
     * A full regex is needed only if some chunk contains a literal wildcard char.
     * 
     * @return
     *      whether a full regex is needed or not
     */
    public boolean needFullRegex() {
        boolean needFullRegex = false;
        for (Chunk chunk : chunks_) {
            if (chunk.containsLiteralWildcardChar()) {
                needFullRegex = true;
                break;
            }
        }
        return needFullRegex;
    }

    private void validateVariableName(String varName) throws InvalidPolicyException {
        // A lone "$" is allowed as a name, but any longer name containing "$" is rejected.
        if (varName.contains("$") && varName.length() > 1) {
            throw new InvalidPolicyException("Variable names may not contain variable references");
        }

        if ("".equals(varName)) {
            throw new InvalidPolicyException("Empty variable reference"); 
        }
    }

    /** 
     * Fully populate the regex string (i.e. return the string representation substituting the variable values from
     * the variables map passed in).
     * 
     * @param isPattern
     *          whether this string is to be treated as a pattern (i.e. whether we will do pattern escaping when 
     *          doing the final construction)
     * @param withVariables
     *          whether the string returned should replace variable references with their value or not
     * @param variableMap
     *          a map containing values to be substituted into the right hand side of the condition
     * @param userVars
     *          values to be substituted into the request
     * @return
     *      the full string, substituting values in place of variables, or null if a value is missing
     */
    public String getFullyPopulatedRegex(boolean isPattern, boolean withVariables, Map<String, Object> variableMap,
    		EvaluationRequest userVars) {
        // Any missing variable value turns the whole result into null rather than a partial
        // string.
        String fullyPopulatedStr;
        try {
            StringBuilder regexBuilder = new StringBuilder();
            for (Chunk chunk : chunks_) {
            	regexBuilder.append(chunk.toRegex(isPattern, withVariables, variableMap, userVars));
            }
            fullyPopulatedStr = regexBuilder.toString();
        } catch (MissingValueException e) {
            fullyPopulatedStr = null;
        } 
        return fullyPopulatedStr;
    }

    /** 
     * Fully populate the glob for string (i.e. return the string representation substituting the variable values from
     * the variables map passed in).
     * 
     * @param withVariables
     *          whether the string returned should replace variable references with their value or not
     * @param userVars
     *          values to be substituted into the request
     * @return the full string, substituting values in place of variables, or null if a value is missing
     */
    public String getGlobString(boolean withVariables, Map<String, Object> variableMap,
    		EvaluationRequest userVars) {
        String fullyPopulatedStr;
        try {
            StringBuilder globBuilder = new StringBuilder();
            for (Chunk chunk : chunks_) {
            	globBuilder.append(chunk.toWildcardString(withVariables, variableMap, userVars));
            }
            fullyPopulatedStr = globBuilder.toString();
        } catch (MissingValueException e) {
            fullyPopulatedStr = null;
        } 
        return fullyPopulatedStr;
    }

    public static boolean isVariable(Object obj) {
        if (obj instanceof String) {
            // Requires the whole string to be one variable reference; text around the reference
            // makes this false.
            return VAR_PATTERN.matcher((String) obj).matches();
        } else {
            return false;
        }
    }

    private void generateChunks(String upper, String owner) throws InvalidPolicyException {
        // Each pass consumes a leading literal and one variable reference, so the loop ends once
        // the string is used up. An empty input produces no chunks.
        while (!upper.isEmpty()) {
            int startVarRef = upper.indexOf("${"); // don't allow whitespace between $ and {
            if (startVarRef != -1) {
                // Add literal up to variable reference to list of chunks, if any
                if (startVarRef > 0) {
                	chunks_.add(new Chunk(upper.substring(0, startVarRef), Chunk.ChunkType.string, owner));
                }

                // Extract variable chunk
                String lower = upper.substring(startVarRef);
                // lookingAt() is used on a string that starts at "${", so the reference must match
                // right at that point.
                Matcher matcher = VAR_PATTERN.matcher(lower);
                if (matcher.lookingAt()) {
                    int end = matcher.end(); 
                    extractVarChunk(lower.substring(0, end), owner);

                    // Prepare string for next iteration
                    upper = lower.substring(end);
                } else {
                    // An unclosed or malformed "${" makes the entire policy invalid.
                    throw new InvalidPolicyException("Variable not properly formatted.");
                }
            } else {
                // Found no variable reference, so we're done
            	chunks_.add(new Chunk(upper, Chunk.ChunkType.string, owner));
                break;
            }
        }
    }

    private void extractVarChunk(String str, String owner) throws InvalidPolicyException {
        Matcher matcher = DEF_VAL_PATTERN.matcher(str);
        if (matcher.find()) {
            // Variable reference with default
            // Extract default
            String defVal = str.substring(matcher.start(), matcher.end()).trim();
            // Strips the quotes, then unescapes doubled quotes, e.g. 'it''s' becomes it's.
            defVal = defVal.substring(1, defVal.length() - 1); // remove single quotes
            defVal = defVal.replace("''", "'"); // Replace '' within value with ' to get actual default value

            // Extract variable name
            String beforeDefVal = str.substring(2, matcher.start());
            String varName = beforeDefVal.substring(0, beforeDefVal.indexOf(",")).trim();
            validateVariableName(varName);

            Chunk varChunk = new Chunk(varName, Chunk.ChunkType.variable, owner);
            varChunk.setDefaultValue(defVal);
            chunks_.add(varChunk);
        } else {
            // Variable reference without a default
            // Extract variable name
            String varName = str.substring(2, str.length() - 1).trim();
            chunks_.add(new Chunk(varName, Chunk.ChunkType.variable, owner));
        }
    }
}
