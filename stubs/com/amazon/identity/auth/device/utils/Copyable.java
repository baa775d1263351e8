// Stand-in for the sign-in library's copyable value: a value that makes a deep copy of itself.
package com.amazon.identity.auth.device.utils;

public interface Copyable {
    Copyable copy();
}
