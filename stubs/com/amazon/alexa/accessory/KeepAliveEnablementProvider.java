// Stand-in for the accessory SDK's KeepAliveEnablementProvider: decides whether the SDK keeps its service alive; the
// app gives the implementation, and nothing here calls it.
package com.amazon.alexa.accessory;

public interface KeepAliveEnablementProvider {
}
