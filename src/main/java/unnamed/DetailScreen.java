/*
 * Shows one news item as text and lets the user step to neighbouring items or fetch the item's
 * page. Key codes -8 and -4 switch to the previous or next item and start a slide. The detail key
 * and two other key codes call loadMenuItems. That method either opens an already loaded page or
 * posts a request through Downloader. onApiResponse then parses the reply into the item's data and
 * opens the screen for the parsed type, or shows an error dialog.
 */
package unnamed;

import com.talsavel.ibox.IBOX;
import com.talsavel.ibox.ScreenNavigator;
import com.talsavel.ibox.ServerUrls;
import com.talsavel.ibox.SettingsStore;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class DetailScreen extends ContentScreen
{

  private int slideOffset = 0;
  private Label detailButton = new Label(6, "Chi tiết");

  public DetailScreen(int w, int h)
  {
    super(w, h);
    getMenuBar().setLeftKey(detailButton);
  }

  public final void reset()
  {
  }


  public final void paintAll(org.felix.framework.core.GraphicsContext g)
  {
    // The frame is drawn shifted by slideOffset, and then the offset halves. For example, 240
    // becomes 120, 60, 30 and so on until integer division reaches 0.
    g.translate(slideOffset, 0);
    paintBasic(g, true);

    // paint dialog if any
    if ( (dialogShown) && (dialog != null))
    {
      // While a dialog is showing, neither the content view nor the download progress is painted,
      // and the shift is undone before the early return.
      dialog.paint(g);
      g.translate( -slideOffset, 0);
      slideOffset /= 2;
      return;
    }

    // paint content view
    if (contentView != null)
    {
      contentView.paint(g);
    }

    // paint processing screen
    if (downloader != null && downloader.isVisible())
    {
      downloader.paint(g);
    }

    g.translate( -slideOffset, 0);
    slideOffset /= 2;
  }

  public final void setCurrentItem(MenuItem item)
  {
    currentItem = item;

    Vector actions = null;
    // Each action becomes a menu entry whose data pairs the action's index in the vector with its
    // label, and the left key is blanked while the entries show.
    if ( (actions = item.getActions()).size() > 0)
    {
      getMenuBar().setLeftKey(blankCommand);

      for (int i = 0; i < actions.size(); i++)
      {
        ResultEntry entry = (ResultEntry) actions.elementAt(i);
        getMenuBar().show(new BaseItem(new IndexedItem(i, entry.getLabel())), true);
      }
    }

    showText("Tin tức",
                           new StringBuffer().append("$").append(item.getName()).append(
        "\n").append(item.getContent()).toString());
    setTextAlign(Graphics.TOP | Graphics.LEFT);
  }


  private void loadMenuItems(MenuItem selectedItem)
  {
    // An item whose page is already loaded opens it directly, without sending a request.
    if (currentItem.getData().getCount() > 0)
    {
      ScreenNavigator.getInstance().showScreen(currentItem.getResponseType(),
                                               currentItem.getData());
      return;
    }

    if (downloader == null)
    {
      downloader = Downloader.getInstance(this);
    }

    // The menu bar stays disabled until onApiResponse enables it again.
    getMenuBar().setEnabled(false);
    dialogShown = false;

    downloader.firePercentChanged(1);
    downloader.currentSegment = 1;

    Hashtable params = new Hashtable();
    params.put("id", selectedItem.getId());
    params.put("copy_id", SettingsStore.getInstance().getSettingValue());
    params.put("version", ((IBOX) org.felix.framework.core.Engine.getInstance().getMidlet()).getVersion());
    params.put("type", new StringBuffer().append("").append(selectedItem.getType()).toString());

    String url = new StringBuffer().append(ServerUrls.dataBaseUrl).append(selectedItem.getId()).toString();
    // The request is keyed by the item id. onApiResponse compares its key argument against that
    // id.
    downloader.download(selectedItem.getId(), url, "POST", true, true, params);
    downloader.setVisible(true);
  }

  public final void handleEvent(Event e)
  {
    Object target = e.getSource();


    if (target instanceof Label)
    {
      Label l = (Label) e.getSource();
      if (l == detailButton)
      {
        loadMenuItems(currentItem);
      }
      else if (dialogShown && l == backSoftKey)
      {
        // ContentScreen.restoreScreen rebuilds the menu from the item's loaded page, which an
        // item shown here lacks; so the error dialog closes here and the detail key comes back.
        dialogShown = false;
        dialog = null;
        getMenuBar().setLeftKey(detailButton);
      }
      else
      {
        super.handleEvent(e);
      }
    }
    else
    {
      super.handleEvent(e);
    }
  }

  public final void onKeyPressed(int keyCode)
  {
    switch (keyCode)
    {
      case -4194304:
      case -16:
        loadMenuItems(currentItem);
        return;
      case -8:
        if (currentItem.getPrevious() != null)
        {
          setCurrentItem((MenuItem) currentItem.getPrevious());
          // The new item starts one screen width to the right and slides left as paintAll halves
          // the offset; -4 does the same with a negative width.
          slideOffset = getWidth();
          return;
        }
        break;
      case -4:
        if (currentItem.getNext() != null)
        {

          setCurrentItem((MenuItem) currentItem.getNext());
          slideOffset = -getWidth();
          return;
        }
        break;
      default:
        super.onKeyPressed(keyCode);
        break;
    }
  }

  public final void onApiResponse(String key, int status, byte[] data)
  {
    // A reply for any id other than the current item's is ignored, and the menu bar is left as it
    // is.
    if (!currentItem.getId().equals(key))
    {
      return;
    }

    switch (status)
    {
      // Statuses 3 and 5 change nothing on screen, but they still reach the clearing of the
      // downloader below.
      case 3:
      case 5:
        break;
      case 7:
      {
        try
        {
          // If parsing fails, or opening the new screen throws, the generic error dialog is shown
          // instead.
          int segmentType = ResponseParser.getInstance().parseResponse(
              currentItem, data);
          ScreenNavigator.getInstance().showScreen(segmentType,
              currentItem.getData());

          ( (BaseScreen) ScreenNavigator.getInstance().currentScreen()).setMarqueeText("Tin tức");
        }
        catch (Exception e)
        {
          showDialog(org.felix.framework.core.Localization.get("ERROR"), blankCommand, backSoftKey);
        }
        break;
      }
      default:
      {
        showDialog(org.felix.framework.core.Localization.get("NET_ERROR"), blankCommand, backSoftKey);
        break;
      }
    }

    // Once this is null, the next loadMenuItems fetches the downloader again from
    // Downloader.getInstance.
    downloader = null;
    getMenuBar().setEnabled(true);
  }
}
