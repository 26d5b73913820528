/*
 * Shows a menu as checkboxes for one saved list, ticks the entries whose names ListStore holds for
 * groupId, and lets the user toggle them and save the ticked names back. An item's focused flag
 * serves as its ticked state throughout.
 */
package unnamed;

import java.util.Vector;

import com.talsavel.ibox.ScreenNavigator;
import org.felix.framework.core.Localization;
import org.felix.framework.core.Screen;

public final class SaveListScreen extends MenuScreen {
    private int groupId;

    public SaveListScreen(int id, int screenWidth, int screenHeight) {
        super(screenWidth, screenHeight);
        this.groupId = 0;
        this.groupId = id;

        chooseCommand.setText("L\u01B0u");
        getMenuBar().setLeftKey(chooseCommand);
    }

    public final void loadMenu(NodeList list) {
        super.loadMenu(list);
        getItemView().enableCheckboxes(true);
        try {
            // Stored names missing from the menu are added as new ticked items, so the next save
            // keeps them. A repeated name later finds that added item instead of adding another.
            // Any exception stops the marking, keeping whatever was done so far.
            Vector vector = ListStore.load(this.groupId);
            for (int i = 0; i < vector.size(); i++) {
                String word = vector.elementAt(i).toString();

                boolean found = false;
                for (int j = 0; j < getItemView().items.getCount(); j++) {
                    // Names are compared exactly, and only the first matching item is ticked.
                    if (((MenuItem) getItemView().getItemAt(j).getDataObject()).getName().equals(word)) {
                        getItemView().getItemAt(j).setFocused(true);
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    BaseItem item  = new BaseItem(new MenuItem(word, word));
                    item.setFocused(true);
                    getItemView().addItem(item);
                }
            }
        } catch (Exception ex) {

        }
    }


    public final void handleEvent(Event event) {

        if (event.getSource() instanceof BaseItem) {
            BaseItem item = (BaseItem) event.getSource();
            // Selecting an item toggles its tick instead of opening it.
            item.setFocused(!item.isFocused());
        } else {
            if (event.getSource() instanceof Label) {
                Label label = (Label) event.getSource();

                if (label == chooseCommand) {
                    // Collects the names of the ticked items in menu order and stores them as the
                    // whole list for groupId.
                    Vector vector = new Vector();
                    for (int i = 0; i < getItemView().items.getCount(); i++) {
                        if (getItemView().getItemAt(i).isFocused()) {
                            vector.addElement((new StringBuffer()).append("").
                                    append(((MenuItem) getItemView().getItemAt(i).getDataObject()).
                                            getName()).toString());
                        }
                    }

                    try {
                        ListStore.save(groupId, vector);
                    } catch (Exception e) {
                        showDialog(Localization.get("ERROR"), blankCommand, backSoftKey);
                        return;
                    }
                }
                // Any other label press, and the Back of a failed save's dialog, pops the screen.
                ScreenNavigator.getInstance().popScreen(true, 0);
            }
        }
    }
}
