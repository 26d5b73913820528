/*
 * A scrolling list of BaseItem rows drawn inside a padded, clipped area. Rows live in a NodeList
 * walked from getHead by getPrevious, and that top-to-bottom order is used for layout, painting,
 * hit tests and indexes. layoutItems stacks the rows, prefixes numbers and keeps the selection in
 * view. Keys, taps and drags change selected, scrollY and scrollDelta, and paintItems uses
 * scrollDelta as an easing offset halved each frame. Choosing a row sends an Event carrying it to
 * the MenuListener.
 */
package unnamed;

import org.felix.framework.core.GraphicsContext;

public class ItemList extends Component {
    /**
     * Receives an Event for the selected row on a select key or a tap; may be null, and selection
     * still moves then.
     */
    private MenuListener listener;
    /**
     * Row drawn as selected, by default the first row added; being public, it can be set without
     * the startScroll call that setSelected makes.
     */
    public BaseItem selected;
    public NodeList items;
    /**
     * When true, layoutItems scrolls so the selected row is visible; nothing here changes it.
     */
    private boolean autoScroll = true;
    private int hoverIndex = 0;
    /**
     * Extra offset added to scrollY while painting, set when scrolling jumps so the list eases to
     * its new position; halved after each paint, 40 becomes 20, 10, 5, 2, 1, 0.
     */
    protected int scrollDelta = 0;
    protected int lastIndex = -1;
    /**
     * Added to each row number: with 10 the first row reads "11. ".
     */
    private int numberOffset = 0;
    private boolean numbered = true;
    private boolean showDividers = false;
    private boolean showCheckboxes = false;
    /**
     * Y of the last pointer press or drag point, 0 when none; drags scroll by the change from it.
     */
    private int dragY = 0;
    /**
     * Set by a drag so the following release does not count as a tap.
     */
    private boolean dragging = false;

    public ItemList() {
        this(null);
    }

    /**
     * Rows start empty; listener may be null.
     */
    public ItemList(MenuListener listener) {
        this.listener = listener;
        this.items = new NodeList();
    }

    /**
     * Also starts the row's own scrolling through startScroll.
     */
    public void setSelected(BaseItem item) {
        this.selected = item;
        if(this.selected != null) {
            this.selected.startScroll();
        }
    }

    /**
     * Selects by position: 0 or less picks the first row, count or more the last, anything between
     * walks the list; the relayout then brings it into view.
     */
    public void selectIndex(int index) {
        if(index <= 0) {
            this.selected = (BaseItem)this.items.getHead();
        } else if(index < this.items.getCount()) {
            int position = 0;

            for(ScreenLink link = this.items.getHead(); link != null; link = link.getPrevious()) {
                if(position == index) {
                    this.selected = (BaseItem)link;
                    break;
                }

                ++position;
            }
        } else {
            this.selected = (BaseItem)this.items.getTail();
        }

        if(this.selected != null) {
            this.selected.startScroll();
        }

        this.layoutItems();
    }

    /**
     * The first row added becomes selected; each add relays out every row, so building n rows
     * takes n passes.
     */
    public void addItem(BaseItem item) {
        if(this.selected == null) {
            this.selected = item;
        }

        this.items.append(item);
        this.layoutItems();
    }

    /**
     * Back to the first row at the top, without a relayout.
     */
    public final void reset() {
        this.selected = (BaseItem)this.items.getHead();
        this.scrollY = 0;
        this.updateScroll();
    }

    /**
     * Draws only the rows that overlap the visible window, in content coordinates shifted by
     * scrollY plus scrollDelta.
     */
    public void paintItems(GraphicsContext painter) {
        if(!this.styleSheet.isVisible()) {
            painter.setClip(this.x, this.y, this.width, this.height);
            this.paintBackground(painter);
        }

        // Paddings 0 and 2 are applied vertically and 1 and 3 horizontally.
        painter.setClip(this.x + this.styleSheet.getPadding(1), this.y + this.styleSheet.getPadding(0), this.width - (this.styleSheet.getPadding(1) + this.styleSheet.getPadding(3)), this.height - (this.styleSheet.getPadding(0) + this.styleSheet.getPadding(2)));
        // Row y values start at 0; with scrollY 100 and no delta, a row at 100 is drawn at the top
        // of the list just below the top padding.
        painter.translate(0, -this.scrollDelta - this.scrollY + this.y + this.styleSheet.getPadding(0));

        for(ScreenLink link = this.items.getHead(); link != null; link = link.getPrevious()) {
            BaseItem item;
            // Rows ending above the window are skipped, and the loop stops at the first row
            // starting below it, since rows are laid out in ascending y.
            if((item = (BaseItem)link).getY() + item.getHeight() >= this.scrollY + this.scrollDelta) {
                if(item.getY() > this.scrollY + this.scrollDelta + this.y + this.height) {
                    break;
                }

                // With checkboxes the row is shifted 16 pixels right while painting and shifted
                // back, leaving its layout x unchanged; the box goes in that gap and is filled for
                // a focused row.
                if(this.showCheckboxes) {
                    item.setX(item.getX() + 16);
                }

                item.paint(painter, item == this.selected);
                if(this.showCheckboxes) {
                    item.setX(item.getX() - 16);
                }

                if(this.showCheckboxes) {
                    int itemY = item.getY();
                    int itemHeight = item.getHeight();
                    boolean focused = item.isFocused();
                    short boxSize = 16;
                    short boxX = 2;
                    painter.drawRect(boxX, itemY + (itemHeight - boxSize) / 2, 16, 16);
                    if(focused) {
                        painter.fillRect(4, itemY + (itemHeight - boxSize) / 2 + 2, 12, 12);
                    }
                }

                // A divider is drawn under each painted row in the shadow colour.
                if(this.showDividers) {
                    painter.setColor(this.styleSheet.getShadowColor());
                    painter.drawLine(this.x, item.getY() + item.getHeight(), this.x + this.width, item.getY() + item.getHeight());
                }
            }
        }

        // Undoes the earlier translate exactly, using scrollDelta before it is halved.
        painter.translate(0, this.scrollDelta + this.scrollY - this.y - this.styleSheet.getPadding(0));
        // Halving eases the offset toward 0 over later frames; integer division reaches 0, and -1
        // / 2 is 0 as well.
        this.scrollDelta /= 2;
        painter.setClip(this.x, this.y, this.width, this.height);
        this.paintScrollBar(painter);
    }

    public void paintBackground(GraphicsContext painter) {
        painter.setColor(this.styleSheet.getBackgroundColor());
        painter.fillRect(this.x, this.y, this.width, this.height);
    }

    /**
     * Stacks rows from y 0 in list order, sets their x and width from the list's padding and
     * margins, rebuilds their texts and stores the total as contentHeight. Then it scrolls to keep
     * the selection visible and sets scrollable when content is taller than the list.
     */
    public void layoutItems() {
        int offsetY = 0;
        int number = this.numberOffset;

        int nextNumber;
        BaseItem item;
        // Text is rebuilt from getDataObject on every pass, so repeated layouts never stack number
        // prefixes. With a number offset of 0 the rows read "1. ", "2. " and so on.
        for(ScreenLink link = this.items.getHead(); link != null; link = link.getPrevious()) {
            (item = (BaseItem)link).setY(offsetY + item.getStyle().getMargin(0));
            item.setX(this.x + this.styleSheet.getPadding(1));
            item.setWidth(this.width - (this.styleSheet.getMargin(1) + this.styleSheet.getMargin(3)));
            if(this.numbered) {
                nextNumber = number + 1;
                item.setText((new StringBuffer()).append(nextNumber).append(". ").append(item.getDataObject().toString()).toString());
            } else {
                item.setText(item.getDataObject().toString());
                nextNumber = number;
            }

            // offsetY grows by the row height alone, so a top margin shifts a row down without
            // moving the rows after it.
            offsetY += item.getHeight();
            number = nextNumber;
        }

        this.contentHeight = offsetY;
        // Example: height 200, scrollY 0, a selection at y 180 with height 40 ends at 220 > 200,
        // so scrollY becomes 20; a selection above scrollY brings scrollY up to its top.
        if(this.selected != null && this.autoScroll) {
            int bottom = this.selected.getY() + this.selected.getHeight();
            if(this.selected.getY() + this.selected.getHeight() > this.scrollY + this.height) {
                this.scrollY = bottom - this.height;
            } else if(this.selected.getY() < this.scrollY) {
                this.scrollY = this.selected.getY();
            }
        }

        // Short content resets scrollY to 0 and turns scrolling off.
        if(this.contentHeight > this.height) {
            this.scrollable = true;
            this.updateScroll();
        } else {
            this.scrollY = 0;
            this.scrollable = false;
        }
    }

    public final int getContentHeight() {
        return this.contentHeight;
    }

    /**
     * Position of selected in list order, or -1 if it is null or not in the list.
     */
    public final int getSelectedIndex() {
        int position = 0;

        for(ScreenLink link = this.items.getHead(); link != null; link = link.getPrevious()) {
            if(this.selected == link) {
                return position;
            }

            ++position;
        }

        return -1;
    }

    /**
     * 0 or less gives the first row; an index past the end gives the last row.
     */
    public final BaseItem getItemAt(int index) {
        if(index <= 0) {
            return (BaseItem)this.items.getHead();
        } else {
            int position = 0;

            for(ScreenLink link = this.items.getHead(); link != null; link = link.getPrevious()) {
                if(position == index) {
                    return (BaseItem)link;
                }

                ++position;
            }

            return (BaseItem)this.items.getTail();
        }
    }

    /**
     * Moves the selection on -2 and -1 and fires the listener on -16 or -4194304. Returns false
     * for keys it used and true for other keys or when nothing is selected.
     */
    public boolean handleKey(int keyCode) {
        if(this.selected == null) {
            return true;
        } else {
            int offset;
            // -2 moves to selected.getPrevious(), the next row down in list order, wrapping to the
            // first row and the top when at the end.
            if(keyCode == -2) {
                if(this.selected.getPrevious() != null) {
                    this.selected = (BaseItem)this.selected.getPrevious();
                    this.selected.startScroll();
                    // If the new row ends below the window minus vertical padding, scrollY grows
                    // by the overhang and scrollDelta takes its negative, so the first frame draws
                    // at the old position and then eases. When another row follows, scrollY grows
                    // by that row's height as well.
                    if((offset = this.selected.getY() + this.selected.getHeight()) > this.scrollY + this.height - (this.styleSheet.getPadding(0) + this.styleSheet.getPadding(2))) {
                        offset -= this.height + this.scrollY - (this.styleSheet.getPadding(0) + this.styleSheet.getPadding(2));
                        this.scrollY += offset;
                        this.scrollDelta = -offset;
                        if(this.selected.getPrevious() != null) {
                            this.scrollY += ((BaseItem)this.selected.getPrevious()).getHeight();
                        }
                    } else if(this.selected.getPrevious() != null && ((BaseItem)this.selected.getPrevious()).getY() >= this.scrollY + this.height) {
                        // Otherwise, if the row after it already starts below the window, the view
                        // moves down by that row's height with matching easing.
                        this.scrollDelta = -((BaseItem)this.selected.getPrevious()).getHeight();
                        this.scrollY += ((BaseItem)this.selected.getPrevious()).getHeight();
                    }
                } else {
                    // Wrapping from the last row sets scrollDelta to that row's height when it
                    // reached below the list height, and scrollY jumps to 0.
                    if(this.selected.getY() + this.selected.getHeight() > this.height) {
                        this.scrollDelta = this.selected.getHeight();
                    }

                    this.selected = (BaseItem)this.items.getHead();
                    this.selected.startScroll();
                    this.scrollY = 0;
                }

                this.updateScroll();
                return false;
            } else if(keyCode == -1) {
                // -1 acts only when the selected row does not start above scrollY and mirrors -2:
                // it moves to getNext(), the row above, wrapping from the first row to the last.
                if(this.selected.getY() >= this.scrollY) {
                    if(this.selected.getNext() != null) {
                        this.selected = (BaseItem)this.selected.getNext();
                        this.selected.startScroll();
                        if(this.selected.getY() < this.scrollY + this.styleSheet.getPadding(0)) {
                            offset = this.scrollY - this.selected.getY();
                            this.scrollY -= offset;
                            this.scrollDelta = offset;
                            if(this.selected.getNext() != null) {
                                this.scrollY -= ((BaseItem)this.selected.getNext()).getHeight();
                            }
                        } else if(this.selected.getNext() != null && ((BaseItem)this.selected.getNext()).getY() < this.scrollY) {
                            this.scrollDelta = this.scrollY - ((BaseItem)this.selected.getNext()).getY();
                            this.scrollY -= this.scrollY - ((BaseItem)this.selected.getNext()).getY();
                        }
                    } else {
                        // Wrapping to the last row with scrolling content: scrollY goes to the end
                        // of content, then back by the space below the last row less vertical
                        // padding, and scrollDelta records the same amount. With y 0, content 500,
                        // height 200, a last row ending at 500 and no padding, scrollY is 300 and
                        // scrollDelta 0.
                        this.selected = (BaseItem)this.items.getTail();
                        this.selected.startScroll();
                        if(this.contentHeight > this.height) {
                            this.scrollY = this.y + this.contentHeight - this.height;
                            this.scrollY -= this.y + this.contentHeight - (this.selected.getY() + this.selected.getHeight()) - (this.styleSheet.getPadding(0) + this.styleSheet.getPadding(2));
                            this.scrollDelta = -(this.y + this.contentHeight - (this.selected.getY() + this.selected.getHeight()) - (this.styleSheet.getPadding(0) + this.styleSheet.getPadding(2)));
                        } else {
                            this.scrollY = 0;
                        }
                    }
                }

                this.updateScroll();
                return false;
            } else if(keyCode != -16 && keyCode != -4194304) {
                return true;
            } else {
                if(this.listener != null) {
                    this.listener.handleEvent(new Event(this.selected));
                }

                return false;
            }
        }
    }

    /**
     * Called for each pointer move while dragging: scrolls by the y change since the last point
     * and moves the reference to this point; a dragY of 0 means no reference yet. A drag from 100
     * to 80 raises scrollY by 20 and sets scrollDelta to -20.
     */
    public boolean onDragStart(int px, int py) {
        this.dragging = true;
        if(this.dragY > 0) {
            this.scrollDelta = py - this.dragY;
            this.scrollY -= py - this.dragY;
        }

        this.dragY = py;
        this.updateScroll();
        return true;
    }

    /**
     * Records the press point and selects the row under it without firing the listener; the tap is
     * judged on release.
     */
    public boolean onPointerDown(int px, int py) {
        this.dragY = py;
        this.dragging = false;
        if(py >= this.y && py <= this.y + this.height && px >= this.x && px <= this.x + this.width) {
            // Converts screen y into content y: with list y 40, top padding 0 and scrollY 100, a
            // press at 60 hits content y 120.
            py = py - this.y - this.styleSheet.getPadding(0) + this.scrollY;
            ScreenLink link = this.items.getHead();

            int itemY;
            BaseItem item;
            // Finds the first row whose box strictly contains the point; a point on a row edge
            // misses.
            do {
                if(link == null) {
                    return false;
                }

                itemY = (item = (BaseItem)link).getY();
                link = link.getPrevious();
            } while(py <= itemY || py >= itemY + item.getHeight() || px <= item.getX() || px >= item.getX() + item.getWidth());

            this.setSelected(item);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Ends a press: applies the last drag movement, pulls scrollY back into the content with
     * easing, then selects the row under the point and fires the listener only if no drag
     * happened.
     */
    public boolean onPointerUp(int px, int py) {
        int overflow;
        if(this.dragging && this.dragY > 0) {
            this.scrollDelta = py - this.dragY;
            this.scrollY -= py - this.dragY;
        }

        this.dragY = 0;
        // Overscroll above the top: scrollY -30 becomes 0 with scrollDelta -30, so the frame still
        // draws at -30 and eases back.
        if(this.scrollY < 0) {
            this.scrollDelta = this.scrollY;
            this.scrollY = 0;
        } else if(this.scrollY > 0) {
            if(this.contentHeight < this.height) {
                this.scrollDelta = this.scrollY;
                this.scrollY = 0;
            } else if(this.scrollY + this.height > this.contentHeight) {
                // Overscroll past the end: content 300, list 200, no padding and scrollY 150 give
                // an overflow of -50, so scrollY becomes 100 and scrollDelta 50, drawn unchanged
                // at first.
                this.scrollY = (overflow = this.contentHeight - (this.height + this.scrollY - (this.styleSheet.getPadding(0) + this.styleSheet.getPadding(2)))) + this.scrollY;
                this.scrollDelta = -overflow;
            }
        }

        this.updateScroll();
        if(py >= this.y && py <= this.y + this.height && px >= this.x && px <= this.x + this.width) {
            py = py - this.y - this.styleSheet.getPadding(0) + this.scrollY;
            ScreenLink link = this.items.getHead();

            int itemY;
            BaseItem item;
            do {
                if(link == null) {
                    return false;
                }

                itemY = (item = (BaseItem)link).getY();
                link = link.getPrevious();
            } while(py <= itemY || py >= itemY + item.getHeight() || px <= item.getX() || px >= item.getX() + item.getWidth());

            this.setSelected(item);
            if(!this.dragging && this.listener != null) {
                this.dragging = false;
                this.listener.handleEvent(new Event(this.selected));
            }

            return true;
        } else if(this.dragging) {
            // A drag released outside the list still counts as handled.
            this.dragging = false;
            return true;
        } else {
            return false;
        }
    }

    public final void setListener(MenuListener listener) {
        this.listener = listener;
    }

    public final void enableDividers(boolean enabled) {
        this.showDividers = enabled;
    }

    /**
     * Turns numbering off whatever the argument and relays out at once, unlike the other setters
     * here.
     */
    public final void disableNumbering(boolean disabled) {
        this.numbered = false;
        this.layoutItems();
    }

    public final void enableCheckboxes(boolean enabled) {
        this.showCheckboxes = enabled;
    }

    /**
     * Takes effect at the next layoutItems.
     */
    public final void setNumberOffset(int offset) {
        this.numberOffset = offset;
    }
}
