/*
 * Static helpers for parser code: fetching the most recently consumed token, copying the start and
 * end token positions into a statement's source metadata, and checking whether a version string is
 * one of two selector versions.
 */
package com.amazon.balsa.parser;

import balsa.internal.antlr.runtime.Token;
import balsa.internal.antlr.runtime.TokenStream;

import com.amazon.balsa.proto.Balsa;

public class ParserHelper {

    private ParserHelper() {}

    protected static Token getLastToken(TokenStream input) {
        // LT(-1) looks one token back, giving the most recently consumed token.
        return input.LT(-1);
    }

    /**
     * Start position comes from the first token and end position from the last; with metadata
     * turned off, the builder is left untouched.
     */
    protected static void updateStatement(boolean hasSourceMetadata, Balsa.StatementBlock.Builder dst,
                                          Token first, Token last) {
        if (!hasSourceMetadata) {
            return; // Source code info is turned off
        }
        Balsa.SourceMetadata.Builder b = Balsa.SourceMetadata.newBuilder();
        b.setStartLine(first.getLine());
        b.setStartCharPos(first.getCharPositionInLine());
        b.setEndLine(last.getLine());
        b.setEndCharPos(last.getCharPositionInLine());
        dst.setMetaData(b.build());
    }

    /**
     * Exact, case-sensitive match against the two fixed strings; any other input, including null,
     * returns false.
     */
    protected static boolean isSelectorVersion(String version) {
        return "2015-01-01".equals(version) || "2017-01-01".equals(version);
    }
}
