/*
 * HTTP body that serializes its JsonObjectSerializable to a JSON object on each writeTo call and
 * writes the UTF-8 text of that object to the given sink, declaring a JSON content type with a
 * UTF-8 charset.
 */
package com.amazon.alexa.accessory.internal.http;

import com.amazon.alexa.accessory.internal.util.JsonObjectSerializable;
import com.amazon.alexa.accessory.internal.util.Preconditions;
import com.amazon.alexa.accessory.io.Sink;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

public final class JsonHttpBody implements HttpBody {
    private final JsonObjectSerializable jsonSerializable;

    public JsonHttpBody(final JsonObjectSerializable jsonSerializable) {
        Preconditions.notNull(jsonSerializable, "jsonSerializable");
        this.jsonSerializable = jsonSerializable;
    }

    @Override
    public void writeTo(final Sink sink) throws IOException {
        final JSONObject object;
        try {
            object = jsonSerializable.toJsonObject();
        } catch (final JSONException e) {
            // Wrapping the JSON failure as an IOException lets it leave through writeTo's declared
            // exception type.
            throw new IOException(e);
        }

        // Encoding as UTF-8 matches the charset declared by getContentType.
        final byte[] bytes = object.toString().getBytes(StandardCharsets.UTF_8);
        sink.write(bytes, 0, bytes.length);
    }

    @Override
    public String getContentType() {
        return "application/json; charset=utf-8";
    }
}
