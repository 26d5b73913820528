package unnamed;

/**
 * Receives selection and cancellation events, each tagged with a container id, an item id and an
 * object.
 */
public interface Listener
{

  public void onSelected(int containerId, int itemId, Object objectId);

  public void onCancelled(int containerId, int itemId, Object objectId);
}
