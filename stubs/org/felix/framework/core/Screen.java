/*
 * Stand-in for the outside UI framework's Screen (org.felix.framework.core), written for this
 * project: only the members the app and the Engine use.
 */
package org.felix.framework.core;

/**
 * One full-screen view driven by the Engine: the engine calls reset() when the screen is shown,
 * handleKey(ms) once per frame (the tick), render(g) to paint and dispatchKey/pointer methods for
 * input.
 */
public abstract class Screen {
	protected int width;
	protected int height;

	public Screen(int w, int h) {
		this.width = w;
		this.height = h;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	/** Show hook: called each time the engine shows this screen. */
	public void reset() {
	}

	/** Per-frame tick with the milliseconds since the last frame. */
	public void handleKey(int elapsedMs) {
	}

	public void paintAll(GraphicsContext g) {
	}

	/** Engine paint entry. */
	public void render(GraphicsContext g) {
		paintAll(g);
	}

	/** Engine key entry, with an app key code. */
	public void dispatchKey(int code) {
		onKeyPressed(code);
	}

	public void onKeyPressed(int code) {
	}

	public void onKeyReleased(int code) {
	}

	public boolean onPointerPressed(int x, int y) {
		return false;
	}

	public boolean onPointerReleased(int x, int y) {
		return false;
	}

	public boolean onPointerDragged(int x, int y) {
		return false;
	}

	/** Dispose hook. */
	public void release() {
	}

	public void dispose() {
		release();
	}
}
