// Stand-in for the accessory SDK's Producer: a repository that a device's data of type T is produced into.
package com.amazon.alexa.accessory.repositories;

public interface Producer<T> {
}
