// Stand-in for the accessory SDK's JsonObjectSerializable: something that writes itself as a JSON object.
package com.amazon.alexa.accessory.internal.util;

import org.json.JSONException;
import org.json.JSONObject;

public interface JsonObjectSerializable {
    JSONObject toJsonObject() throws JSONException;
}
