/*
 * Runtime with TypeConverterImpl.INSTANCE and either a real or a no-op cache.
 */
package lorveza.impl;

class RuntimeImpl extends Runtime {
    private Cache cache;
    private final TypeConverter typeConverter;

    RuntimeImpl(boolean enableCache) {
        typeConverter = TypeConverterImpl.INSTANCE;
        // A CacheImpl is made every time, then swapped for CacheNoop.INSTANCE when caching is off.
        cache = new CacheImpl();
        if (!enableCache) {
            cache = CacheNoop.INSTANCE;
        }
    }

    @Override
    Cache getCache() {
        return cache;
    }

    @Override
    TypeConverter getTypeConverter() {
        return typeConverter;
    }
}
