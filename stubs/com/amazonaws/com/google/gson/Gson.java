// Stand-in for the cloud SDK's bundled copy of Gson: hands parsing to the real Gson library.
package com.amazonaws.com.google.gson;

public class Gson {
    private final com.google.gson.Gson gson = new com.google.gson.Gson();

    public <T> T fromJson(String json, Class<T> classOfT) {
        return gson.fromJson(json, classOfT);
    }
}
