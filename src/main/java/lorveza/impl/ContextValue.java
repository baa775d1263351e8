/*
 * Lets a context value be walked as a list: null becomes empty, an Iterable is used as is, and
 * anything else becomes one element.
 */
package lorveza.impl;

import java.util.Collections;

final class ContextValue {
  static boolean isIterable(Object o) {
    return o instanceof Iterable<?>;
  }

  static Iterable<Object> asIterable(Object o) {
    if (o == null) return Collections.emptyList();
    if (isIterable(o)) return (Iterable<Object>) o;
    return Collections.singletonList(o);
  }

  static boolean isEmptyIterable(Object o) {
    return isIterable(o) && !asIterable(o).iterator().hasNext();
  }
}
