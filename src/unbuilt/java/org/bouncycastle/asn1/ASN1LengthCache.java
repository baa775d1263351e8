package org.bouncycastle.asn1;

import java.io.IOException;
import java.util.IdentityHashMap;

/**
 * Per-thread identity cache of encoded lengths, keyed by each primitive's size cache key.
 */
public class ASN1LengthCache
{
    private static ThreadLocal<IdentityHashMap<Object, Integer>> SIZE_CACHE = new ThreadLocal<IdentityHashMap<Object, Integer>>();

    /**
     * Return the encoded length of a primitive type with an optional caching hint.
     *
     * @param primitive the primitive type to check.
     * @return the encoded length of the object in bytes, including the TLV.
     * @throws IOException on encoding error.
     */
    public static int getCachedEncodedLength(ASN1Primitive primitive)
        throws IOException
    {
        // Remembered so the finally block can tell whether this call installed its own map.
        IdentityHashMap<Object, Integer> previousCache = SIZE_CACHE.get();
        Object         sizeCacheKey = primitive.getSizeCacheKey();

        if (sizeCacheKey == null)
        {   // no caching for this primitive
            return primitive.encodedLength(true);
        }

        IdentityHashMap<Object, Integer> sizeCache;
        // With no cache installed, a map is set only for this call and removed again in finally,
        // so caching then lasts only within nested calls made during this encoding.
        if (previousCache == null)
        {
            sizeCache = new IdentityHashMap<Object, Integer>();
            SIZE_CACHE.set(sizeCache);
        }
        else
        {
            sizeCache = previousCache;
        }

        try
        {
            Integer cachedEncodedLength = sizeCache.get(sizeCacheKey);

            if (cachedEncodedLength != null)
            {
                return cachedEncodedLength.intValue();
            }

            Integer encodedLength = primitive.encodedLength(true);
            // Entries are keyed by identity, so equal but distinct keys are cached separately.
            sizeCache.put(sizeCacheKey, encodedLength);

            return encodedLength;
        }
        finally
        {
            // restore the previous map if a temporary one was installed
            if (sizeCache != previousCache)
            {
                // Restores null when this call created the map, so no map outlives the call.
                SIZE_CACHE.set(previousCache);
            }
        }
    }

    /**
     * Utility for installing a ThreadLocal size cache if there isn't one already in play.
     *
     * @return the current thread local refrence to a IdentityHashMap, if one already is set.
     */
    public static IdentityHashMap<Object, Integer> installCache()
    {
        // A non-null result means a caller's map was already in place; null means this call
        // installed a new one. Pass the result to setCache to restore.
        IdentityHashMap<Object, Integer> sizeCache = SIZE_CACHE.get();

        if (sizeCache == null)
        {
            SIZE_CACHE.set(new IdentityHashMap<Object, Integer>());
        }

        return sizeCache;
    }

    /**
     * Set the thread local size cache.
     *
     * @param setSCache the IdentityHashMap to use, or null to remove the cache.
     */
    public static void setCache(IdentityHashMap<Object, Integer> setSCache)
    {
        SIZE_CACHE.set(setSCache);
    }
}
