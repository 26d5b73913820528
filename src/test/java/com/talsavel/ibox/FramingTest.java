/*
 * Plays the gateway on a loopback ServerSocket, drives a FrameDecoder against it and checks what
 * reaches its Listener. Each connection starts with event 7, a HELLO frame of type 2 holding the
 * name and version, then event 6. Type 1 replies are put back together however the bytes arrive: a
 * partial frame gives a selected event of kind 1, and each whole body one of kind 0. close sends a
 * type 3 BYE. A negative length or the gateway hanging up ends the connection with -1 or 0, and
 * the same decoder can connect again.
 */
package com.talsavel.ibox;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.io.DataInputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import unnamed.FrameDecoder;
import unnamed.Listener;

/**
 * The framed gateway connection (FrameDecoder) against a gateway played by the test on loopback:
 * frames 0x10, type, u32 big-endian length, body.
 */
public class FramingTest {
	private static ServerSocket gateway;

	@BeforeClass
	public static void host() throws Exception {
		// Port 0 lets the system pick a free port, bound to loopback only.
		gateway = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
		// Host.start fills AppServer-Port only when it is absent, so the chosen port has to be put
		// in before it runs.
		Host.props.put("AppServer-Port", Integer.toString(gateway.getLocalPort()));
		Host.start();
	}

	@AfterClass
	public static void stop() throws Exception {
		gateway.close();
	}

	/** What the connection tells its listener: {"selected"|"cancelled", kind, object}. */
	static final class Events implements Listener {
		final List<Object[]> seen = new ArrayList<>();
		/**
		 * Only events whose first argument equals id are kept; open sets it before connecting, so
		 * other connections' events are dropped.
		 */
		int id;

		/**
		 * Synchronized with next(), because the connection reports from its own thread while the
		 * test polls.
		 */
		public synchronized void onSelected(int c, int kind, Object o) {
			if (c == id) {
				seen.add(new Object[] { "selected", kind, o });
			}
		}

		public synchronized void onCancelled(int c, int reason, Object o) {
			if (c == id) {
				seen.add(new Object[] { "cancelled", reason, o });
			}
		}

		/** Waits for the next event and returns it. */
		Object[] next() throws Exception {
			// Polls every 10 ms for up to 5 seconds; the lock is held only around the check, so
			// the connection's thread can add events between polls.
			for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; Thread.sleep(10)) {
				synchronized (this) {
					if (!seen.isEmpty()) {
						return seen.remove(0);
					}
				}
			}
			throw new AssertionError("no event from the connection");
		}
	}

	private static byte[] frame(int type, byte[] body) {
		// A 20-byte body gives a 26-byte frame: 0x10, the type, length bytes 0, 0, 0, 20, then the
		// body.
		byte[] f = new byte[6 + body.length];
		f[0] = 0x10;
		f[1] = (byte) type;
		f[2] = (byte) (body.length >>> 24);
		f[3] = (byte) (body.length >>> 16);
		f[4] = (byte) (body.length >>> 8);
		f[5] = (byte) body.length;
		System.arraycopy(body, 0, f, 6, body.length);
		return f;
	}

	private static byte[] readFrame(DataInputStream in) throws Exception {
		assertEquals(0x10, in.readUnsignedByte());
		int type = in.readUnsignedByte();
		// readInt takes the four length bytes big-endian as frame writes them, and the frame is
		// rebuilt so whole frames can be compared with assertArrayEquals.
		byte[] body = new byte[in.readInt()];
		in.readFully(body);
		return frame(type, body);
	}

	private static void assertEvent(Object[] e, String what, int kind, byte[] body) {
		assertEquals(what, e[0]);
		assertEquals(kind, e[1]);
		// A null body skips the object check, for events that carry no body or whose object is
		// checked apart.
		if (body != null) {
			assertArrayEquals(body, (byte[]) e[2]);
		}
	}

	/** Connects c and accepts it: connecting (7), then the HELLO frame, then open (6). */
	private static Socket open(FrameDecoder c, Events events) throws Exception {
		// id is set before connect so that the first events of this connection are not dropped.
		events.id = c.id;
		c.connect();
		Socket s = gateway.accept();
		// The 5-second timeout keeps a missing frame from blocking the test forever.
		s.setSoTimeout(5000);
		assertEvent(events.next(), "cancelled", 7, null);
		// The HELLO body is the constructor's name, a newline, then its version, as UTF-8.
		assertArrayEquals(frame(2, "IBOX\n3".getBytes(StandardCharsets.UTF_8)), readFrame(new DataInputStream(s.getInputStream())));
		assertEvent(events.next(), "cancelled", 6, null);
		return s;
	}

	@Test
	public void repliesAreCutIntoFramesHoweverTheyArrive() throws Exception {
		Events events = new Events();
		FrameDecoder c = new FrameDecoder("IBOX", 3, events);
		Socket s = open(c, events);
		OutputStream out = s.getOutputStream();

		byte[] a = "<root><list/></root>".getBytes(StandardCharsets.UTF_8); // 20 bytes
		byte[] f = frame(1, a);
		// Writes 11 of the 26 bytes, which are the 6 header bytes and 5 body bytes, so only a
		// partial-frame event can come first.
		out.write(f, 0, 11); // the header and 5 bytes of the body
		out.flush();
		Object[] progress = events.next();
		assertEvent(progress, "selected", 1, null);
		assertEquals(25, progress[2]);
		out.write(f, 11, f.length - 11);
		out.flush();
		assertEvent(events.next(), "selected", 0, a);

		byte[] b = "<root><copy id='1'/></root>".getBytes(StandardCharsets.UTF_8), d = "<root/>".getBytes(StandardCharsets.UTF_8);
		byte[] fb = frame(1, b), fd = frame(1, d);
		byte[] both = new byte[fb.length + fd.length];
		System.arraycopy(fb, 0, both, 0, fb.length);
		System.arraycopy(fd, 0, both, fb.length, fd.length);
		// One write carrying two frames must still yield two events, in order.
		out.write(both); // two frames in one read
		out.flush();
		assertEvent(events.next(), "selected", 0, b);
		assertEvent(events.next(), "selected", 0, d);

		out.write(frame(1, new byte[0]));
		out.flush();
		Object[] empty = events.next();
		assertEvent(empty, "selected", 0, null);
		assertNull(empty[2]); // an empty body comes as null

		c.close(); // BYE, then closed here (2)
		assertEvent(events.next(), "cancelled", 2, null);
		// BYE is a type 3 frame with an empty body, read from the socket after the closed event.
		assertArrayEquals(frame(3, new byte[0]), readFrame(new DataInputStream(s.getInputStream())));
		s.close();
	}

	@Test
	public void aBadLengthOrTheGatewayClosingEndsTheConnectionAndItOpensAgain() throws Exception {
		Events events = new Events();
		FrameDecoder c = new FrameDecoder("IBOX", 3, events);
		Socket s = open(c, events);
		// The length bytes 0x80 0 0 0 read as a signed int give -2147483648.
		s.getOutputStream().write(new byte[] { 0x10, 1, (byte) 0x80, 0, 0, 0 }); // negative length
		s.getOutputStream().flush();
		Object[] error = events.next();
		assertEvent(error, "cancelled", -1, null);
		assertNotNull(error[2]); // the detail stands in for the URL in HttpTask's report
		assertFalse(c.isOpen());
		s.close();

		s = open(c, events); // the same connection opens again from closed
		s.close(); // the gateway hangs up
		// A hang-up from the gateway reports 0, while a bad frame reports -1 and a local close 2.
		assertEvent(events.next(), "cancelled", 0, null);
		assertFalse(c.isOpen());
	}
}
