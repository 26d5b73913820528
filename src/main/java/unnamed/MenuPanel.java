/*
 * An item list styled as a dark pop-up menu. Each added item gets the same margins, padding and
 * colours, then the list is laid out again and the panel resized to fit. The panel is always
 * placed at the left edge and is three quarters of the screen wide.
 */
package unnamed;

import org.felix.framework.core.Engine;
import org.felix.framework.core.GraphicsContext;

import com.talsavel.ibox.AppResources;
import com.talsavel.ibox.Dimens;

public final class MenuPanel extends ItemList {
	public MenuPanel() {
		styleSheet.setMargin(5, 0, 0, 0);
		styleSheet.setPadding(0, 0, 0, 0);
		styleSheet.setAccentColor(0x1C1C1C);
		styleSheet.setTextColor(0xFDFDFD);
		styleSheet.setBorderColor(0xDFB405);
		styleSheet.setBackgroundColor(0x0D1C1C1C);
	}

	public final void paintBackground(GraphicsContext graphics) {
		graphics.setColor(styleSheet.getAccentColor());
		graphics.fillRect(this.x, this.y, this.width, this.height);
	}

	public final void addItem(BaseItem item) {
		super.addItem(item);
		item.getStyle().setMargin(0, 0, 5, 5);
		item.getStyle().setPadding(0, 0, 5, 5);
		item.getStyle().setAccentColor(0x4A4849);
		item.getStyle().setTextColor(0xFDFDFD);
		item.getStyle().setBackgroundColor(0xDFB405);
		item.getStyle().setBorderColor(0x0D1C1C1C);
		// Layout runs before the size check so that getContentHeight already includes the new
		// item.
		this.layoutItems();

		// cap the panel at three quarters of the screen height
		if (this.getContentHeight() > Engine.getInstance().getHeight() - 45) {
			this.setBounds(0,
					Engine.getInstance().getHeight() - ((AppResources) Engine.getInstance().getFontSet()).getFont().getFontHeight()
							- Engine.getInstance().getHeight() * 3 / 4,
					Engine.getInstance().getWidth() * 3 / 4,
					Engine.getInstance().getHeight() * 3 / 4);
		} else {
			// Shorter lists get their content height plus 20, raised by that content height,
			// rowSpacing and one font height from the screen bottom.
			this.setBounds(0,
					Engine.getInstance().getHeight() - ((AppResources) Engine.getInstance().getFontSet()).getFont().getFontHeight()
							- this.getContentHeight() - Dimens.rowSpacing,
					Engine.getInstance().getWidth() * 3 / 4, this.getContentHeight() + 20);
		}
	}
}
