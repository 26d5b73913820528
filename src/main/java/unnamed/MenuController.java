/*
 * Runs the two soft keys at the bottom of the screen and the pop-up menu each can open. A key
 * whose label has id 7 ("Menu") opens its panel and swaps the opposite key for the cancel label
 * (id 9), keeping the replaced key in savedKey until the menu closes. Any other key, or a chosen
 * entry, becomes an Event sent to every registered listener. Key codes and pointer presses, drags
 * and releases all go through onKey or the open panel, and all of them are ignored while disabled.
 */
package unnamed;

import com.talsavel.ibox.AppResources;

import java.util.Vector;

import org.felix.framework.core.Engine;
import org.felix.framework.core.GraphicsContext;

public final class MenuController implements MenuListener {
	private MenuPanel leftMenu;
	private MenuPanel rightMenu;
	private Label leftKey;
	private Label rightKey;
	/**
	 * Style of the soft-key bar: font height plus padding 0 gives the bar height, while paddings 1
	 * and 3 give the left and right key insets.
	 */
	private StyleSheet bar = new StyleSheet();

	private boolean menuOpen = false;
	private boolean leftActive;
	private Vector listeners = new Vector();
	private boolean enabled = true;

	private Label menuLabel = new Label(7, "Menu");
	private Label cancelLabel = new Label(9, "H\u1ee7y");
	/**
	 * The key label that the cancel label replaces while a menu is open; closeMenu and the cancel
	 * keys put it back.
	 */
	private Label savedKey;

	public final void paint(GraphicsContext graphics) {
		if (!this.enabled) {
			return;
		}

		// With a menu open, the keys are drawn and then only the active panel. The left panel is
		// skipped when it holds one item, because onKey selects that item at once instead of
		// showing it.
		if (this.menuOpen) {
			this.enabled = true;
			if (!this.leftActive) {

				this.drawSoftKeys(graphics);

				this.rightMenu.paintItems(graphics);

			} else {

				this.drawSoftKeys(graphics);

				if (this.leftMenu.items.getCount() > 1) {

					this.leftMenu.paintItems(graphics);

				}
			}
		} else {

			this.drawSoftKeys(graphics);

		}
	}

	private void drawSoftKeys(GraphicsContext graphics) {
		if (this.leftKey == null && this.rightKey == null) {
			return;
		}

		// Clips to the bar strip at the bottom of the screen: with a 16-px font and padding 4,
		// this is the last 20 pixel rows.
		graphics.setClip(0,
				Engine.getInstance().getHeight()
						- (this.bar.getNormalFont().getFontHeight() + this.bar.getPadding(0)),
				Engine.getInstance().getWidth(),
				this.bar.getNormalFont().getFontHeight() + this.bar.getPadding(0));

		// When the bar style is not visible, its strip is still filled, in the border colour.
		if (!this.bar.isVisible()) {
			graphics.setColor(this.bar.getBorderColor());
			graphics.fillRect(0,
					Engine.getInstance().getHeight()
							- (this.bar.getNormalFont().getFontHeight() + this.bar.getPadding(0)),
					Engine.getInstance().getWidth(),
					this.bar.getNormalFont().getFontHeight() + this.bar.getPadding(0));
		}

		graphics.setColor(this.bar.getBackgroundColor());
		graphics.setFont(this.bar.getNormalFont());

		// 0x24 and 0x28 match the MIDP Graphics anchor values BOTTOM|LEFT and BOTTOM|RIGHT.
		if (this.leftKey != null) {
			this.leftKey.draw(graphics,
					this.bar.getPadding(1),
					Engine.getInstance().getHeight(),
					0x24);
		}

		if (this.rightKey != null) {
			this.rightKey.draw(graphics,
					Engine.getInstance().getWidth()
							- this.bar.getPadding(3),
					Engine.getInstance().getHeight(),
					0x28);
		}
	}

	public final boolean onKey(int keyCode) {
		if (!this.enabled) {
			return false;
		}

		// With no menu open, -32 works the left key and -64 the right key; any other code returns
		// false, unhandled.
		if (!this.menuOpen) {
			if (keyCode == -32) {

				if (this.leftKey != null) {

					// A Menu label (id 7) over a non-empty panel opens that panel; otherwise the
					// key label itself is sent to the listeners as the event source.
					if (this.leftKey.getId() == 7 && this.leftMenu != null && this.leftMenu.items.getCount() > 0) {

						this.leftActive = true;
						this.leftMenu.reset();
						this.savedKey = this.rightKey;
						this.setRightKey(this.cancelLabel);
						this.menuOpen = true;

						// a single entry is selected right away
						if (this.leftMenu.items.getCount() == 1) {

							// The recursive call finds menuOpen and leftActive set, so it selects
							// the one entry through selectCurrent, and dispatch closes the menu
							// again.
							this.onKey(-32);
						}
					} else {

						Event event = new Event(this.leftKey);

						this.menuOpen = false;
						for (int i = 0; i < this.listeners.size(); ++i) {
							((MenuListener) this.listeners.elementAt(i)).handleEvent(event);
						}
					}
				}

				return true;
			} else if (keyCode == -64) {

				if (this.rightKey != null) {

					if (this.rightKey.getId() == 7 && this.rightMenu != null && this.rightMenu.items.getCount() > 0) {

						this.leftActive = false;
						this.rightMenu.reset();
						this.savedKey = this.leftKey;
						this.setLeftKey(this.cancelLabel);
						this.menuOpen = true;
					} else {

						Event event = new Event(this.rightKey);

						this.menuOpen = false;
						for (int i = 0; i < this.listeners.size(); ++i) {
							((MenuListener) this.listeners.elementAt(i)).handleEvent(event);
						}
					}
				}

				return true;
			} else {
				return false;
			}
		}

		// With a menu open, the soft key on the active menu's side selects the highlighted entry.
		// The opposite key closes the menu only while it still shows the cancel label (id 9). -16
		// always selects, and every other code goes to the active panel.
		switch (keyCode) {
			case -64:
				if (!this.leftActive) {
					this.selectCurrent();
				} else if (this.rightKey != null && this.rightKey.getId() == 9) {
					this.menuOpen = false;
					this.setRightKey(this.savedKey);
				}
				return true;
			case -32:
				if (this.leftActive) {
					this.selectCurrent();
				} else if (this.leftKey != null && this.leftKey.getId() == 9) {
					this.menuOpen = false;
					this.setLeftKey(this.savedKey);
				}
				return true;
			case -16:
				this.selectCurrent();
				return true;
			default:
				if (this.leftActive) {

					this.leftMenu.handleKey(keyCode);

				} else {

					this.rightMenu.handleKey(keyCode);

				}
				return true;
		}
	}

	public final boolean handlePress(int x, int y) {
		if (!this.enabled) {
			return false;
		}

		// A press in the bar strip counts as a soft key when it lies within that label's measured
		// width of its screen edge, e.g. x < 40 for a 40-px left label.
		if (y > Engine.getInstance().getHeight()
				- (this.bar.getNormalFont().getFontHeight() + this.bar.getPadding(0))) {
			if (this.leftKey != null && x < this.leftKey.measureWidth(this.bar)) {
				this.onKey(-32);
				return true;
			}
			if (this.rightKey != null && x > Engine.getInstance().getWidth() - this.rightKey.measureWidth(this.bar)) {
				this.onKey(-64);
				return true;
			}
		}

		if (!this.menuOpen) {
			return false;
		}

		boolean handled = false;
		if (this.leftActive) {
			if (this.leftMenu != null) {
				handled = this.leftMenu.onPointerDown(x, y);
			}
		} else if (this.rightMenu != null) {
			handled = this.rightMenu.onPointerDown(x, y);
		}

		// a press outside the open menu closes it
		if (!handled) {
			this.closeMenu();
		}

		return handled;
	}

	public final boolean handleDrag(int x, int y) {
		if (!this.enabled) {
			return false;
		}

		if (!this.menuOpen) {
			return false;
		}

		boolean handled = false;
		if (this.leftActive) {
			if (this.leftMenu != null) {
				handled = this.leftMenu.onDragStart(x, y);
			}
		} else if (this.rightMenu != null) {
			handled = this.rightMenu.onDragStart(x, y);
		}

		return handled;
	}

	public final boolean handleRelease(int x, int y) {
		if (!this.enabled) {
			return false;
		}

		if (!this.menuOpen) {
			return false;
		}

		boolean handled = false;
		if (this.leftActive) {
			if (this.leftMenu != null) {
				handled = this.leftMenu.onPointerUp(x, y);
			}
		} else if (this.rightMenu != null) {
			handled = this.rightMenu.onPointerUp(x, y);
		}

		return handled;
	}

	private void selectCurrent() {
		// Whatever the active panel holds in selected becomes the source of the dispatched event.
		Object selectedValue = this.leftActive ? this.leftMenu.selected : this.rightMenu.selected;
		this.dispatch(selectedValue);
	}

	/**
	 * Closes the open menu and puts back the key that its "Hủy" replaced.
	 */
	private void closeMenu() {
		if (this.leftActive) {
			if (this.rightKey != null && this.rightKey.getId() == 9) {
				this.setRightKey(this.savedKey);
			}
		} else if (this.leftKey != null && this.leftKey.getId() == 9) {
			this.setLeftKey(this.savedKey);
		}
		this.menuOpen = false;
	}

	/**
	 * The menu is closed, as a cancel closes it, before listeners run, so a listener may reopen it.
	 */
	private void dispatch(Object data) {
		this.closeMenu();
		Event event = new Event(data);
		for (int i = 0; i < this.listeners.size(); ++i) {
			((MenuListener) this.listeners.elementAt(i)).handleEvent(event);
		}
	}

	/**
	 * Creates the left panel on first use, three quarters of the screen wide and high; with a
	 * 320-px screen and 16-px font it starts at y = 320 - 16 - 240 = 64. Each call resets the key
	 * text to Menu, so only a lone item shows its own label, and pressing that key then picks the
	 * item through onKey's single-entry path.
	 */
	public final void show(BaseItem item, boolean fromSoftKey) {
		if (this.leftMenu == null) {
			this.leftMenu = new MenuPanel();
			this.leftMenu.setListener(this);
			this.leftMenu.setBounds(0,
					Engine.getInstance().getHeight()
							- ((AppResources) Engine.getInstance().getFontSet()).getFont().getFontHeight()
							- Engine.getInstance().getHeight() * 3 / 4,
					Engine.getInstance().getWidth() * 3 / 4,
					Engine.getInstance().getHeight() * 3 / 4);
			this.leftMenu.getStyle().setVisible(false);
		}

		this.leftMenu.addItem(item);
		this.leftKey = this.menuLabel;
		this.leftKey.setText("Menu");

		if (this.leftMenu.items.getCount() == 1) {
			this.leftKey.setText(((IndexedItem) item.getDataObject()).getLabel());
		}
	}

	public final void addListener(MenuListener listener) {
		this.listeners.addElement(listener);
	}

	public final ItemList getLeftMenu() {
		return this.leftMenu;
	}

	/**
	 * A null label falls back to the Menu label while the left panel has items, so clearing the
	 * key still leaves a populated menu reachable.
	 */
	public final void setLeftKey(Label label) {
		if (label == null && this.leftMenu != null && this.leftMenu.items.getCount() > 0) {
			label = this.menuLabel;
		}
		this.leftKey = label;
	}

	public final void setRightKey(Label label) {
		if (label == null && this.rightMenu != null && this.rightMenu.items.getCount() > 0) {
			label = this.menuLabel;
		}
		this.rightKey = label;
	}

	public final Label getRightKey() {
		return this.rightKey;
	}

	public final StyleSheet getBar() {
		return this.bar;
	}

	/**
	 * Events from the left panel, which show registers this controller with, go through the same
	 * dispatch as key selections.
	 */
	public final void handleEvent(Event event) {
		this.dispatch(event.getSource());
	}

	public final void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
}
