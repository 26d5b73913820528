package unnamed;

import org.felix.framework.core.GraphicsContext;

/**
 * Base of everything laid out on a screen: bounds, a style sheet, and the vertical scroll state of
 * content that may be taller than the bounds.
 */
public class Component {
	protected int x;
	protected int y;
	protected int width;
	protected int height;
	protected StyleSheet styleSheet = new StyleSheet();

	/**
	 * Scroll position of the content, in pixels from its top.
	 */
	protected int scrollY;
	protected int contentHeight;
	protected boolean scrollable;
	protected boolean dirty;

	private boolean visible = true;
	private boolean focusable = true;

	public void setBounds(int x, int y, int w, int h) {
		this.x = x;
		this.y = y;
		this.width = w;
		this.height = h;
	}

	public final StyleSheet getStyle() {
		return styleSheet;
	}

	/**
	 * Called after the scroll position or the content changed. The position is not clamped here,
	 * so a drag may pull the content past its ends until the release snaps it back.
	 */
	public void updateScroll() {
		scrollable = contentHeight > height;
		dirty = false;
	}

	/**
	 * A 4 px bar on the right edge: the track in dark grey, the thumb in light grey, sized by the
	 * visible share of the content and placed by the scroll position.
	 */
	public void paintScrollBar(GraphicsContext g) {
		if (!scrollable || contentHeight <= height) {
			return;
		}

		int position = FixedMath.fixedDiv(scrollY, contentHeight - height);
		int barSize = FixedMath.fixedDiv(height, contentHeight);
		int thumbY = FixedMath.fixedMul(position, FixedMath.fixedMul(height, FixedMath.fixedOne - barSize));
		int thumbHeight = FixedMath.fixedMul(height, barSize);

		g.setColor(0x666666);
		g.fillRect(x + width - 4, y, 4, height);
		g.setColor(0x999999);
		g.fillRect(x + width - 4, y + thumbY, 4, thumbHeight);
	}

	/**
	 * Components hold no children; kept for the subclasses that call it after painting.
	 */
	public void paintChildren(GraphicsContext g) {
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public void setFocusable(boolean focusable) {
		this.focusable = focusable;
	}
}
