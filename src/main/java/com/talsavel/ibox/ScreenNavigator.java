package com.talsavel.ibox;

import org.felix.framework.core.Engine;
import org.felix.framework.core.Screen;

import unnamed.BaseScreen;
import unnamed.CategoryScreen;
import unnamed.ChapterListPage;
import unnamed.ChapterSelectScreen;
import unnamed.ContentScreen;
import unnamed.DetailScreen;
import unnamed.LoadingScreen;
import unnamed.MainMenuScreen;
import unnamed.MenuItem;
import unnamed.MenuScreen;
import unnamed.NodeList;
import unnamed.PriceListPage;
import unnamed.SplashScreen;

/**
 * The Screen Navigator.
 * 
 */
public final class ScreenNavigator {

    /** Singleton instance */
    private static ScreenNavigator instance = new ScreenNavigator();

    /** The stack of pushed screens */
    private NodeList screenStack;

    /**
     * Private constructor to enforce singleton behaviour.
     */
    private ScreenNavigator() {
        // The stack's head is the main menu, created here and never removed by pop or clear. The
        // tail is the visible screen. Created eagerly at class load, so the engine must already
        // report its size.
        screenStack = new NodeList();

        screenStack.append(new MainMenuScreen(Engine.getInstance().getWidth(), Engine
                .getInstance().getHeight()));

    }

    /**
     * Create the home screen.
     * 
     * @return Screen
     */
    public static Screen createHomeScreen() {
        // The splash screen is shown as start screen without going onto the stack.
        return new SplashScreen(Engine.getInstance()
                .getWidth(), Engine.getInstance()
                .getHeight());
    }

    /**
     * Get the current top of the stack which represents the current active screen.
     * 
     * @return Screen
     */
    public Screen currentScreen() {
        return (Screen) screenStack.getTail();
    }

    /**
     * Push the given screen on the navigation stack and display it.
     * 
     * param s the screen to show; transitionType is not used, transition 1 is always used
     * 
     */
    public void pushScreen(BaseScreen s, int transitionType) {
        // Appended before showing so currentScreen returns the new screen. transitionType is
        // ignored and 1 is always passed.
        screenStack.append(s);
        Engine.getInstance().showScreen(currentScreen(), 1);
    }

    /**
     * pops the current screen out of the stack, resets it and redisplays the one that lies beneath it.
     * 
     * param reset not used; the popped screen is always reset
     * 
     */
    public void popScreen(boolean reset) {
        // The argument is ignored. The popped screen is always disposed and no transition type is
        // chosen.
        popScreen(true, -1);
    }

    /**
     * pops the current screen out of the stack and redisplays the one that lies beneath it.
     * 
     * param reset whether to reset the screen before displaying it or not param transition
     * transition type
     */
    public void popScreen(boolean reset, int transitionType) {
        // Every stacked entry must be a BaseScreen for this cast. The screen is removed first
        // so currentScreen shows the one beneath, and it is disposed only after that one is
        // displayed.
        BaseScreen s = (BaseScreen) screenStack.getTail();
        screenStack.remove(s);
        Engine.getInstance().showScreen(currentScreen(), transitionType);
        if (reset && s != null) {
            s.dispose();
            // Hints collection right after disposal so the popped screen's memory can be
            // reclaimed.
            System.gc();
        }
    }

    /**
     * displays the bottom screen and removes all screens above it without resetting them.
     * 
     * the parameters are not used
     * 
     */
    public void clearStack(boolean reset, int transitionType) {
        // The head is shown before removal. The loop then leaves exactly one entry, and since
        // resetScreen is always false the removed screens are never disposed.
        Engine.getInstance().showScreen(
                (Screen) screenStack.getHead(), 1);
        while (screenStack.getCount() > 1) {
            boolean resetScreen = false;
            BaseScreen s = (BaseScreen) screenStack.getTail();
            screenStack.remove(s);
            if (resetScreen) {
                if (s != null) {
                    s.dispose();
                }
                if (((BaseScreen) screenStack.getTail()).currentItem != null) {
                    ((BaseScreen) screenStack.getTail()).setCurrentItem(((BaseScreen) screenStack.getTail()).currentItem);
                }
                System.gc();
            }
        }
    }

    /**
     * responseType selects the screen type. Cases 0, 6, 7, 12, 13 and 14 all build a MenuScreen, and any
     * unlisted value, such as 5, builds a ContentScreen. The list's cursor item becomes the new
     * screen's current item, and the screen is pushed with transition 1.
     */
    public void showScreen(int responseType, NodeList list) {
        BaseScreen s;
        switch (responseType) {
            case 0:
                s = new MenuScreen(Engine.getInstance().getWidth(), Engine.getInstance().getHeight());
                s.setCurrentItem((MenuItem) list.getCursor());
                break;

            case 1:
                s = new ChapterListPage(Engine.getInstance().getWidth(), Engine.getInstance().getHeight());
                s.setCurrentItem((MenuItem) list.getCursor());
                break;

            case 2:
                s = new CategoryScreen(Engine.getInstance().getWidth(), Engine.getInstance().getHeight());
                s.setCurrentItem((MenuItem) list.getCursor());
                break;

            case 3:
                s = new DetailScreen(Engine.getInstance().getWidth(), Engine.getInstance().getHeight());
                s.setCurrentItem((MenuItem) list.getHead());
                break;

            case 4:
                s = new PriceListPage(Engine.getInstance().getWidth(), Engine.getInstance().getHeight());
                s.setCurrentItem((MenuItem) list.getCursor());
                break;

            case 6:
            case 7:
            case 12:
            case 13:
            case 14:
                s = new MenuScreen(Engine.getInstance().getWidth(), Engine.getInstance().getHeight());
                s.setCurrentItem((MenuItem) list.getCursor());
                break;
            case 8:
                s = new LoadingScreen(Engine.getInstance().getWidth(), Engine
                        .getInstance().getHeight());
                s.setCurrentItem((MenuItem) list.getCursor());
                break;
            case 17:
                s = new ChapterSelectScreen(Engine.getInstance().getWidth(), Engine.getInstance().getHeight());
                s.setCurrentItem((MenuItem) list.getCursor());
                break;

            default:
                s = new ContentScreen(Engine.getInstance().getWidth(), Engine.getInstance()
                        .getHeight());
                s.setCurrentItem((MenuItem) list.getCursor());
                break;
        }
        ScreenNavigator.getInstance().pushScreen(s, 1);
    }

    /**
     * Singleton method.
     * 
     * @return ScreenNavigator
     */
    public static ScreenNavigator getInstance() {
        // Created eagerly when the class loads, never lazily.
        return instance;
    }
}
