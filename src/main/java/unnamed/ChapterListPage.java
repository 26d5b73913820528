/*
 * Shows the selected item's entries as a scrolling two-column list, with each entry's name on the
 * left and its label wrapped into the column right of the widest name. setCurrentItem must run
 * before painting, because it supplies the entries and measures maxLabelWidth. paintAll then
 * records contentHeight, which onKeyPressed uses to limit scrolling. Each scroll step changes
 * scrollOffset and sets scrollVelocity to the opposite amount, and paintAll halves that velocity
 * every frame so the list eases into place.
 */
package unnamed;

import com.talsavel.ibox.AppResources;
import com.talsavel.ibox.Dimens;
import com.talsavel.ibox.ScreenNavigator;

import org.felix.framework.core.Engine;
import org.felix.framework.core.GraphicsContext;

public final class ChapterListPage extends BaseScreen {
   private static int scrollStep = 50;
   private int scrollOffset;
   private int scrollVelocity;
   /**
    * Height of everything painted below the title row, refreshed by each paintAll; it stays 0
    * until the first paint, which blocks downward scrolling.
    */
   private int contentHeight;
   private int maxLabelWidth;

   public ChapterListPage(int width, int height) {
      super(width, height);
      this.scrollOffset = 0;
      this.scrollVelocity = 0;
      this.contentHeight = 0;
      this.maxLabelWidth = 40;
      this.getMenuBar().setRightKey(BaseScreen.backSoftKey);
      this.getMenuBar().getRightKey().setVisible(true);
   }

   public final void reset() {
   }

   public final void paintAll(GraphicsContext graphics) {
      super.paintBasic(graphics, true);
      graphics.setClip(0, Dimens.rowHeight, this.getWidth(), this.getHeight() - Dimens.rowHeight - Dimens.rowSpacing);
      // Drawing at offset plus velocity eases the motion: after one step the offset is -50 and the
      // velocity 50, so successive frames draw at 0, -25, -38, -44, -47, -49 and -50 as the
      // velocity halves.
      graphics.translate(0, this.scrollOffset + this.scrollVelocity);
      int yPos = Dimens.rowHeight + 2;
      graphics.setColor(this.getStyle().getDimColor());
      graphics.setFont(((AppResources) Engine.getInstance().getFontSet()).getFont());
      int i = 0;

      // Walks from getHead() along getPrevious(), switching between two style colours on even and
      // odd entries.
      for(ScreenLink node = this.currentItem.getData().getHead(); node != null; node = node.getPrevious()) {
         if(i % 2 == 0) {
            graphics.setColor(this.getStyle().getBackgroundColor());
         } else {
            graphics.setColor(this.getStyle().getDimColor());
         }

         graphics.drawString(((ConfigEntry)node).getName(), 2, yPos);
         // the subtext is wrapped to the column right of the labels
         yPos += ((AppResources) Engine.getInstance().getFontSet()).getFont().drawLines(graphics,
               GlyphWidths.wrap(((AppResources) Engine.getInstance().getFontSet()).getFont(), ((AppResources) Engine.getInstance().getFontSet()).getFont(),
                     ((ConfigEntry)node).getLabel(), this.getWidth() - this.maxLabelWidth - 8),
               this.maxLabelWidth + 8, yPos, ((AppResources) Engine.getInstance().getFontSet()).getFont().getFontHeight());
         graphics.setColor(this.getStyle().getShadowColor());
         // The separator sits 5 pixels below the entry, and the extra 10 keeps the next entry
         // clear of it.
         graphics.drawLine(0, yPos + 5, 0 + width, yPos + 5);
         yPos += 10;
         i++;
      }

      graphics.setColor(this.getStyle().getShadowColor());
      // Vertical divider between the two columns, ending at the last separator.
      graphics.drawLine(this.maxLabelWidth + 3, 0, this.maxLabelWidth + 3, yPos - 5);
      // Undoes the scroll translation so the scrollbar is drawn in screen coordinates.
      graphics.translate(0, -this.scrollOffset - this.scrollVelocity);
      this.scrollVelocity /= 2;
      this.contentHeight = yPos - Dimens.rowHeight;
      // The scrollbar appears only when the content is taller than the visible track.
      if(this.contentHeight > this.getHeight() - Dimens.rowHeight - Dimens.rowSpacing) {
         int scrollTrackHeight = this.getHeight() - Dimens.rowHeight - Dimens.rowSpacing;
         // Fixed-point fractions: position is how far down the list is scrolled and barSize is the
         // visible share. With a 200-pixel track and 400 of content, barSize is one half, so the
         // thumb is 100 tall; at offset -200, position is one and thumbY is 200 × one half = 100,
         // which puts the thumb at the bottom.
         int position = FixedMath.fixedDiv(-this.scrollOffset, this.contentHeight - scrollTrackHeight);
         int barSize = FixedMath.fixedDiv(scrollTrackHeight, this.contentHeight);
         int thumbY = FixedMath.fixedMul(position, FixedMath.fixedMul(scrollTrackHeight, FixedMath.fixedOne - barSize));
         int thumbHeight = FixedMath.fixedMul(scrollTrackHeight, barSize);
         // At the end of the list the thumb is stretched to the track bottom, so rounding leaves
         // no gap.
         if(-this.scrollOffset >= this.contentHeight - scrollTrackHeight) {
            thumbHeight = this.getHeight() - Dimens.rowSpacing - thumbY;
         }

         graphics.setColor(6710886);
         graphics.fillRect(this.getWidth() - 4, Dimens.rowHeight, 4, scrollTrackHeight);
         graphics.setColor(10066329);
         graphics.fillRect(this.getWidth() - 4, Dimens.rowHeight + thumbY, 4, thumbHeight);
      }

   }

   public final void handleEvent(Event evt) {
      // Back closes an open dialog first, and only when no dialog is open does it leave the
      // screen.
      if(evt.getSource() instanceof Label && evt.getSource() == BaseScreen.backSoftKey) {
         if(this.dialogShown) {
            this.dialogShown = false;
            this.dialog = null;
            return;
         }

         ScreenNavigator.getInstance().popScreen(true, 0);
      }

   }

   public final void onKeyPressed(int keyCode) {
      switch(keyCode) {
      case -4194304:
      case -16384:
      case -16:
         return;
      case -131072:
      case -2:
         // scrollOffset is 0 or negative, and moving down makes it more negative while content
         // remains hidden below, judged by the contentHeight from the last paint.
         if(-this.scrollOffset < this.contentHeight - (this.getHeight() - Dimens.rowHeight - Dimens.rowSpacing)) {
            this.scrollOffset -= scrollStep;
            this.scrollVelocity = scrollStep;
            return;
         }
         break;
      case -2048:
      case -1:
         // Scrolling up is allowed only until the offset is back at 0.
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

   public final void setCurrentItem(MenuItem item) {
      super.setCurrentItem(item);
      this.setMarqueeText(item.getName());
      ScreenLink node = this.currentItem.getData().getHead();

      for(; node != null; node = node.getPrevious()) {
         // maxLabelWidth starts at 40 and only grows, so across calls it keeps the widest name
         // seen.
         if(this.maxLabelWidth < ((AppResources) Engine.getInstance().getFontSet()).getFont().getStringWidth(((ConfigEntry)node).getName())) {
            this.maxLabelWidth = ((AppResources) Engine.getInstance().getFontSet()).getFont().getStringWidth(((ConfigEntry)node).getName());
         }
      }

   }
}
