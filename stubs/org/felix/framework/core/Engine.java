/*
 * Stand-in for the outside UI framework's Engine (org.felix.framework.core), written for this
 * project: the full-screen Canvas that runs the frame loop, maps device keys to app key codes and
 * feeds them to the current Screen.
 */
package org.felix.framework.core;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import unnamed.FontSet;

/**
 * App key codes: -1 up, -2 down, -4 left, -8 right, -16 fire, -32 left soft key, -64 right soft
 * key, -256 back/clear, digit d gives -(1 << (9 + d)). Input is queued by the event thread and
 * handled by the frame thread, which every ~50 ms drains the queue, ticks the screen
 * (Screen.handleKey with the elapsed ms) and repaints.
 */
public class Engine extends Canvas implements Runnable {
	private static final int FRAME_MS = 50;

	private static final int KEY_PRESSED = 0;
	private static final int KEY_RELEASED = 1;
	private static final int POINTER_PRESSED = 2;
	private static final int POINTER_RELEASED = 3;
	private static final int POINTER_DRAGGED = 4;

	private static Engine instance;

	private final xMidlet midlet;
	private final Object lock = new Object();
	private final Vector input = new Vector();
	private FontSet fontSet;
	private volatile Screen screen;
	private volatile Thread thread;
	private volatile boolean running;

	public Engine(xMidlet midlet) {
		instance = this;
		this.midlet = midlet;
		// Before any getWidth/getHeight: the host keeps the first size it reports.
		setFullScreenMode(true);
	}

	public static Engine getInstance() {
		return instance;
	}

	public xMidlet getMidlet() {
		return midlet;
	}

	public Canvas getCanvas() {
		return this;
	}

	public FontSet getFontSet() {
		return fontSet;
	}

	public void setFontSet(FontSet fontSet) {
		this.fontSet = fontSet;
	}

	/** Builds the screens; subclasses set the font set and the start screen here. */
	public void initScreens() {
	}

	public void setStartScreen(Screen s) {
		showScreen(s, 0);
	}

	/** Makes s the current screen and calls its show hook. The transition t is ignored. */
	public void showScreen(Screen s, int t) {
		screen = s;
		if (s != null)
			s.reset();
	}

	/** Queues an app key code as if the key had been pressed. */
	public void sendKey(int code) {
		input.addElement(new int[] { KEY_PRESSED, code, 0 });
	}

	synchronized void startLoop() {
		if (running)
			return;
		running = true;
		thread = new Thread(this);
		thread.start();
	}

	synchronized void stopLoop() {
		running = false;
		thread = null;
	}

	public void run() {
		long last = System.currentTimeMillis();
		while (running && thread == Thread.currentThread()) {
			long now = System.currentTimeMillis();
			int elapsed = (int) (now - last);
			last = now;
			synchronized (lock) {
				try {
					Object[] events;
					synchronized (input) {
						events = new Object[input.size()];
						input.copyInto(events);
						input.removeAllElements();
					}
					for (int i = 0; i < events.length; i++)
						dispatch((int[]) events[i]);
					Screen s = screen;
					if (s != null)
						s.handleKey(elapsed);
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
			try {
				// Outside the lock: the host may paint on its own thread while this one waits.
				repaint();
				serviceRepaints();
			} catch (Throwable e) {
				e.printStackTrace();
			}
			long wait = FRAME_MS - (System.currentTimeMillis() - now);
			try {
				Thread.sleep(wait > 1 ? wait : 1);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	private void dispatch(int[] ev) {
		Screen s = screen;
		if (s == null)
			return;
		switch (ev[0]) {
		case KEY_PRESSED:
			s.dispatchKey(ev[1]);
			break;
		case KEY_RELEASED:
			s.onKeyReleased(ev[1]);
			break;
		case POINTER_PRESSED:
			s.onPointerPressed(ev[1], ev[2]);
			break;
		case POINTER_RELEASED:
			s.onPointerReleased(ev[1], ev[2]);
			break;
		case POINTER_DRAGGED:
			s.onPointerDragged(ev[1], ev[2]);
			break;
		}
	}

	protected void paint(Graphics g) {
		synchronized (lock) {
			try {
				GraphicsContext gc = new GraphicsContext(g, fontSet == null ? null : fontSet.getNormalFont());
				Screen s = screen;
				if (s != null) {
					s.render(gc);
				} else {
					g.setColor(0);
					g.fillRect(0, 0, getWidth(), getHeight());
				}
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}

	/** Device key code to app key code; 0 for keys the app does not use. */
	private int mapKey(int raw) {
		if (raw >= KEY_NUM0 && raw <= KEY_NUM9)
			return -(1 << (9 + raw - KEY_NUM0));
		switch (raw) {
		case -6:
		case -21:
			return -32;
		case -7:
		case -22:
			return -64;
		case -8:
			return -256;
		}
		int action;
		try {
			action = getGameAction(raw);
		} catch (IllegalArgumentException e) {
			return 0;
		}
		switch (action) {
		case UP:
			return -1;
		case DOWN:
			return -2;
		case LEFT:
			return -4;
		case RIGHT:
			return -8;
		case FIRE:
			return -16;
		}
		return 0;
	}

	private void queueKey(int type, int raw) {
		int code = mapKey(raw);
		if (code != 0)
			input.addElement(new int[] { type, code, 0 });
	}

	protected void keyPressed(int keyCode) {
		queueKey(KEY_PRESSED, keyCode);
	}

	protected void keyRepeated(int keyCode) {
		queueKey(KEY_PRESSED, keyCode);
	}

	protected void keyReleased(int keyCode) {
		queueKey(KEY_RELEASED, keyCode);
	}

	protected void pointerPressed(int x, int y) {
		input.addElement(new int[] { POINTER_PRESSED, x, y });
	}

	protected void pointerReleased(int x, int y) {
		input.addElement(new int[] { POINTER_RELEASED, x, y });
	}

	protected void pointerDragged(int x, int y) {
		input.addElement(new int[] { POINTER_DRAGGED, x, y });
	}
}
