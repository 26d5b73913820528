package unnamed;

/**
 * Thread to do the main processing of the application
 */
final class WorkerLoop implements Runnable {

  private final Stats owner;

  /**
   * Constructor
   * @param owner central object
   */
  WorkerLoop(Stats owner) {
    this.owner = owner;
  }

  /* (non-Javadoc)
   * @see java.lang.Runnable#run()
   */
  public final void run() {
    while(owner.isActive() && !Stats.isCancelled(this.owner) && !Stats.isClosed(this.owner)) {
      owner.processNext();
      if (owner.queue != null) {
        synchronized(owner.queue) {
          // wait for new work when the queue is empty
          if (owner.queue.size()==0) {
            try {
              owner.queue.wait();
            } catch (Exception e) {
            }
          }
        }
      }
    }
  }

}
