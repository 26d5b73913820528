/*
 * Shuts down a LineConnection by flushing writes, waiting 500 ms, setting state 0, then closing
 * the transport and any read buffer.
 */
package unnamed;

final class CleanupThread extends Thread
{
  private final LineConnection owner;


  CleanupThread(LineConnection conn)
  {
    this.owner = conn;
  }


  /**
   * Run the cleanup.
   */
  public final void run()
  {
    Thread.yield();

    // Because state is set to 0 further down, a later run returns here.
    if (owner.getState() == 0)
    {
      return;
    }

    owner.flushWrites();
    try
    {
      Thread.sleep(500L);
    }
    catch (InterruptedException e)
    {
    }
    owner.setState(0);

    owner.transport.close();
    if (owner.readBuffer != null)
    {
      owner.readBuffer.close();
    }

    owner.pendingTimeout = 0;
  }
}
