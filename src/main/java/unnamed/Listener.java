package unnamed;

/**
 * Receives a connection's events, each tagged with the connection's id: onSelected with a frame's
 * body (kind 0) or its progress in percent (kind 1), onCancelled with a status reason and its detail.
 */
public interface Listener
{

  public void onSelected(int connectionId, int kind, Object data);

  public void onCancelled(int connectionId, int reason, Object detail);
}
