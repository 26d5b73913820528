package unnamed;

import com.talsavel.ibox.ScreenNavigator;

import org.felix.framework.core.Engine;
import org.felix.framework.core.ImageResource;
import org.felix.framework.core.GraphicsContext;

public final class SplashScreen extends BaseScreen {
	public static int splashDelay = 2000;

	private ImageResource logo;
	/**
	 * Until reset() runs, startTime stays -1, so the elapsed time already exceeds splashDelay and
	 * the next frame leaves the splash.
	 */
	private long startTime = -1;

	public SplashScreen(int w, int h) {
		super(w, h);
		logo = FontSet.loadImage("logo.png");
	}

	public final void reset() {
		startTime = System.currentTimeMillis();
	}

	public final void release() {
		logo = null;

		super.release();
	}

	public final void handleKey(int elapsedMs) {
		// The splash stays until splashDelay ms (2000 by default) have passed since reset().
		if (System.currentTimeMillis() - startTime > splashDelay)
			ScreenNavigator.getInstance().clearStack(false, 1);
	}
	
	public final void paintAll(GraphicsContext g) {
		g.setClip(0, 0, Engine.getInstance().getWidth(), Engine.getInstance().getHeight());
		g.fillGradient(0x222222, 0xAAAAAA, 0, 0,
				Engine.getInstance().getWidth(),
				Engine.getInstance().getHeight(), false);
		
		if (logo != null)
			g.drawImage(logo, Engine.getInstance().getWidth() / 2,
					Engine.getInstance().getHeight() / 2, 3);
	}

	public final void setCurrentItem(MenuItem item) {
	}
}
