package tv.freewheel.ad.interfaces;

/** Stand-in for the FreeWheel ad SDK's IEvent: an ad event. */
public interface IEvent {}
