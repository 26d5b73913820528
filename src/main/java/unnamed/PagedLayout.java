/*
 * Arranges an ItemList's items as a centred grid of equal cells and moves the selection through it
 * by key. setItemSize sets the cell size and lays the grid out; layoutItems places every item,
 * keeps the selection in view and sets contentHeight. handleKey moves by a whole row (lastIndex
 * plus or minus columns) or to a neighbouring node and wraps at either end. It adjusts scrollY and
 * scrollDelta without a new layout. lastIndex has to follow the selection, and selectIndex and
 * setSelected keep them in step.
 */
package unnamed;

import org.felix.framework.core.GraphicsContext;

public final class PagedLayout extends ItemList {
    
    // FIELDS
    private int pageIndex = 0;
    /**
     * Pixels between cells, both across and down.
     */
    private int gap = 18;
    private int itemWidth;
    private int itemHeight;
    /**
     * Cells per row, set by layoutItems and 0 when the list is empty.
     */
    private int columns;
    
    
    // CONSTRUCTORS
    public PagedLayout( MenuListener listener ) {
        super( listener );
        disableNumbering( false );
    }

    
    // OVERRIDES FROM ItemList
    public final void layoutItems() {
        if (items.isEmpty()) { contentHeight = 0; columns = 0; return; }
        // Example: width 300, spacing 20, itemWidth 60 and gap 18 give 280 / 78 = 3
        // columns. leftOffset is (280 - (180 + 36)) / 2 = 32, which centres the grid.
        columns = (width - styleSheet.getSpacing()) /
            (itemWidth + gap);
            int leftOffset = ((width - styleSheet.getSpacing()) - 
            ((itemWidth * columns) + (gap * (columns-1)))) / 2;
            // Row and column come from the item's place in the chain from the head. With the
            // example above, item 4 sits in row 1, column 1, at x = 60 + 18 + 32 = 110 and y =
            // itemHeight + 18. columns must be above 0 here, which needs the usable width to hold
            // at least one cell plus one gap; otherwise the division throws ArithmeticException.
            int c = 0; BaseItem item = null;
            for (ScreenLink i = items.getHead();i != null; i = i.getPrevious(),c++) {
                int row = c / columns;
                int col = c % columns;
                item = (BaseItem)i;
                item.setX(col * itemWidth + col * gap + leftOffset);
                item.setY(row * (itemHeight + gap));
                item.setWidth(itemWidth);
                item.setHeight(itemHeight);
            }
            // Keeps the selection visible. If its bottom is below the view, the view scrolls so
            // that the bottom lines up with the view's bottom; if its top is above the view, the
            // view scrolls to that top.
            if (selected != null) {
                // scrolling needed?
                final int bottomOfSelected = selected.getY() +
                    selected.getHeight();
                    if (selected.getY() + selected.getHeight() >
                    scrollY + height) {
                        scrollY = bottomOfSelected - height;      
                    } 
                    else if (selected.getY() < scrollY) {
                        scrollY = selected.getY();                        
                    }
            }
        
            // Rows are rounded up: 7 items in 3 columns give (7 + 2) / 3 = 3 rows, each itemHeight
            // + gap tall.
            contentHeight = ((c + columns - 1) / columns) * (itemHeight + gap);
            
        dirty = false;
    }

    /**
     * Each handled key ends with clearDirty and returns false, so positions from the last
     * layoutItems are reused. Codes not listed return true.
     */
    public final boolean handleKey(int keyCode) {
        switch( keyCode ) {
            case -1:
            // Key -1 goes one row back. When getItemAt returns the selection itself, the selection
            // wraps to the tail and the view scrolls to the end of the content less the top and
            // bottom margins, or to 0 if everything fits.
            BaseItem temp = getItemAt(lastIndex - columns);
            if (temp == selected) {
                selected = (BaseItem)items.getTail();
                lastIndex = getSelectedIndex();
                selected.startScroll();
                if (contentHeight > height) {
                    scrollY = y + contentHeight - height;
                    scrollY -= (y + contentHeight - 
                        (selected.getY() + selected.getHeight())) -
                        (styleSheet.getMargin(0) + 
                        styleSheet.getMargin(2));
                    scrollDelta = -((y + contentHeight - 
                        (selected.getY() + selected.getHeight())) -
                        (styleSheet.getMargin(0) + 
                        styleSheet.getMargin(2)));
                } else {
                    scrollY = 0;
                }
            } else {
                selected = temp;
                lastIndex = getSelectedIndex();
                selected.startScroll();
                // The item one further row back is looked up too, so that row can also be brought
                // into view.
                BaseItem next = getItemAt(lastIndex - columns); 
                // If the new selection's top is above scrollY plus the top margin, the view moves
                // up to its top, and by one more row if the row above is still hidden. scrollDelta
                // records the shift.
                if (selected.getY() <
                   (scrollY + (styleSheet.getMargin(0)))) {
                    int cut = scrollY - selected.getY();
                    scrollY -= cut;
                    scrollDelta = cut;
                    if (next.getY() < scrollY) {
                         scrollY -= (next.getHeight() + gap);
                         scrollDelta = next.getHeight() + gap;
                    }
                } else if (next != null) {
                    if (next.getY() < scrollY) {
                        scrollDelta = scrollY - next.getY();
                        scrollY -= (scrollY - next.getY());
                    }
                }                                
            }
            clearDirty();
            return false;
            case -2:
            // Key -2 goes one row forward. When getItemAt returns the selection itself, it wraps
            // to the head and scrollY goes back to 0.
            temp = getItemAt(lastIndex + columns);
            if (temp == selected) {
                if (selected.getY() + selected.getHeight() > height) {
                    scrollDelta = selected.getHeight();
                }
                selected = (BaseItem)items.getHead();
                lastIndex = 0;
                selected.startScroll();
                scrollY = 0;
            } else {
                selected = temp;
                lastIndex = getSelectedIndex();
                selected.startScroll();
                int bottom = selected.getY() + selected.getHeight();
                BaseItem next = getItemAt(lastIndex + columns); 
                
                // bottom is capped at height - scrollY before it is compared with the visible area
                // less both margins.
                if (bottom + scrollY > height) {
                    bottom = height - scrollY;
                }
                if (bottom > scrollY + height - (styleSheet.getMargin(0) + 
                    styleSheet.getMargin(2))) {
                        int cut = bottom - (scrollY + height - 
                            (styleSheet.getMargin(0) + 
                        styleSheet.getMargin(2)));
                        scrollY += cut;
                        scrollDelta = -cut;
                            scrollY += next.getHeight();
                    } else if (next != null) {
                        if (next.getY() + next.getHeight() > scrollY + height) {
                            
                            scrollDelta = -(next.getHeight() + gap);
                            scrollY += (next.getHeight() + gap);
                        }
                }
                
            }
            
            clearDirty();
                return false;
                case -4:
                
                // Key -4 steps to the node before the selection (getNext, toward the head) and
                // lowers lastIndex by one, but only when the selection's top is not above scrollY.
                // From the head it wraps to the tail with the same end-of-content scroll as key
                // -1.
                if (selected.getY() >= scrollY) {
                    if (selected.getNext() != null) {
                        selected = (BaseItem)selected.getNext();
                        lastIndex--;
                        selected.startScroll();
                        
                        BaseItem next = getItemAt(lastIndex - columns); 
                        
                        if (selected.getY() < 
                            (scrollY + (styleSheet.getMargin(0)))) {
                            int cut = scrollY - selected.getY();
                            scrollY -= cut;
                            scrollDelta = cut;
                            
                            if (next.getY() < scrollY) {
                                scrollY -= (next.getHeight() + gap);
                            }
                        } else if (next != null) {
                            if (next.getY() < scrollY)                                
                            {
                                scrollDelta = scrollY - next.getY();
                                scrollY -= (scrollY - next.getY());
                                
                            }
                        }
                        
                    } else {
                        selected = (BaseItem)items.getTail();
                        lastIndex = getSelectedIndex();
                        selected.startScroll();
                        if (contentHeight > height) {
                            scrollY = y + contentHeight - height;
                            
                            scrollY -= ((y + contentHeight - 
                                (selected.getY() + selected.getHeight())) -
                                (styleSheet.getMargin(0) + 
                                styleSheet.getMargin(2)));
                                
                            scrollDelta = -((y + contentHeight - 
                                (selected.getY() + selected.getHeight())) -
                                (styleSheet.getMargin(0) + 
                                styleSheet.getMargin(2)));
                            
                        } else {
                            scrollY = 0;
                        }
                    }
                }
                
                clearDirty();
                return false;
                case -8:
                // Key -8 steps to the node after the selection (getPrevious, toward the tail) and
                // raises lastIndex by one. From the tail it wraps to the head and resets scrollY
                // to 0.
                if (selected.getPrevious() != null) {
                    
                    selected = (BaseItem)selected.getPrevious();
                    
                    
                    lastIndex++;
                    selected.startScroll();
                    int bottom = selected.getY() + selected.getHeight();
                    
                    if (bottom + scrollY > height) {
                        bottom = height - scrollY;
                    }
                    BaseItem next = getItemAt(lastIndex + columns); 
                    if (bottom > scrollY + height - (styleSheet.getMargin(0) + 
                        styleSheet.getMargin(2))) {
                           int cut = bottom - (height + scrollY - 
                                (styleSheet.getMargin(0) + 
                                styleSheet.getMargin(2)));
                           scrollY += cut;
                           scrollDelta = -cut;
                                scrollY += next.getHeight();
                        } else if (next != null) {
                            if (next.getY() + next.getHeight() > scrollY + height) {
                            
                                scrollDelta = -(next.getHeight() + gap);
                                scrollY += (next.getHeight() + gap);
                            }
                    }     
                } else {
                    if (selected.getY() + selected.getHeight() > height) {
                        scrollDelta = selected.getHeight();
                    }
                    selected = (BaseItem)items.getHead();
                    lastIndex = 0;
                    selected.startScroll();
                    scrollY = 0;
                }
                
                clearDirty();
                
                return false;
            // These two codes go to ItemList's own handling.
            case -4194304:
            case -16:
                super.handleKey( keyCode );
                return false;
        }
        return true;
    }
    
    public final boolean onDragStart(int x, int y) {       
        return super.onDragStart(x, y);
    }
    
    public final boolean onPointerDown(int x, int y) {    
        return super.onPointerDown(x, y);
    }
    
    public final boolean onPointerUp(int x, int y) {
        return super.onPointerUp(x, y);      
    }
    
    public final void paintItems( GraphicsContext g ) {super.paintItems( g );
        
    }
    
    
    // METHODS
    
    public final void addItem(BaseItem item) {
        // The first item added becomes the selection. Items have no position until layoutItems or
        // setItemSize runs.
        if (selected == null) {
            selected = item;
        }
        items.append(item);
    }
    
    /**
     * Both sizes start at 0, so this needs to run before the grid has real cells; it lays the grid
     * out at once.
     */
    public final void setItemSize(int itemWidth, int itemHeight) {
        this.itemWidth = itemWidth;
        this.itemHeight = itemHeight;
        layoutItems();
    }

    
    /**
     * lastIndex is synced here because handleKey finds row neighbours from it.
     */
    public final void selectIndex(int index) {
        super.selectIndex(index);
        lastIndex = getSelectedIndex();
    }

    
    /**
     * Keeps lastIndex matched to a selection set from outside.
     */
    public final void setSelected(BaseItem item) {
        super.setSelected(item);
        lastIndex = getSelectedIndex();
    }
    
    /**
     * Marks the layout as current without recomputing positions, since moving the selection does
     * not change where the cells sit.
     */
    protected final void clearDirty() {
        dirty = false;
    }
}
