// Stand-in for the service client library's value helper: hashes and compares the fields of
// the generated request and response classes.
package com.amazon.CoralAndroidClient.ClientBase;

import java.util.Arrays;
import java.util.Objects;

public final class Helper {

    private Helper() {
    }

    public static int hash(Object... values) {
        return Arrays.deepHashCode(values);
    }

    public static boolean equals(Object a, Object b) {
        return Objects.deepEquals(a, b);
    }
}
