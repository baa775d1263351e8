package com.amazon.balsa.parser;

import balsa.internal.antlr.runtime.Token;
import balsa.internal.codehaus.jackson.JsonToken;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Maps ANTLR token names to token types, and field names and JSON tokens to their token types.
 */
public class SymbolTable {

    // The FIELD_STRING is a special token which is used for fields that aren't
    // recognized.
    public static final String FIELD_STRING_TOKEN = "FIELD_STRING";
    
    // The STAR_TOKEN is used for STAR ("*") values, such as Principal values.
    public static final String STAR_TOKEN = "STAR";
    
    private Map<String, Integer> symbolTable_;
    
    private Map<String, Integer> fieldStringTable_;
    
    // Keep a int [] using the JsonToken ordinal as an index into this array.
    private int [] jsonTokenMap_;

    private int starToken_;

    private int fieldStringToken_;
    
    private static final String FIELD_SUFFIX = "_FIELD";
    private static final String CAP_FIELD_SUFFIX = "_CAP_FIELD";

    /**
     * Token type equals the array index, so tokenNames must be in the ANTLR order.
     */
    public SymbolTable(String [] tokenNames) {
        symbolTable_ = new HashMap<String, Integer>();
        fieldStringTable_ = new HashMap<String, Integer>();
        
        // First four token values are reserved by ANTLR.
        for (int i = 4; i < tokenNames.length; ++i) {
            symbolTable_.put(tokenNames[i], i);

            // Field table etc.
            if (tokenNames[i].endsWith(CAP_FIELD_SUFFIX)) {
                // The "_CAP_FIELD" suffix is removed and the rest kept exactly as written, so
                // "NotAction_CAP_FIELD" maps field "NotAction".
                fieldStringTable_.put(tokenNames[i].replace(CAP_FIELD_SUFFIX, ""), i);
            } else if (tokenNames[i].endsWith(FIELD_SUFFIX)) {
                // The name is title-cased part by part, so "NOT_ACTION_FIELD" becomes field
                // "NotAction".
                String [] temp = tokenNames[i].split("_");
                // The last element is the FIELD suffix, so just strip that off and concatenate the rest.
                StringBuilder sb = new StringBuilder();
                for (int j = 0; j < temp.length - 1; ++j) {
                    // An empty part, from a double underscore, would make substring(0, 1) throw.
                    sb.append(temp[j].substring(0, 1).toUpperCase());
                    sb.append(temp[j].substring(1).toLowerCase());
                }
                fieldStringTable_.put(sb.toString(), i);
            }
        }

        // JsonToken names that the grammar does not declare map to INVALID_TOKEN_TYPE.
        jsonTokenMap_ = new int[JsonToken.values().length];
        for (JsonToken token : JsonToken.values()) {
            Integer val = symbolTable_.get(token.name());
            if (val != null) {
                jsonTokenMap_[token.ordinal()] = val.intValue();
            } else {
                jsonTokenMap_[token.ordinal()] = Token.INVALID_TOKEN_TYPE;
            }
        }
        
        // If the grammar declares no STAR token this stays zero, which is also INVALID_TOKEN_TYPE;
        // the same holds for FIELD_STRING below.
        if (symbolTable_.get(STAR_TOKEN) != null) {
            starToken_ = symbolTable_.get(STAR_TOKEN).intValue();
        }
        if (symbolTable_.get(FIELD_STRING_TOKEN) != null) {
            fieldStringToken_ = symbolTable_.get(FIELD_STRING_TOKEN).intValue();
        }
    }

    public int getJsonTokenType(JsonToken token) {
        return jsonTokenMap_[token.ordinal()];
    }

    /**
     * Get the symbol token for this symbol string (the token name)
     * @param tokenType String
     * @return An int representing the token type (ANTLR lexer number)
     */
    public int getType(String tokenType)
    {
        Integer val = symbolTable_.get(tokenType);
        if (val != null) {
            return val.intValue();
        } else {
            return Token.INVALID_TOKEN_TYPE;
        }
    }
    
    public int getFieldType(String fieldName) {
        Integer val = fieldStringTable_.get(fieldName);
        if (val != null) {
            return val.intValue();
        } else {
            return Token.INVALID_TOKEN_TYPE;
        }
    }
    
    public int getStarToken() {
        return starToken_;
    }
    
    public int getFieldStringToken() {
        return fieldStringToken_;
    }
    
    public Set<String> getSymbols() {
        // The live key set is returned, so changes made through it reach this table.
        return symbolTable_.keySet();
    }
}
