/*
 * Receives each Event that MenuController dispatches for soft keys and menu selections.
 */
package unnamed;

public interface MenuListener {
	void handleEvent(Event event);
}
