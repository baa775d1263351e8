/*
 * Declares a suspending batch queue contract for adding, peeking, removing, sizing, clearing and
 * closing. isEmpty defaults to comparing size() with zero.
 */
package com.amazon.wellness.datapipeline

interface BatchQueue<T> {
    suspend fun add(items: List<T>)
    suspend fun peek(n: Int): List<T>
    suspend fun peek(upToSize: Long, recordCountHint: Int): List<T>
    suspend fun size(): Int
    suspend fun isEmpty(): Boolean = size() == 0
    suspend fun remove(n: Int)
    suspend fun clear()
    suspend fun close(reason: Throwable? = null)
}
