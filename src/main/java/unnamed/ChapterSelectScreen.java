/*
 * Sets up a menu screen whose menu bar offers three indexed entries and a back key. Its reset
 * creates one ItemList under the title row on first use, then empties it and selects index 0.
 */
package unnamed;

import com.talsavel.ibox.Dimens;

import java.util.Vector;

import org.felix.framework.core.Engine;

public final class ChapterSelectScreen extends MenuScreen {
    public ChapterSelectScreen(int width, int height) {
        super(width, height);
        this.getMenuBar().show(new BaseItem(new IndexedItem(0, "Chọn")), true);
        this.getMenuBar().show(new BaseItem(new IndexedItem(1, "Xóa truyện đã đánh dấu")), true);
        this.getMenuBar().show(new BaseItem(new IndexedItem(2, "Xóa hết truyện đã đánh dấu")), true);
        this.getMenuBar().setRightKey(BaseScreen.backSoftKey);
    }

    public final void reset() {
        // The list is built once, on the first reset, sized to the area between the title row and
        // the bottom bar.
        if(super.itemView == null) {
            super.itemView = new ItemList(this);
            super.itemView.setBounds(0, Dimens.rowHeight, Engine.getInstance().getWidth(),
                    Engine.getInstance().getHeight() - Dimens.rowHeight - Dimens.rowSpacing);
            super.itemView.setVisible(true);
        }

        // Later resets reuse the same view but drop all earlier items.
        super.itemView.items.clear();
        Resources.getInstance();
        BaseItem item;
        Vector itemsVector = null;
        if(itemsVector != null) {
            for(int idx = 0; idx < itemsVector.size(); ++idx) {
                (item = new BaseItem(itemsVector.elementAt(idx))).getStyle().setPadding(5, 0, 3, 0);
                item.setHeight(item.getHeight() + 8);
                super.itemView.addItem(item);
            }
        }

        super.itemView.selectIndex(0);
    }

    public final void loadMenu(NodeList list) {
    }
}
