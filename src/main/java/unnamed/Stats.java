package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;

import com.talsavel.ibox.ServerUrls;

/**
 * The I/O engine of one LineConnection: owns the socket, writes the queued frames on the worker
 * thread (WorkerLoop) and reads and parses what comes back on the poll thread (PollLoop).
 */
final class Stats
{
	/** Queue item that opens the socket. */
	static final Object CONNECT = new Object();

	/** Milliseconds spent reading and parsing, over all connections. */
	static int totalTime = 0;

	final Vector queue = new Vector();

	private final LineConnection owner;
	private String appId;
	private int appVersion;
	private StreamConnection socket;
	private InputStream in;
	private OutputStream out;
	private volatile boolean stopped;
	private volatile boolean finished;

	Stats(LineConnection owner, String appId, int appVersion)
	{
		this.owner = owner;
		this.appId = appId;
		this.appVersion = appVersion;
	}

	final void setAppId(String appId)
	{
		this.appId = appId;
	}

	final void setAppVersion(int appVersion)
	{
		this.appVersion = appVersion;
	}

	final String getAppId()
	{
		return this.appId;
	}

	final int getAppVersion()
	{
		return this.appVersion;
	}

	final boolean isActive()
	{
		return this.owner.getState() != 0;
	}

	/** Set once the connection is being closed. */
	static boolean isStopped(Stats s)
	{
		return s.stopped;
	}

	static boolean isCancelled(Stats s)
	{
		return s.stopped;
	}

	/** Set once the peer closed the socket or an I/O error happened. */
	static boolean isFinished(Stats s)
	{
		return s.finished;
	}

	static boolean isClosed(Stats s)
	{
		return s.finished;
	}

	final void stop()
	{
		this.stopped = true;
		synchronized(this.queue) {
			this.queue.notifyAll();
		}
	}

	/**
	 * Adds a frame (or CONNECT) to the queue and wakes the worker.
	 */
	final void enqueue(Object item)
	{
		synchronized(this.queue) {
			this.queue.addElement(item);
			this.queue.notifyAll();
		}
	}

	private Object take()
	{
		synchronized(this.queue) {
			if(this.queue.size() == 0) {
				return null;
			}
			Object item = this.queue.elementAt(0);
			this.queue.removeElementAt(0);
			return item;
		}
	}

	/**
	 * Handles one queued item on the worker thread: CONNECT opens the socket and sends HELLO, a
	 * byte[] is written out.
	 */
	final void processNext()
	{
		Object item = this.take();
		if(item == CONNECT) {
			this.open();
		} else if(item != null) {
			try {
				this.send((byte[]) item);
			} catch(IOException e) {
				this.fail(e);
			}
		}
	}

	/**
	 * Writes every queued frame now; errors are ignored.
	 */
	final void flush()
	{
		Object item;
		while((item = this.take()) != null) {
			if(item instanceof byte[]) {
				try {
					this.send((byte[]) item);
				} catch(Exception e) {
				}
			}
		}
	}

	private synchronized void send(byte[] frame) throws IOException
	{
		if(this.out == null) {
			throw new IOException("Not connected");
		}
		this.out.write(frame);
		this.out.flush();
	}

	private void open()
	{
		this.owner.listener.onCancelled(this.owner.id, 7, null);
		try {
			StreamConnection s = (StreamConnection) Connector.open("socket://" + ServerUrls.serverIp + ":" + ServerUrls.serverPort);
			synchronized(this) {
				this.socket = s;
				this.in = s.openInputStream();
				this.out = s.openOutputStream();
			}
			this.send(new Packet((byte) 2, (this.appId + "\n" + this.appVersion).getBytes("UTF-8")).serialize());
		} catch(Exception e) {
			this.close();
			if(!this.stopped) {
				this.owner.setState(0);
				this.owner.listener.onCancelled(this.owner.id, 3, e);
			}
			return;
		}
		if(this.stopped) {
			this.close();
			return;
		}
		this.owner.setState(2);
		new Thread(new PollLoop(this)).start();
		this.owner.listener.onCancelled(this.owner.id, 6, null);
	}

	/**
	 * Reads what has arrived (blocking for the first bytes) and hands complete frames to the
	 * owner's parseInput.
	 */
	final void poll()
	{
		ReaderFactory buffer = this.owner.readBuffer;
		try {
			byte[] chunk = new byte[4096];
			int n = this.in.read(chunk);
			long start = System.currentTimeMillis();
			while(n >= 0) {
				buffer.append(chunk, 0, n);
				int available = this.in.available();
				if(available <= 0) {
					break;
				}
				n = this.in.read(chunk, 0, Math.min(available, chunk.length));
			}
			if(n < 0) {
				this.finish(0, null);
				return;
			}
			int used;
			while(buffer.size() > 0 && (used = this.owner.parseInput(buffer.createReader())) > 0) {
				buffer.consume(used);
				this.owner.pendingTimeout = 0;
			}
			if(buffer.size() > 0 && this.owner.pendingTimeout > 0) {
				// part of a frame is in: the wait starts again
				this.owner.pendingTimeout = 30000;
			}
			totalTime += (int) (System.currentTimeMillis() - start);
		} catch(Exception e) {
			this.fail(e);
		}
	}

	private void fail(Exception e)
	{
		this.finish(-1, e);
	}

	/**
	 * Ends the connection after EOF (reason 0) or an error (-1); nothing is reported once the
	 * connection is being closed.
	 */
	private void finish(int reason, Object detail)
	{
		if(this.stopped || this.finished) {
			return;
		}
		this.finished = true;
		this.close();
		this.owner.setState(0);
		synchronized(this.queue) {
			this.queue.notifyAll();
		}
		this.owner.listener.onCancelled(this.owner.id, reason, detail);
	}

	/**
	 * Closes the socket and its streams.
	 */
	final synchronized void close()
	{
		try {
			if(this.in != null) {
				this.in.close();
			}
		} catch(Exception e) {
		}
		try {
			if(this.out != null) {
				this.out.close();
			}
		} catch(Exception e) {
		}
		try {
			if(this.socket != null) {
				this.socket.close();
			}
		} catch(Exception e) {
		}
		this.in = null;
		this.out = null;
		this.socket = null;
	}
}
