package unnamed;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * One HTTP request as text, carried to the gateway in a type 1 frame.
 */
final class HttpRequest
{
	private final String url;
	private final String method;
	private final String body;
	private final Hashtable headers;

	HttpRequest(String url, String method, String body, Hashtable headers)
	{
		this.url = url;
		this.method = method;
		this.body = body == null ? "" : body;
		this.headers = headers;
	}

	private byte[] bodyBytes()
	{
		try {
			return this.body.getBytes("UTF-8");
		} catch(UnsupportedEncodingException e) {
			return this.body.getBytes();
		}
	}

	/**
	 * Request line, the headers, Content-Length, a blank line, then the body.
	 */
	public final String toString()
	{
		StringBuffer sb = new StringBuffer();
		sb.append(this.method).append(' ').append(this.url).append(" HTTP/1.0\r\n");
		if(this.headers != null) {
			Enumeration keys = this.headers.keys();
			while(keys.hasMoreElements()) {
				Object key = keys.nextElement();
				sb.append(key).append(": ").append(this.headers.get(key)).append("\r\n");
			}
		}
		sb.append("Content-Length: ").append(this.bodyBytes().length).append("\r\n\r\n");
		sb.append(this.body);
		return sb.toString();
	}

	/**
	 * The whole request as a type 1 frame.
	 */
	final byte[] toBytes() throws IOException
	{
		return new Packet((byte) 1, this.toString().getBytes("UTF-8")).serialize();
	}
}
