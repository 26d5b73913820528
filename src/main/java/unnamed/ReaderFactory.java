package unnamed;

/**
 * Read buffer of a LineConnection: the bytes received and not yet parsed.
 */
final class ReaderFactory
{
	private byte[] data = new byte[4096];
	private int size;

	/**
	 * Appends length bytes of buffer, growing as needed.
	 */
	final synchronized void append(byte[] buffer, int offset, int length)
	{
		if(this.size + length > this.data.length) {
			byte[] bigger = new byte[Math.max(this.data.length * 2, this.size + length)];
			System.arraycopy(this.data, 0, bigger, 0, this.size);
			this.data = bigger;
		}
		System.arraycopy(buffer, offset, this.data, this.size, length);
		this.size += length;
	}

	/**
	 * Drops the first count bytes.
	 */
	final synchronized void consume(int count)
	{
		System.arraycopy(this.data, count, this.data, 0, this.size - count);
		this.size -= count;
	}

	final synchronized int size()
	{
		return this.size;
	}

	/**
	 * A reader over the bytes received so far.
	 */
	public final synchronized ByteReader createReader()
	{
		return new ByteReader(this.data, this.size);
	}

	public final synchronized void close()
	{
		this.data = new byte[0];
		this.size = 0;
	}
}
