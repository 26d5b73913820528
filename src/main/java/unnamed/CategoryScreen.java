/*
 * Displays a four-column report parsed from the current item's text in two tabs: tab 0 lists only
 * rows whose label appears in the list loaded by reset, and tab 1 lists every row. setCurrentItem
 * fills rows and the column widths. paintAll draws the tabs, rows and scrollbar and records
 * contentHeight, which the key and pointer handlers then use to bound selectedIndex and
 * scrollOffset, so scroll limits are only right after a paint. Menu entry 1 posts a request whose
 * reply, in onApiResponse, reloads the rows; entries 2 and 3 push a StatisticsScreen for the
 * selected label or a SaveListScreen with every label.
 */
package unnamed;

import com.talsavel.ibox.AppResources;
import com.talsavel.ibox.Dimens;
import com.talsavel.ibox.IBOX;
import com.talsavel.ibox.ScreenNavigator;
import com.talsavel.ibox.ServerUrls;
import com.talsavel.ibox.SettingsStore;
import org.felix.framework.core.Engine;
import org.felix.framework.core.GraphicsContext;
import org.felix.framework.core.Localization;

import java.util.Hashtable;
import java.util.Vector;

public final class CategoryScreen extends BaseScreen {

    /**
     * Vertical translation of the list: zero at the top and more negative as the content scrolls
     * up. The key handlers stop at the bottom and the release handler snaps it back within range.
     */
    private int scrollOffset = 0;

    /**
     * Extra offset added to scrollOffset when drawing, for easing. Each paint halves it, e.g. 22,
     * 11, 5, 2, 1, 0, so a jump is shown over a few frames.
     */
    private int scrollDelta = 0;

    /**
     * Height of the drawn rows, set by paintAll and read by the key and pointer handlers to bound
     * scrolling; it stays 0 until the first paint.
     */
    private int contentHeight = 0;

    /**
     * Column widths are -1 until setCurrentItem measures the widest text of each column and adds
     * the shared spare width.
     */
    private int col1Width = -1;
    private int col2Width = -1;
    private int col3Width = -1;
    private int col4Width = -1;
    /**
     * Spare width given to each column; texts are placed half of it inside the column edges.
     */
    private int columnPadding = 0;

    /**
     * Vertical space around each row's text. paintAll advances rows by font height plus a literal
     * 10, which matches rowGap only while rowGap stays 10.
     */
    private static int rowGap;
    private static int scrollStep;

    /**
     * 0 shows only rows listed in cachedItems and 1 shows all rows; selectedIndex counts within
     * whichever list is shown.
     */
    private int tabIndex = 0;

    /**
     * Labels loaded from the store by reset, matched against row labels when tab 0 is drawn.
     */
    private Vector cachedItems = null;

    static {
        rowGap = 10;
        // One key press scrolls by exactly one row's advance in paintAll. The font set must
        // already be available when this class loads.
        scrollStep = rowGap + ((AppResources) Engine.getInstance().getFontSet()).getFont().getFontHeight();
    }

    /**
     * The three menu entries carry IndexedItem indices 1, 2 and 3, which select the branches of
     * handleEvent.
     */
    public CategoryScreen(int width, int height) {
        super(width, height);
        getStyle().setPadding(0, 0, 0, 0);

        getMenuBar().setRightKey(BaseScreen.backSoftKey);

        getMenuBar().show(new BaseItem(new IndexedItem(1, "Cập nhật")), true);
        getMenuBar().show(new BaseItem(new IndexedItem(2, "Thống kê")), true);
        getMenuBar().show(new BaseItem(new IndexedItem(3, "Thiết lập")), true);
        getMenuBar().setEnabled(true);
    }

    /**
     * Reloads the selected list; shows all rows when it is empty.
     */
    public final void reset() {
        // A failed load is swallowed and leaves cachedItems as it was; the tab choice below still
        // runs.
        try {
            getMenuBar().setRightKey(BaseScreen.backSoftKey);
            cachedItems = ListStore.load(0);
        } catch (Exception ex) {

        }
        // An empty or missing list would leave tab 0 blank, so the screen opens on tab 1 instead.
        if (cachedItems == null || cachedItems.size() == 0) {
            tabIndex = 1;
        } else {
            tabIndex = 0;
        }
    }

    /**
     * Draws in a fixed order: tab buttons, title, the clipped and translated rows, the scrollbar,
     * then any dialog or downloader last so nothing covers them.
     */
    public final void paintAll(GraphicsContext canvas) {
        super.paintBasic(canvas, true);
        int y = Dimens.rowHeight + 2;

        //draw current, all buttons
        if (tabIndex == 0) {
            canvas.setColor(0xffffff);
        } else {
            canvas.setColor(0xaaaaaa);
        }
        // Each tab is a half-width rounded rectangle. A white frame marks the active tab and a
        // gray one the other; the inset fill, 2 pixels smaller on each side, is green for the
        // active tab and near-black otherwise.
        canvas.fillRoundRect(0, y, getWidth() / 2, Dimens.rowHeight, 8, 8);
        if (tabIndex == 0) {
            canvas.setColor(0x016a4b);
        } else {
            canvas.setColor(0x000403);
        }
        canvas.fillRoundRect(2, y + 2, getWidth() / 2 - 4, Dimens.rowHeight - 4, 8, 8);

        if (tabIndex == 0) {
            canvas.setColor(0xaaaaaa);
        } else {
            canvas.setColor(0xffffff);
        }
        canvas.fillRoundRect(getWidth() / 2, y, getWidth() / 2, Dimens.rowHeight, 8, 8);
        if (tabIndex == 1) {
            canvas.setColor(0x016a4b);
        } else {
            canvas.setColor(0x000403);
        }
        canvas.fillRoundRect(getWidth() / 2 + 2, y + 2, getWidth() / 2 - 4, Dimens.rowHeight - 4, 8, 8);

        canvas.setColor(0xffffff);
        canvas.drawString("D/s Chọn", 6, y);
        canvas.drawString("Tất cả", getWidth() / 2 + 7, y);

        //nap ten man hinh
        y += Dimens.rowHeight / 2;
        // The title is the name of the head element of the current item's data.
        canvas.setColor(getStyle().getTextColor());
        canvas.setFont(((AppResources) Engine.getInstance().getFontSet()).getFont());
        canvas.drawString(((MenuItem) super.currentItem.getData().getHead()).getName(),
                0, y);

        y += canvas.getFont().getFontHeight();
        //this draw report
        canvas.clipRect(0, y, getWidth(), getHeight() - y - Dimens.rowSpacing);
        // Rows start rowGap below the clip top, so the first stripe, which begins rowGap/2 above
        // its text, stays inside the clip.
        y += rowGap;

        // Rows are drawn shifted by the scroll position plus the easing delta. The shift is undone
        // after the loop so the scrollbar and dialogs use screen coordinates.
        canvas.translate(0, scrollOffset + scrollDelta);
        // stripe alternates the two row shades; shownIndex counts only drawn rows, so it matches
        // selectedIndex in both tabs.
        int stripe = 0;
        int shownIndex = 0;
        for (int i = 0; i < rows.size(); i++) {
            ReportRow r = (ReportRow) rows.elementAt(i);
            if (tabIndex == 0) {
                // In tab 0, rows not in the stored list are skipped before shownIndex counts them,
                // so selection indices refer to the filtered list.
                if (!BaseScreen.containsString(cachedItems, r.label)) {
                    continue;
                }
            }
            //draw each row
            if (stripe == 0) {
                canvas.setColor(0x303030);
            } else {
                canvas.setColor(0x4D4D4D);
            }
            // The stripe is two font heights plus rowGap tall, more than one row's advance, so
            // each following row paints over its lower part.
            canvas.fillRect(0, y - rowGap / 2 + 1,
                    width, canvas.getFont().getFontHeight() * 2
                            + rowGap);

            // The highlight is drawn only for the row at the selected position in the shown list,
            // over the stripe and under the text.
            if (shownIndex == selectedIndex) {
                canvas.setColor(0x02a76d);
                canvas.fillRect(0, y - rowGap / 2,
                        getWidth(), canvas.getFont().getFontHeight()
                                + rowGap);
            }
            canvas.setColor(0xFFFFFF);

            // Example: width 240, columns 80, 60, 50, 50 and columnPadding 20 put the label at
            // left padding + 10 and the value, change and extra at x 130, 180 and 230, each 10
            // inside the right edge of its column.
            canvas.drawString(r.label, getStyle().getPadding(1) + columnPadding / 2,
                    y);
            canvas.drawString(r.value, col1Width + col2Width - columnPadding / 2,
                    y, 24);

            // Only a change text starting with "+" gets a green badge; any other, such as "0" or a
            // minus value, gets a red one.
            if (r.change.startsWith("+")) {
                canvas.setColor(0x339933);
                canvas.fillRoundRect(col1Width + col2Width,
                        y - rowGap / 4,
                        col3Width,
                        canvas.getFont().getFontHeight() + rowGap / 2, 8, 8);
            } else {
                canvas.setColor(0xCC0000);
                canvas.fillRoundRect(col1Width + col2Width,
                        y - rowGap / 4,
                        col3Width,
                        canvas.getFont().getFontHeight() + rowGap / 2, 8, 8);
            }
            canvas.setColor(0xFFFFFF);

            canvas.drawString(r.change, col1Width + col2Width + col3Width
                            - columnPadding / 2,
                    y, 24);
            canvas.drawString(r.extra, col1Width + col2Width + col3Width + col4Width
                            - columnPadding / 2,
                    y, 24);

            // Advances by one row, the same amount as scrollStep while rowGap stays 10.
            y += canvas.getFont().getFontHeight();
            y += 10;

            stripe = 1 - stripe;
            shownIndex++;
        }
        canvas.translate(0, -(scrollOffset + scrollDelta));
        // Halving here makes the easing settle over the next few paints.
        scrollDelta /= 2;
        //ve scrollbar
        contentHeight = y - Dimens.rowHeight - rowGap / 2;
        // The scrollbar appears only when the rows are taller than the visible area below the
        // tabs.
        if (contentHeight > getHeight() - Dimens.rowHeight - Dimens.rowSpacing) {
            // startf is the scrolled fraction of the scrollable range and hf is the part of the
            // track the thumb covers, both as 12-bit fixed-point fractions.
            int startf = FixedMath.fixedDiv(-scrollOffset,
                                    contentHeight - (getHeight() - Dimens.rowHeight * 2 + rowGap / 2
                                    - Dimens.rowSpacing));
            int hf = FixedMath.fixedDiv(getHeight() - Dimens.rowHeight
                                * 2 + rowGap / 2 - Dimens.rowSpacing,
                                contentHeight);
            // Example: track length 200, contentHeight 400 and scrollOffset -100 give hf 2048 (one
            // half) and startf 2048. The free track is 100, so the thumb starts 50 pixels down and
            // is 100 tall.
            int start = FixedMath.fixedMul(startf,
                                                    FixedMath.fixedMul(getHeight() - Dimens.rowHeight
                                                      * 2 + rowGap / 2 - Dimens.rowSpacing,
                                                     FixedMath.fixedOne - hf));
            int h = FixedMath.fixedMul(getHeight() - Dimens.rowHeight *
                            2 + rowGap / 2 - Dimens.rowSpacing, hf);
            // Once scrolled to the bottom, the thumb is stretched to the end of the track so it
            // visibly reaches the end.
            if (-scrollOffset >= contentHeight - (getHeight() - Dimens.rowHeight - Dimens.rowSpacing)) {
                h = getHeight() - Dimens.rowSpacing - start;
            }

            canvas.setColor(0x666666);
            canvas.fillRect(getWidth() - 4,
                    Dimens.rowHeight * 2 - rowGap / 2,
                    4,
                    getHeight() - Dimens.rowHeight
                            * 2 + rowGap / 2 - Dimens.rowSpacing);
            canvas.setColor(0x999999);
            canvas.fillRect(getWidth() - 4,
                    Dimens.rowHeight * 2 - rowGap / 2 + start,
                    4,
                    h);
        }
        //draw the dialog box or the downloader
        if (dialogShown && dialog != null) {
            dialog.paint(canvas);
        }
        if (downloader != null && downloader.isVisible()) {
            downloader.paint(canvas);
        }

    }

    /**
     * Any Label source returns here, and only the back key has an effect; menu entries arrive as
     * BaseItems wrapping IndexedItems.
     */
    public final void handleEvent(Event event) {
        Object data = event.getSource();
        if (data instanceof Label) {
            Label command = (Label) data;
            if (command == BaseScreen.backSoftKey) {
                // Back first closes an open dialog and leaves the screen only when none is shown.
                if (dialogShown) {
                    dialogShown = false;
                    dialog = null;
                    getMenuBar().setLeftKey(null);
                } else {
                    ScreenNavigator.getInstance().popScreen(true, 0);
                }
            }
            return;
        }

        if (data instanceof BaseItem) {
            data = ((BaseItem) data).getDataObject();
            if (data instanceof IndexedItem) {
                switch (((IndexedItem) data).getIndex()) {
                    case 1:
                        // The Downloader is kept until onApiResponse clears it, so repeated
                        // requests reuse it meanwhile.
                        if (downloader == null) {
                            downloader = Downloader.getInstance(this);
                        }
                        String copyId = SettingsStore.getInstance().getSettingValue();
                        String ver = ((IBOX) Engine.getInstance().getMidlet()).getVersion();
                        Hashtable params = new Hashtable();
                        params.put("id", super.currentItem.getId());
                        params.put("copy_id", copyId);
                        params.put("version", ver);
                        params.put("type", super.currentItem.getType() + "");
                        // The menu stays disabled while the request runs; onApiResponse re-enables
                        // it whatever the status.
                        getMenuBar().setEnabled(false);
                        // The request id is the item id, which onApiResponse compares before
                        // applying the reply; the URL is the base URL followed by the same id.
                        downloader.download(super.currentItem.getId(),
                                ServerUrls.dataBaseUrl + super.currentItem.getId(),
                                "POST", true, true, params);
                        return;
                    case 2:
                        StatisticsScreen statsScreen = new StatisticsScreen(getWidth(), getHeight());
                        // This text is passed on unchanged when selectedIndex is past the end of
                        // the shown list, e.g. when that list is empty.
                        String text = "ABC";
                        if (tabIndex != 0) {
                            // In tab 1 the shown list is rows itself, so selectedIndex indexes it
                            // directly.
                            if (selectedIndex < rows.size()) {
                                ReportRow row = (ReportRow) rows
                                        .elementAt(selectedIndex);
                                text = row.label;
                            }
                        } else {
                            // In tab 0 the label is that of the selected row among those shown.
                            Vector shown = chosenRows();
                            if (selectedIndex < shown.size()) {
                                text = ((ReportRow) shown.elementAt(selectedIndex)).label;
                            }
                        }
                        statsScreen.setProductCode(text);
                        ScreenNavigator.getInstance().pushScreen(statsScreen, 1);
                        return;
                    case 3:
                        // Every row's label is offered, whatever the tab, as both the name and the
                        // value of its MenuItem.
                        NodeList menu = new NodeList();
                        for (int i = 0; i < rows.size(); i++) {
                            MenuItem item =
                                    new MenuItem(((ReportRow) rows
                                            .elementAt(i)).label,
                                            ((ReportRow) rows
                                                    .elementAt(i)).label);
                            menu.append(item);
                        }
                        SaveListScreen saveListScreen =
                                new SaveListScreen(
                                        0, getWidth(), getHeight());
                        saveListScreen.loadMenu(menu);
                        ScreenNavigator.getInstance().pushScreen(saveListScreen,
                                1);
                        break;
                    default:
                        break;
                }
            }
        }

    }

    /**
     * Key codes are grouped by effect: the first three are ignored, the next pair moves down, the
     * following pair moves up, -256 leaves the screen and the last pair switches tabs.
     */
    public final void onKeyPressed(int keycode) {
        switch (keycode) {
            case -4194304:
            case -16384:
            case -16:
                return;
            case -131072:
            case -2:
                // Scrolls only while content remains below the visible area. Setting the delta to
                // +scrollStep draws the list at its old position first, then eases it up.
                if (-scrollOffset < contentHeight - (getHeight()
                                - Dimens.rowHeight - Dimens.rowSpacing)) {
                    scrollOffset -= scrollStep;
                    scrollDelta = scrollStep;
                }
                // The selection stops at the last row of the shown list; for tab 0, chosenRows
                // rescans rows on each press.
                if (tabIndex != 0) {
                    if (selectedIndex < rows.size() - 1) {
                        selectedIndex++;
                    }
                } else {
                    if (selectedIndex < chosenRows().size() - 1) {
                        selectedIndex++;
                    }
                }
                return;
            case -2048:
            case -1:
                // Scrolling up stops at the top. The selection moves on its own and stops at 0.
                if (scrollOffset < 0) {
                    scrollOffset += scrollStep;
                    scrollDelta = -scrollStep;
                }
                if (selectedIndex > 0) {
                    selectedIndex--;
                }
                return;
            case -256:
                ScreenNavigator.getInstance().popScreen(true, 0);
                return;
            case -8:
            case -4:
                // Indices and heights differ between the two lists, so switching tabs also returns
                // the selection and scroll to the top.
                if (tabIndex > 0) {
                    tabIndex = 0;
                } else {
                    tabIndex = 1;
                }
                selectedIndex = 0;
                scrollOffset = 0;
                scrollDelta = 0;
                return;
            default:
                break;
        }
    }

    /**
     * The rows tab 0 shows: those whose label is in the stored list, in the report's order.
     */
    private Vector chosenRows() {
        Vector shown = new Vector();
        for (int i = 0; i < rows.size(); i++) {
            if (BaseScreen.containsString(cachedItems, ((ReportRow) rows.elementAt(i)).label)) {
                shown.addElement(rows.elementAt(i));
            }
        }
        return shown;
    }

    /**
     * Last pointer y from a press or drag. 0 means no start point, so a press exactly at y 0 does
     * not scroll.
     */
    private int dragStartY = 0;
    private boolean dragging = false;

    public final boolean onPointerReleased(int x, int y) {
        if (super.onPointerReleased(x, y))
            return true;
        // Applies the last movement when a drag took place.
        if (dragging && dragStartY > 0) {
            scrollDelta = dragStartY - y;
            scrollOffset += y - dragStartY;
        }
        dragStartY = 0;
        // Example: visibleHeight 300, contentHeight 500 and scrollOffset -260 overshoot by 60, so
        // diff is -60, the offset becomes -200 and a delta of -60 eases the list back from where
        // it was drawn. Past the top it snaps to 0 the same way.
        if (scrollOffset > 0) {
            scrollDelta = scrollOffset;
            scrollOffset = 0;
        } else if (scrollOffset < 0) {
            // Content shorter than the view cannot scroll, so any upward offset is undone.
            if (contentHeight < visibleHeight) {
                scrollDelta = scrollOffset;
                scrollOffset = 0;
            } else if (visibleHeight - scrollOffset > contentHeight) {
                int diff = contentHeight - (visibleHeight - scrollOffset);
                scrollOffset -= diff;
                scrollDelta = diff;
            }
        }
        return false;
    }

    /**
     * Records where a press began; dragging turns true only once a drag event follows.
     */
    public final boolean onPointerPressed(int x, int y) {
        if (super.onPointerPressed(x, y))
            return true;
        dragStartY = y;
        dragging = false;
        return false;
    }

    /**
     * Example: moving from y 200 to 180 lowers scrollOffset by 20 and sets scrollDelta to 20, so
     * the next paint still draws at the old place and then eases. dragStartY then follows the
     * pointer, so each event adds only its own movement.
     */
    public final boolean onPointerDragged(int x, int y) {
        if (super.onPointerDragged(x, y))
            return true;
        dragging = true;
        if (dragStartY > 0) {
            scrollDelta = dragStartY - y;
            scrollOffset += y - dragStartY;
        }
        dragStartY = y;
        return true;
    }

    /**
     * Position in the shown list, which in tab 0 is the filtered list, not rows.
     */
    private int selectedIndex = 0;

    /**
     * All parsed rows of the current item in content order; tab 0 filters them only when drawing
     * or looking them up.
     */
    private Vector rows = new Vector();

    /**
     * Loads the report rows of the given item and sizes the columns.
     *
     * @param item the item to show
     */
    public final void setCurrentItem(MenuItem item) {
        super.setCurrentItem(item);
        setMarqueeText(item.getName());

        // Each newline-separated line is split on spaces; its first four tokens become label,
        // value, change and extra, in that order.
        Tokenizer lines = new Tokenizer(
                ((MenuItem) item.getData().getHead()).getContent(), "\n");
        // Old rows and column widths are cleared so a reload replaces them rather than adding to them.
        rows.removeAllElements();
        col1Width = col2Width = col3Width = col4Width = -1;
        while (lines.hasMoreTokens()) {
            Tokenizer line = new Tokenizer(lines.nextToken(),
                    " ");

            ReportRow r = new ReportRow();
            r.label = line.nextToken();
            r.value = line.nextToken();
            r.change = line.nextToken();
            r.extra = line.nextToken();
            rows.addElement(r);
            // Column widths start at -1 and grow to the widest text of this content.
            if (col1Width < ((AppResources) Engine.getInstance().getFontSet()).getFont().getStringWidth(r.label)) {
                col1Width = ((AppResources) Engine.getInstance().getFontSet()).getFont().getStringWidth(r.label);
            }
            if (col2Width < ((AppResources) Engine.getInstance().getFontSet()).getFont().getStringWidth(r.value)) {
                col2Width = ((AppResources) Engine.getInstance().getFontSet()).getFont().getStringWidth(r.value);
            }
            if (col3Width < ((AppResources) Engine.getInstance().getFontSet()).getFont().getStringWidth(r.change)) {
                col3Width = ((AppResources) Engine.getInstance().getFontSet()).getFont().getStringWidth(r.change);
            }
            if (col4Width < ((AppResources) Engine.getInstance().getFontSet()).getFont().getStringWidth(r.extra)) {
                col4Width = ((AppResources) Engine.getInstance().getFontSet()).getFont().getStringWidth(r.extra);
            }

        }

        //compute column with
        int spare = (width - getStyle().getPadding(1) - getStyle().getPadding(3)
                        - col1Width - col2Width - col3Width
                        - col4Width) / 4;
        // Spare space is the width minus the paddings at indices 1 and 3 and the four widths,
        // split in four. E.g. width 240, no padding and widths 60, 40, 30, 30 give spare 20 and
        // columns 80, 60, 50, 50. When the text fills the width, nothing is added and
        // columnPadding keeps its earlier value.
        if (spare > 0) {
            columnPadding = spare;

            col1Width += spare;
            col2Width += spare;
            col3Width += spare;
            col4Width += spare;
        }

    }


    /**
     * Status 7 is applied only when the request id matches the current item: the data is parsed
     * into that item and setCurrentItem rebuilds rows and widths. Status 5 changes nothing, a
     * parse failure shows the ERROR dialog and any other status the NET_ERROR dialog.
     */
    public final void onApiResponse(String requestId, int statusCode, byte[] data) {
        switch (statusCode) {
            case 7:
                try {
                    getMenuBar().setRightKey(backSoftKey);
                    if (requestId.equals(super.currentItem.getId())) {
                        ResponseParser.getInstance().parseResponse(super.currentItem, data);
                        setCurrentItem(super.currentItem);
                    }
                } catch (Exception ex) {
                    showDialog(Localization.get(
                            "ERROR"),
                            super.blankCommand,
                            backSoftKey);
                }
                break;
            case 5:
                break;
            default:
                showDialog(Localization.get(
                        "NET_ERROR"),
                        super.blankCommand,
                        backSoftKey);
        }
        // Whatever the status, the downloader is released and the menu re-enabled, undoing the
        // disable made when the request started.
        downloader = null;
        getMenuBar().setEnabled(true);
    }
}
