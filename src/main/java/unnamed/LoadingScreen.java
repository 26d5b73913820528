/*
 * A content screen that paints, below the header row, a centred five-star rating for the current
 * item, then the content view, the downloader overlay and any shown dialog, in that order so later
 * layers cover earlier ones. reset clears the page and row indexes and loads the shared images on
 * first use. onInputSubmitted puts the engine canvas back on the display and then acts on the
 * pending action with the typed text.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Display;

import org.felix.framework.core.Engine;
import org.felix.framework.core.GraphicsContext;
import org.felix.framework.core.ImageResource;

import com.talsavel.ibox.Dimens;

public final class LoadingScreen extends ContentScreen {
	private static ImageResource waitingImage;
	private static ImageResource starImage;
	private static ImageResource emptyStarImage;

	private int pageIndex;
	private int rowIndex;

	public LoadingScreen(int width, int height) {
		super(width, height);
		new Label(3, "T\u1ea3i v\u1ec1");
		pageIndex = 0;
		rowIndex = 0;
		this.getMenuBar().setLeftKey(this.optionsSoftKey);
		this.getMenuBar().setRightKey(this.backSoftKey);
		this.getMenuBar().getBar().setVisible(true);
	}

	public final void reset() {
		super.reset();
		pageIndex = 0;
		rowIndex = 0;
		// The images are static, so only the first reset of any instance loads them; if loading
		// fails they stay null, and paintAll then skips the stars through its starImage check.
		if (waitingImage == null) {
			try {
				waitingImage = new ImageResource("/waiting.png");
				starImage = new ImageResource("/star.png");
				emptyStarImage = new ImageResource("/star2.png");
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public final void paintAll(GraphicsContext graphics) {
		super.paintBasic(graphics, true);

		graphics.setClip(0, Dimens.rowHeight,
				this.getWidth(),
				this.getHeight() - Dimens.rowHeight - Dimens.rowSpacing);
		graphics.translate(0, 0);

		int top = Dimens.rowHeight + 2;

		// five-star rating: filled stars up to the item's rating, empty ones after
		if (starImage != null && this.currentItem != null && this.currentItem.getData().getHead() != null) {
			// Centres five stars: a 240-px screen with 16-px stars starts at 120 - 40 = 80, and
			// each later star moves right by its width plus a one-pixel gap.
			int starX = this.getWidth() / 2 - starImage.getWidth() * 5 / 2;
			for (int star = 0; star < 5; ++star) {
				if (star < ((MenuItem) this.currentItem.getData().getHead()).getRating()) {
					graphics.drawImage(starImage, starX, top, 0x14);
				} else {
					graphics.drawImage(emptyStarImage, starX, top, 0x14);
				}
				starX += starImage.getWidth() + 1;
			}
		}

		// The content view paints shifted down by top; the shift is undone before the overlays so
		// the downloader and dialog paint in screen coordinates.
		graphics.translate(0, top);

		if (contentView != null) {
			contentView.setBounds(0, top,
					width,
					Engine.getInstance().getHeight() - Dimens.rowHeight - Dimens.rowSpacing - top - 5);
			contentView.paint(graphics);
		}

		graphics.translate(0, -top);

		if (this.downloader != null && this.downloader.isVisible()) {
			this.downloader.paint(graphics);
		}

		if (this.dialogShown && this.dialog != null) {
			this.dialog.paint(graphics);
		}
	}

	public final void clearPending() {
		super.clearPending();
	}

	public final void onInputSubmitted(int action, String inputText) {
		Display.getDisplay(Engine.getInstance().getMidlet()).setCurrent(Engine.getInstance().getCanvas());

		switch (action) {
			// Action 4 hands param1, a space and the input text to sendSms as the message, with
			// param2 as the second argument.
			case 4:
				this.sendSms(this.selectedAction.getParam1() + " " + inputText, this.selectedAction.getParam2());
				break;
			// Action 5 submits the current item's id, its type as a string, both action params and
			// the input text, then clears selectedAction whether or not one was set.
			case 5:
				if (this.selectedAction != null) {
					this.submitRequest(this.currentItem.getId(),
							this.selectedAction.getAction(),
							new StringBuffer().append("").append(this.currentItem.getType()).toString(),
							this.selectedAction.getParam1(),
							this.selectedAction.getParam2(),
							this,
							inputText);
				}
				this.selectedAction = null;
		}
	}
}
