// Stand-in for the accessory SDK's BuildStageProvider: tells the SDK which build stage of its services the app
// uses; the app gives the implementation.
package com.amazon.alexa.accessory;

public interface BuildStageProvider {
}
