/*
 * Starts the application: after the framework's screen setup, it installs the AppResources font
 * set and opens on ScreenNavigator's splash screen.
 */
package com.talsavel.ibox;

import org.felix.framework.core.Engine;
import org.felix.framework.core.xMidlet;

public final class IboxEngine extends Engine {

	public IboxEngine(xMidlet mid) {
		super(mid);
	}

    public void initScreens() {
        super.initScreens();
        setFontSet(AppResources.getInstance());
        setStartScreen(ScreenNavigator.createHomeScreen());

    }

}
