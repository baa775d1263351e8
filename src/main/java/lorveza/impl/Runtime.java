/*
 * Supplies evaluation code with its cache and type converter; RuntimeImpl is one implementation.
 */
package lorveza.impl;

abstract class Runtime {
    abstract Cache getCache();

    abstract TypeConverter getTypeConverter();
}
