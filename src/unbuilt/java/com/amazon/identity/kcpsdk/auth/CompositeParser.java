package com.amazon.identity.kcpsdk.auth;

import com.amazon.identity.kcpsdk.common.ParseError;
import com.amazon.identity.kcpsdk.common.ParserListener;
import com.amazon.identity.kcpsdk.common.ResponseParser;

/**
 * Feeds every chunk to an optional primary parser and an always-present error-tracking fallback,
 * so errors can be reported even when no primary parser was given.
 */
public class CompositeParser implements ResponseParser {

    private ResponseParser primaryParser;
    private ErrorTrackingParser fallbackParser;

    public CompositeParser(final ResponseParser responseParser) {
        primaryParser = responseParser;
        fallbackParser = new ErrorTrackingParser<>();
    }

    @Override
    public void addListener(final ParserListener parserListener) {
        // A null primary parser is allowed; only the fallback then gets the listener.
        if (primaryParser != null) {
            primaryParser.addListener(parserListener);
        }
        fallbackParser.addListener(parserListener);
    }

    @Override
    public ParseError parseBytes(final byte[] bytes, final int size) {

        //If the primary parser is still interested in data, let it parse the bytes
        if (primaryParser != null && primaryParser.hasMoreData()) {
            primaryParser.parseBytes(bytes, size);
        }

        // Each parser is fed only while it still wants data, so one finishing early does not stop
        // the other.
        if (fallbackParser.hasMoreData()) {
            fallbackParser.parseBytes(bytes, size);
        }

        return getError();
    }

    @Override
    public ParseError finish() {

        if (primaryParser != null) {
            primaryParser.finish();
        }
        fallbackParser.finish();

        return getError();
    }

    @Override
    public boolean hasMoreData() {
        return (primaryParser != null && primaryParser.hasMoreData()) || fallbackParser.hasMoreData();
    }

    @Override
    public ParseError getError() {

        // If the primary parser has an error, report it.
        if (primaryParser != null && primaryParser.getError() != ParseError.ParseErrorNoError) {
            return primaryParser.getError();
        }

        //Otherwise return what the fallback parser has.
        return fallbackParser.getError();
    }

    @Override
    public Object getResult() {

        // With no primary parser there is never a result, even if the fallback finished.
        if (primaryParser == null) {
            return null;
        }

        return primaryParser.getResult();
    }

    public boolean isResultReady() {
        // Readiness follows the fallback, not the primary parser that supplies the result.
        return fallbackParser.isResultReady();
    }
}
