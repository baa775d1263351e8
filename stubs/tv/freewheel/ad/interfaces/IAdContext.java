package tv.freewheel.ad.interfaces;

/** Stand-in for the FreeWheel ad SDK's IAdContext: the context of an ad request; no ads are served. */
public interface IAdContext {}
