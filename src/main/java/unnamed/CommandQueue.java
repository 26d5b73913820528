package unnamed;

import java.util.Vector;

/**
 * A message from the server, and the static queue of those still to be handled (the head is
 * elementAt(0)). By type: 1 an update offer for the URL in value, 2 a notice of value,
 * 3 an "UpdatePhone" request, 4 a yes/no on message, then a download of the URL in value.
 */
public final class CommandQueue
{

  private static Vector queue = new Vector();

  private int type;
  private String value;
  private String message;


  public CommandQueue()
  {
  }


  public static Vector getQueue()
  {
    return queue;
  }


  public static void add(CommandQueue item)
  {
    queue.addElement(item);
  }


  public final int getType()
  {
    return type;
  }


  public final void setType(int type)
  {
    this.type = type;
  }


  public final String getValue()
  {
    return value;
  }


  public final void setValue(String value)
  {
    this.value = value;
  }


  public final String getMessage()
  {
    return message;
  }


  public final void setMessage(String message)
  {
    this.message = message;
  }
}
