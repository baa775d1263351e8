// Stand-in for the accessory SDK's Interactor: a part that Accessories activates and deactivates with itself.
package com.amazon.alexa.accessory;

public interface Interactor {
    void activate();

    void deactivate();
}
