package unnamed;

import java.io.IOException;

/**
 * A framed socket connection to the gateway (ServerUrls.serverIp:serverPort). Frames are written
 * by a worker thread and the replies are read by a poll thread (both run by the transport, a
 * Stats); the subclass decodes them in parseInput. Events go to the listener's onCancelled with a
 * reason: 7 connecting, 6 open (HELLO sent), 3 connect failed, 5 timeout, 0 closed by the peer,
 * -1 I/O or framing error, 2 closed here.
 */
public abstract class LineConnection
{
	private static int nextId = 0;

	public final int id;
	protected Listener listener;

	Stats transport;
	ReaderFactory readBuffer;
	/** Milliseconds left to wait for a reply; 0 when nothing is awaited. */
	int pendingTimeout;

	/** 0 closed, 1 connecting, 2 open, 3 closing. */
	private volatile int state;

	public LineConnection(String appId, int appVersion, Listener listener)
	{
		synchronized(LineConnection.class) {
			this.id = ++nextId;
		}
		this.listener = listener;
		this.transport = new Stats(this, appId, appVersion);
		this.state = 0;
	}

	public final int getState()
	{
		return this.state;
	}

	public final void setState(int state)
	{
		this.state = state;
	}

	public final boolean isOpen()
	{
		return this.state == 2;
	}

	public final Stats getTransport()
	{
		return this.transport;
	}

	/**
	 * Opens the connection when it is closed. While an earlier close is still running, it first
	 * waits for that to end, since the cleanup closes whatever transport is current then.
	 */
	public final void connect()
	{
		for(int i = 0; this.state == 3 && i < 40; ++i) {
			try {
				Thread.sleep(50L);
			} catch(InterruptedException e) {
			}
		}
		if(this.state != 0) {
			return;
		}
		this.state = 1;
		this.readBuffer = new ReaderFactory();
		this.transport = new Stats(this, this.transport.getAppId(), this.transport.getAppVersion());
		this.transport.enqueue(Stats.CONNECT);
		new Thread(new WorkerLoop(this.transport)).start();
	}

	/**
	 * Queues a frame for the worker thread; a reply is then awaited for 30 s.
	 */
	public final void write(byte[] frame) throws IOException
	{
		if(this.state != 1 && this.state != 2) {
			throw new IOException("Connection not open");
		}
		this.pendingTimeout = 30000;
		this.transport.enqueue(frame);
	}

	/**
	 * Writes the queued frames now; errors are ignored.
	 */
	final void flushWrites()
	{
		this.transport.flush();
	}

	/**
	 * Queues BYE and shuts the connection down in the background (CleanupThread).
	 */
	public final void close()
	{
		if(this.state == 0 || this.state == 3) {
			return;
		}
		try {
			this.transport.enqueue(new SimpleScreen().serialize());
		} catch(IOException e) {
		}
		this.state = 3;
		this.transport.stop();
		new CleanupThread(this).start();
		this.listener.onCancelled(this.id, 2, null);
	}

	/**
	 * Counts down the reply wait; when it runs out the listener gets reason 5.
	 */
	public final void tick(int ms)
	{
		if(this.pendingTimeout > 0) {
			this.pendingTimeout -= ms;
			if(this.pendingTimeout <= 0) {
				this.pendingTimeout = 0;
				this.listener.onCancelled(this.id, 5, null);
			}
		}
	}

	/**
	 * Decodes what the reader holds; returns the number of bytes used, 0 when more are needed.
	 */
	protected abstract int parseInput(ByteReader reader);

	public void onIdle()
	{
	}
}
