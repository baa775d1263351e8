package tv.freewheel.ad.interfaces;

/** Stand-in for the FreeWheel ad SDK's IEventListener: what is told of an ad event. */
public interface IEventListener {
  void run(IEvent event);
}
