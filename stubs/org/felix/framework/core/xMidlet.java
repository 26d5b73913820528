/*
 * Stand-in for the outside UI framework's MIDlet base (org.felix.framework.core), written for
 * this project: only the members the app uses.
 */
package org.felix.framework.core;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * MIDlet that builds its Engine once (createEngine, then initScreens), shows it and runs its frame
 * loop while the MIDlet is active.
 */
public abstract class xMidlet extends MIDlet {
	private Engine engine;

	protected abstract Engine createEngine();

	protected void startApp() {
		if (engine == null) {
			engine = createEngine();
			engine.initScreens();
		}
		Display.getDisplay(this).setCurrent(engine);
		engine.startLoop();
	}

	protected void pauseApp() {
		if (engine != null)
			engine.stopLoop();
	}

	protected void destroyApp(boolean unconditional) {
		if (engine != null)
			engine.stopLoop();
	}

	/** Stops the engine and ends the MIDlet. */
	public void exitApp() {
		destroyApp(true);
		notifyDestroyed();
	}
}
