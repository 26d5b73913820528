/*
 * Paints the selected item's entries as a scrolling three-column table under a fixed heading band,
 * with each entry taking two text lines on an alternating background, and closes on the back key.
 * Scrolling, easing and the scrollbar follow the same scheme as the chapter list but with a
 * 100-pixel step. paintAll records contentHeight, onKeyPressed limits the offset with it, and the
 * velocity is halved every frame.
 */
package unnamed;

import com.talsavel.ibox.AppResources;
import com.talsavel.ibox.Dimens;
import com.talsavel.ibox.ScreenNavigator;

import org.felix.framework.core.Engine;
import org.felix.framework.core.GraphicsContext;

public final class PriceListPage extends BaseScreen
{
	private static int scrollStep = 100;
	private static int rowPadding = 10;
	private int scrollOffset;
	private int scrollVelocity;
	private int contentHeight;
	/**
	 * Supplies the text colour for the heading and for entries drawn on the second background.
	 */
	private StyleSheet palette;

	public PriceListPage(int width, int height)
	{
		super(width, height);
		this.scrollOffset = 0;
		this.scrollVelocity = 0;
		this.contentHeight = 0;
		this.palette = new StyleSheet();
		this.getMenuBar().setRightKey(backSoftKey);
		this.getMenuBar().getRightKey().setVisible(true);
	}

	public final void paintAll(GraphicsContext graphics)
	{
		super.paintBasic(graphics, true);
		graphics.setClip(0, Dimens.rowHeight, this.getWidth(), this.getHeight() - Dimens.rowHeight - Dimens.rowSpacing);
		// Everything drawn up to the matching translate below moves with the scroll position.
		graphics.translate(0, this.scrollOffset + this.scrollVelocity);
		int yPos = Dimens.rowHeight + 2;
		graphics.setColor(6252904);
		graphics.fillRect(0, Dimens.rowHeight, this.getWidth(), this.getHeight() - Dimens.rowHeight - Dimens.rowSpacing);
		graphics.setFont(((AppResources) Engine.getInstance().getFontSet()).getFont());
		graphics.setColor(8092539);
		// The heading band spans two text lines plus padding, the same as each entry band.
		graphics.fillRect(0, yPos - rowPadding / 2 + 1, width, (graphics.getFont().getFontHeight() << 1) + rowPadding - 1);
		graphics.setColor(this.palette.getTextColor());
		graphics.drawString("Ngoại tệ", 2, yPos + rowPadding / 4, 20);
		graphics.drawString("Mua vào", width / 2 + 20, yPos + rowPadding / 4, 24);
		graphics.drawString("Bán ra", width - this.getStyle().getSpacing() - this.getStyle().getPadding(3), yPos + rowPadding / 4, 24);
		yPos += graphics.getFont().getFontHeight();
		graphics.setColor(1579032);
		graphics.drawLine(0, yPos + 7, width, yPos + 7);
		// With rowPadding at 10, the half-padding is 5 and the quarter-padding 2 in the offsets
		// below.
		yPos += rowPadding;
		// rowIdx starts at 1 and flips after each entry, so the first entry gets the second
		// background with the palette text colour, and the next gets the first background with its
		// own text colour.
		int rowIdx = 1;

		for(ScreenLink node = this.currentItem.getData().getHead(); node != null; node = node.getPrevious()) {
			if(rowIdx == 0) {
				graphics.setColor(3158064);
			} else {
				graphics.setColor(5066061);
			}

			// Each band starts 4 pixels above yPos and is 2 × fontHeight + 9 tall, while yPos
			// advances 2 × fontHeight + 10; with fontHeight 14 the band is 37 pixels and a 1-pixel
			// gap of background shows between entries.
			graphics.fillRect(0, yPos - rowPadding / 2 + 1, width, (graphics.getFont().getFontHeight() << 1) + rowPadding - 1);
			if(rowIdx == 0) {
				graphics.setColor(16777215);
			} else {
				graphics.setColor(this.palette.getTextColor());
			}

			// The first line holds the id in the left column; the second line holds the name and
			// label at the same x positions as the two right-hand headings.
			graphics.drawString(((LabeledItem)node).getId(), 2, yPos - rowPadding / 4);
			yPos += graphics.getFont().getFontHeight();
			graphics.drawString(((LabeledItem)node).getName(), width / 2 + 20, yPos + rowPadding / 4, 24);
			graphics.drawString(((LabeledItem)node).getLabel(), width - this.getStyle().getSpacing() - this.getStyle().getPadding(3), yPos + rowPadding / 4, 24);
			yPos += graphics.getFont().getFontHeight();
			yPos += rowPadding;
			rowIdx = 1 - rowIdx;
		}

		// Undoes the scroll translation before the scrollbar is drawn in screen coordinates.
		graphics.translate(0, -(this.scrollOffset + this.scrollVelocity));
		this.scrollVelocity /= 2;
		this.contentHeight = yPos - Dimens.rowHeight;
		// Thumb math as in the chapter list: position and visible share are fixed-point fractions,
		// and the thumb is stretched to the bottom once the end is reached.
		if(this.contentHeight > this.getHeight() - Dimens.rowHeight - Dimens.rowSpacing) {
			int scrollTrackHeight = this.getHeight() - Dimens.rowHeight - Dimens.rowSpacing;
			int position = FixedMath.fixedDiv(-this.scrollOffset, this.contentHeight - scrollTrackHeight);
			int barSize = FixedMath.fixedDiv(scrollTrackHeight, this.contentHeight);
			int thumbY = FixedMath.fixedMul(position, FixedMath.fixedMul(scrollTrackHeight, FixedMath.fixedOne - barSize));
			int thumbHeight = FixedMath.fixedMul(scrollTrackHeight, barSize);
			if(-this.scrollOffset >= this.contentHeight - scrollTrackHeight) {
				thumbHeight = this.getHeight() - Dimens.rowSpacing - thumbY;
			}

			graphics.setColor(6710886);
			graphics.fillRect(this.getWidth() - 4, Dimens.rowHeight, 4, scrollTrackHeight);
			graphics.setColor(10066329);
			graphics.fillRect(this.getWidth() - 4, Dimens.rowHeight + thumbY, 4, thumbHeight);
		}

	}

	public final void handleEvent(Event evt)
	{
		// Back closes an open dialog first and only otherwise leaves the screen.
		if(evt.getSource() instanceof Label && evt.getSource() == backSoftKey) {
			if(this.dialogShown) {
				this.dialogShown = false;
				this.dialog = null;
				return;
			}

			ScreenNavigator.getInstance().popScreen(true, 0);
		}

	}

	public final void onKeyPressed(int keyCode)
	{
		switch(keyCode)
		{
		case -4194304:
		case -16384:
		case -16:
			return;
		case -131072:
		case -2:
			// Each step moves 100 pixels, and the check uses the contentHeight from the last
			// paint, so nothing scrolls down before the first paint.
			if(-this.scrollOffset < this.contentHeight - (this.getHeight() - Dimens.rowHeight - Dimens.rowSpacing)) {
				this.scrollOffset -= scrollStep;
				this.scrollVelocity = scrollStep;
				return;
			}
			break;
		case -2048:
		case -1:
			if(this.scrollOffset < 0) {
				this.scrollOffset += scrollStep;
				this.scrollVelocity = -scrollStep;
				return;
			}
			break;
		case -256:
		case -4:
			ScreenNavigator.getInstance().popScreen(true, 0);
			break;
		default:
			break;
		}

	}

	/**
	 * Only the title is set here; paintAll reads the entries from currentItem on every frame.
	 */
	public final void setCurrentItem(MenuItem item)
	{
		super.setCurrentItem(item);
		this.setMarqueeText(item.getName());
	}
}
