package unnamed;

/** Told when the operation it waits for sends an event. */
public interface ProgressListener {
  void onEvent(String eventName, Object eventData);
}
