package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Display;

import org.felix.framework.core.AppContext;
import org.felix.framework.core.GraphicsContext;
import org.felix.framework.core.ImageAsset;

import com.talsavel.ibox.Dimens;

/**
 * Screen that draws a five-star rating row above its content view.
 */
public final class LoadingScreen extends ContentScreen {
	private static ImageAsset waitingImage;
	private static ImageAsset starImage;
	private static ImageAsset emptyStarImage;

	private int pageIndex;
	private int rowIndex;

	public LoadingScreen(int width, int height) {
		super(width, height);
		new Label(3, "T\u1ea3i v\u1ec1");
		pageIndex = 0;
		rowIndex = 0;
		this.getSoftKeys().setLeftKey(this.optionsSoftKey);
		this.getSoftKeys().setRightKey(this.backSoftKey);
		this.getSoftKeys().getBar().setTransparent(true);
	}

	public final void onShow() {
		super.onShow();
		// Every show starts again at the first page and row.
		pageIndex = 0;
		rowIndex = 0;
		// The images are static and loaded once for all instances. Only waitingImage is checked,
		// so images set before an exception are kept.
		if (waitingImage == null) {
			try {
				waitingImage = new ImageAsset("/waiting.png");
				starImage = new ImageAsset("/star.png");
				emptyStarImage = new ImageAsset("/star2.png");
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public final void paintAll(GraphicsContext graphics) {
		super.paintBasic(graphics, true);

		graphics.setClip(0, Dimens.rowHeight,
				this.getViewWidth(),
				this.getViewHeight() - Dimens.rowHeight - Dimens.rowSpacing);
		graphics.translate(0, 0);

		int top = Dimens.rowHeight + 2;

		// five-star rating: filled stars up to the item's rating, empty ones after
		if (starImage != null && this.currentItem != null && this.currentItem.getEntry().getItem() != null) {
			// Centres five star widths. For example, a view width of 240 and a 16-pixel star give
			// 120 - 40 = 80. The 1-pixel gaps are not counted.
			int starX = this.getViewWidth() / 2 - starImage.getWidth() * 5 / 2;
			for (int star = 0; star < 5; ++star) {
				if (star < ((MenuItem) this.currentItem.getEntry().getItem()).getRating()) {
					// 0x14 is TOP | LEFT in the lcdui Graphics anchor constants.
					graphics.drawImage(starImage, starX, top, 0x14);
				} else {
					graphics.drawImage(emptyStarImage, starX, top, 0x14);
				}
				starX += starImage.getWidth() + 1;
			}
		}

		// This translate must stay paired with the one below, so that overlays paint in unshifted
		// coordinates.
		graphics.translate(0, top);

		if (contentView != null) {
			contentView.setBounds(0, top,
					contentWidth,
					AppContext.getInstance().getScreenHeight() - Dimens.rowHeight - Dimens.rowSpacing - top - 5);
			contentView.paint(graphics);
		}

		graphics.translate(0, -top);

		if (this.keyHandler != null && this.keyHandler.isShown()) {
			this.keyHandler.paint(graphics);
		}

		if (this.dialogShown && this.dialog != null) {
			this.dialog.paint(graphics);
		}
	}

	public final void clearPending() {
		super.clearPending();
	}

	public final void onInputSubmitted(int action, String inputText) {
		// Puts the canvas back on the display before the action runs, since input came from
		// another screen.
		Display.getDisplay(AppContext.getInstance().getMidlet()).setCurrent(AppContext.getInstance().getCanvas());

		switch (action) {
			case 4:
				this.runInBackground(this.selectedItem.getContent(), inputText);
				break;
			case 5:
				if (this.selectedItem != null) {
					this.submitRequest(this.currentItem.getId(),
							this.selectedItem.getKind(),
							new StringBuffer().append("").append(this.currentItem.getCode()).toString(),
							this.selectedItem.getContent(),
							this.selectedItem.getDetail(),
							this,
							inputText);
				}
				// Cleared after the request, so a later submit needs a new selection.
				this.selectedItem = null;
		}
	}
}
