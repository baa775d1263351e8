// Stand-in for Filament (a renderer whose served AAR runs only on Android): plain, draws nothing; a swap chain remembers the surface it was made for.
package com.google.android.filament;

public class SwapChain {
    private final Object surface;
    private final long flags;

    SwapChain(Object surface, long flags) {
        this.surface = surface;
        this.flags = flags;
    }

    public Object getNativeWindow() {
        return surface;
    }
}
