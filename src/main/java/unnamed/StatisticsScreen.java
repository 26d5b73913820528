/*
 * Offers five chart periods. Choosing one while no chart is shown asks the server, through the
 * shared Downloader, for a chart image sized to the content area, and the image replaces the menu
 * once it arrives. handleEvent uses the chosen item's id as both the download key and the type
 * parameter, and onApiResponse accepts the image only if that key still matches the current item.
 * The back key steps back one level at a time: first the dialog, then the chart, then the screen.
 */
package unnamed;

import com.talsavel.ibox.Dimens;
import com.talsavel.ibox.IBOX;
import com.talsavel.ibox.ScreenNavigator;
import com.talsavel.ibox.ServerUrls;
import com.talsavel.ibox.SettingsStore;

import java.util.Hashtable;

import org.felix.framework.core.Engine;
import org.felix.framework.core.GraphicsContext;
import org.felix.framework.core.ImageResource;
import org.felix.framework.core.Localization;

public final class StatisticsScreen extends MenuScreen {
   /**
    * Sent as the code parameter; to request another code, call setProductCode before a period is
    * chosen.
    */
   private String productCode = "ABC";
   /**
    * True while a chart image is shown; it switches what paintAll draws and makes selecting an
    * item do nothing.
    */
   private boolean dataReady;
   private ImageResource chartImage = null;

   public StatisticsScreen(int width, int height) {
      super(width, height);
      this.dataReady = false;
      NodeList items;
      (items = new NodeList()).append(new MenuItem("1", "Thống kê 1 tuần"));
      items.append(new MenuItem("2", "Thống kê 2 tuần"));
      items.append(new MenuItem("3", "Thống kê 1 tháng"));
      items.append(new MenuItem("4", "Thống kê 6 tháng"));
      items.append(new MenuItem("5", "Thống kê 12 tháng"));
      this.loadMenu(items);
   }

   public final void handleEvent(Event evt) {
      Label label;
      if(evt.getSource() instanceof BaseItem) {
         if(!this.dataReady) {
            this.currentItem = (MenuItem)((BaseItem)evt.getSource()).getDataObject();
            MenuItem menuItem = this.currentItem;
            this.downloader = Downloader.getInstance(this);
            // The menu bar stays disabled until onApiResponse runs, and that method re-enables it
            // for every outcome.
            this.getMenuBar().setEnabled(false);
            this.dialogShown = false;
            this.downloader.firePercentChanged(1);
            this.downloader.currentSegment = 1;
            Hashtable hashtable = new Hashtable();
            hashtable.put("code", this.productCode);
            // copy_id and version are set here, so the Downloader keeps these values and adds only
            // build_type and appid.
            hashtable.put("copy_id", SettingsStore.getInstance().getSettingValue());
            hashtable.put("version", ((IBOX)Engine.getInstance().getMidlet()).getVersion());
            hashtable.put("type", menuItem.getId());
            // The requested size is the content area between the title row and the bottom bar,
            // less 5 pixels in each direction.
            hashtable.put("width", "" + (this.getWidth() - 5));
            hashtable.put("height", "" + (this.getHeight() - Dimens.rowHeight - Dimens.rowSpacing - 5));
            this.downloader.download(menuItem.getId(), ServerUrls.createImageUrl, "POST", true, true, hashtable);
            return;
         }
      } else if(evt.getSource() instanceof Label) {
         if((label = (Label)evt.getSource()) == this.okCommand) {
            this.getItemView().handleKey(-16);
            return;
         }

         if(label == BaseScreen.backSoftKey) {
            if(this.dialogShown) {
               this.dialogShown = false;
               this.dialog = null;
               this.getMenuBar().setLeftKey(this.okCommand);
               this.getMenuBar().setRightKey(BaseScreen.backSoftKey);
               return;
            }

            if(this.dataReady) {
               this.dataReady = false;
               this.getMenuBar().setLeftKey(this.okCommand);
               this.getMenuBar().setRightKey(BaseScreen.backSoftKey);
               return;
            }

            ScreenNavigator.getInstance().popScreen(true, 0);
         }
      }

   }

   public final void onApiResponse(String name, int status, byte[] data) {
      switch(status) {
      case 3:
      case 5:
         break;
         case 7:
         try {
            // The id check drops images that arrive for a period that is no longer selected.
            if(name.equals(this.currentItem.getId())) {
               this.chartImage = new ImageResource(data);
               this.dataReady = true;
               this.getMenuBar().setLeftKey(this.blankCommand);
               this.getMenuBar().setRightKey(BaseScreen.backSoftKey);
            }
            break;
        } catch(Exception e1) {
            this.showDialog(Localization.get("ERROR"), null, BaseScreen.backSoftKey);
            break;
        }
      // Any status other than 3, 5 or 7 shows the network error dialog.
      default:
         this.showDialog(Localization.get("NET_ERROR"), null, BaseScreen.backSoftKey);
         break;
   }

   // Every outcome ends here: the downloader reference is dropped and the menu bar is re-enabled.
   this.downloader = null;
   this.getMenuBar().setEnabled(true);
}

   public final void reset() {
      super.reset();
      // Makes paintAll show the menu again after a reset.
      this.dataReady = false;
   }

   public final void paintAll(GraphicsContext graphics) {
      if(!this.dataReady) {
         super.paintAll(graphics);
      } else {
         super.paintBasic(graphics, true);
         // The chart is drawn at the screen's centre point, over the basic screen frame.
         graphics.drawImage(this.chartImage, this.getWidth() / 2, this.getHeight() / 2, 3);
      }
   }

   public final void setProductCode(String code) {
      this.productCode = code;
   }
}
