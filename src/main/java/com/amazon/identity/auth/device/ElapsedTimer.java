/*
 * Measures wall-clock milliseconds between start and stop with System.currentTimeMillis, using -1
 * to mark a time not yet taken.
 */
package com.amazon.identity.auth.device;

public class ElapsedTimer
{
    private long startTime;
    private long endTime;
    
    public ElapsedTimer() {
        this.startTime = -1L;
        this.endTime = -1L;
    }
    
    public void start() {
        this.startTime = System.currentTimeMillis();
    }
    
    public double stop() {
        this.endTime = System.currentTimeMillis();
        return this.getElapsedMillis();
    }
    
    public double getElapsedMillis() {
        double n = 0.0;
        if (this.startTime < 0L) {
            return n;
        }
        final long endTime = this.endTime;
        n = System.currentTimeMillis() - this.startTime;
        // An end later than the start means stop has run, so that fixed span is returned;
        // otherwise the timer is still running and the live span is used, e.g. start 1000 and now
        // 1250 gives 250.
        if (endTime > this.startTime) {
            return endTime - this.startTime;
        }
        return n;
    }
}
