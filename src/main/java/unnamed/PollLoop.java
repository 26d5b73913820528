package unnamed;

/**
 * Polls the owner every 50 ms until it is inactive, stopped or finished. All three conditions are
 * checked again before each poll.
 */
final class PollLoop implements Runnable {
    
    // FIELDS
    private final Stats owner;
    
    
    // CONSTRUCTORS
    PollLoop( Stats owner ) {
        this.owner = owner;
    }
    
    
    // IMPLEMENTATION OF RUNNABLE
    public final void run() {
        while( this.owner.isActive() && !Stats.isStopped( this.owner ) &&
        !Stats.isFinished( this.owner ) ) {
            this.owner.poll();
            
            // Give worker threads a chance to run if they are waiting.
            // The call is a hint only, so there is no guarantee that this
            // will actually happen.
            Thread.yield();

            // Wait a while before the next poll.
            try {
                Thread.sleep( 50L );
            }
            catch( InterruptedException e ) { e.printStackTrace(); }
        }
    }
}
