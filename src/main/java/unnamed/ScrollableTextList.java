/*
 * Draws text lines and images stacked in a clipped box that scrolls vertically with keys or
 * dragging. Added strings are wrapped to the inner width and stored one line at a time. A line "#"
 * is a separator of separatorHeight, a line starting with "$" uses the highlight font with that
 * mark dropped, other lines use the normal font, and images are centred. contentHeight sums these
 * heights, scrollY sets how far the content is shifted, and scrollDelta is a leftover offset that
 * each paint halves, so moves slide into place.
 */
package unnamed;

import java.util.Vector;

import org.felix.framework.core.ImageResource;
import org.felix.framework.core.GraphicsContext;

public final class ScrollableTextList extends Component {
    private Vector items;
    private int scrollTop;
    /**
     * Added to scrollY when painting; each step sets it to minus the step, so content first
     * appears where it was and halves toward its place each frame, e.g. -24, -12, -6, -3, -1, 0.
     */
    private int scrollDelta = 0;
    private int spareOffset = 0;
    private boolean showSeparators = false;
    private int separatorHeight = 10;
    private int borderWidth = 0;
    /**
     * Pointer y at the last press or drag; 0 means there is no point to measure a drag from.
     */
    private int dragY = 0;
    private boolean dragging = false;

    public ScrollableTextList() {
        items = new Vector();
    }

    public ScrollableTextList(int x, int y, int w, int h) {
        this.x = x;
        this.y = y;
        width = w;
        height = h;
        this.items = new Vector();
    }

    public ScrollableTextList(String str, int x, int y, int w, int h) {
        this(x, y, w, h);
        clearItems();
        addItem(str);
    }

    public final void setBounds(int x, int y, int w, int h) {
        super.setBounds(x, y, w, h);
        scrollTop = 0;
    }

    public final void paint(GraphicsContext g) {
        g.setClip(x, y, width, height);
        // When the style is not visible the box fills its own background: with a border, the full
        // box in the background colour and the inner area in the border colour.
        if (!styleSheet.isVisible()) {
            if (borderWidth > 0) {
                g.setColor(styleSheet.getBackgroundColor());
                g.fillRect(x, y, width, height);
                g.setColor(styleSheet.getBorderColor());
                g.fillRect(x + borderWidth, y + borderWidth, width - 2 * borderWidth, height - 2 * borderWidth);
            } else {
                g.setColor(styleSheet.getBorderColor());
                g.fillRect(x, y, width, height);
            }
        }
        
        if (items == null || items.size() == 0)
            return;

        // Shifts drawing up by the scroll amount; the matching translate after the loop undoes it.
        g.translate(0, -scrollDelta - scrollY);

        int itemCount = items.size();
        int paintX = x + styleSheet.getPadding(1);

        // With bit 1 of the text anchor set, lines are anchored at the box centre.
        if ((styleSheet.getTextAnchor() & 1) > 0)
            paintX += (width / 2);

        int currentY = y + styleSheet.getPadding(0);

        int curPos = 0;

        g.setColor(styleSheet.getBackgroundColor());
        
        for (int i = 0; i < itemCount; ++i) {
            String item;
            Object itObj = items.elementAt(i);
            
            if (itObj instanceof String) {
	            if ((item = (String) itObj) != null) {
	                int lineHeight = 0;
	                if (item.equals("#")) {
	                    lineHeight += separatorHeight;
	                } else {
	                    if (item.startsWith("$")) {
	                        lineHeight += styleSheet.getHighlightFont().getFontHeight();
	                    } else {
	                        lineHeight += styleSheet.getNormalFont().getFontHeight();
	                    }
	                }
	
	                // Lines above the visible area are skipped
	                if ((currentY + lineHeight) < (scrollY + scrollDelta)) {
	                    currentY += lineHeight;
	                    continue;
	                }
	
	                // Separators take their height even when no line is drawn.
	                if (item.equals("#")) {
	                    if (showSeparators) {
	                        g.setColor(styleSheet.getShadowColor());
	                        g.drawLine(x, currentY + (separatorHeight / 2),
	                                x + width, currentY + (separatorHeight / 2));
	                    }
	                } else {
	                    // "$" lines use the highlight font and text colour with the mark dropped;
	                    // plain lines use the normal font and the style's background colour.
	                    if (item.startsWith("$")) {
	                        g.setFont(styleSheet.getHighlightFont());
	                        g.setColor(styleSheet.getTextColor());
	                        g.drawString(item.substring(1), paintX, currentY,
	                                styleSheet.getTextAnchor());
	                    } else {
	                        g.setFont(styleSheet.getNormalFont());
	                        g.setColor(styleSheet.getBackgroundColor());
	                        g.drawString(item,
	                                paintX,
	                                currentY,
	                                styleSheet.getTextAnchor());
	                    }
	                }
	
	                currentY += lineHeight;
	            }
            } else if (itObj instanceof ImageResource) {
            	ImageResource image;
            	if ((image = (ImageResource) itObj) != null) {
            		// Anchor 17 is the MIDP HCENTER | TOP pair, so the image is centred on the box
            		// middle.
            		g.drawImage(image,
            				x + width / 2,
            				currentY, 17);
            		
            		currentY += image.getHeight();
            	}
            }
            // Stops once the current line is past the bottom edge, widened by the slide offset.
            if ((currentY - scrollY - y - styleSheet.getPadding(0)) > (height + scrollDelta)) {
                break;
            }
        }

        g.translate(0, scrollDelta + scrollY);

        // Java division rounds toward zero, so a delta of -1 or 1 becomes 0 and the slide ends.
        scrollDelta /= 2;

        super.paintChildren(g);
    }

    public final void addItem(Object item) {
    	if (item instanceof String) {
            // Wrap width is the box width less left and right padding and spacing.
            Vector strings = GlyphWidths.wrap(styleSheet.getNormalFont(), styleSheet.getHighlightFont(), (String) item,
                    width - styleSheet.getPadding(1) - styleSheet.getPadding(3) - styleSheet.getSpacing());
            int stringCount = strings.size();

            for (int i = 0; i < stringCount; ++i) {
            	String str = (String) strings.elementAt(i);
                if (str != null) {
                    // Separators count their height whether or not they are shown, matching paint.
                    if (str.equals("#")) {
                        if (showSeparators) {
                            contentHeight += separatorHeight;
                        } else {
                            contentHeight += separatorHeight;
                        }
                    } else {
                        if (str.startsWith("$")) {
                            contentHeight += styleSheet.getHighlightFont().getFontHeight();
                        } else {
                            contentHeight += styleSheet.getNormalFont().getFontHeight();
                        }
                    }
                    
                }
                
                // Null pieces are stored too but add no height.
                items.addElement(str);
            }
        } else if (item instanceof ImageResource) {
        	ImageResource image = (ImageResource) item;
        	items.addElement(item);
        	contentHeight += image.getHeight();
        }
        
        updateScroll();
    }

    /**
     * Recomputes contentHeight from the stored items with the same rules as addItem.
     */
    public final void measureContent() {    	
        contentHeight = 0;
        int l = items.size();
        for (int i = 0; i < l; ++i) {
        	Object itObj = items.elementAt(i);
        	if (itObj instanceof String) {
	            String item;
	            if ((item = (String) itObj) != null) {
	                if (item.equals("#")) {
	                    if (showSeparators) {
	                        contentHeight += separatorHeight;
	                    } else {
	                        contentHeight += separatorHeight;
	                    }
	                } else {
	                    if (item.startsWith("$"))
	                        contentHeight += styleSheet.getHighlightFont().getFontHeight();
	                    else
	                        contentHeight += styleSheet.getNormalFont().getFontHeight();
	                }
	                
	            }
        	} else if (itObj instanceof ImageResource) {
        		contentHeight += ((ImageResource) itObj).getHeight();
        	}
        }
    }

    public final void clearItems() {
        if (items != null)
            items.removeAllElements();
        contentHeight = 0;
        updateScroll();
    }

    /**
     * Keys -131072 and -2048 move by two highlight-font lines, -2 and -1 by the box height less
     * one line, clamped to the content; e.g. height 100, content 150, scrollY 40 and 12-pixel
     * lines make a page step of 88 clamp to 10, so scrollY becomes 50. It returns false for every
     * key.
     */
    public final boolean handleKey(int keyCode) {
    	switch (keyCode) {
    	case -131072:
    		if (scrollY + height < contentHeight) {
    			int delta = 2 * styleSheet.getHighlightFont().getFontHeight();
    			
    			if (scrollY + height + delta > contentHeight)
    				delta = contentHeight - height - scrollY;
    			
    			scrollY += delta;
    			scrollDelta = -delta;
    		}
    		break;
    	case -2048:
    		if (scrollY > 0) {
    			int delta = 2 * styleSheet.getHighlightFont().getFontHeight();
    			
    			if (scrollY - delta < 0)
    				delta = scrollY;
    			
    			scrollY -= delta;
    			scrollDelta = delta;
    		}
    		break;
    	case -2:
    		if (scrollY + height < contentHeight) {
    			int delta = height - styleSheet.getHighlightFont().getFontHeight();
    			
    			if (scrollY + height + delta > contentHeight)
    				delta = contentHeight - height - scrollY;
    			
    			scrollY += delta;
    			scrollDelta = -delta;
    		}
    		break;
    	case -1:
    		if (scrollY > 0) {
    			int delta = height - styleSheet.getHighlightFont().getFontHeight();
    			
    			if (scrollY - delta < 0)
    				delta = scrollY;
    			
    			scrollY -= delta;
    			scrollDelta = delta;
    		}
    		break;
    	}
    	updateScroll();
    	
    	return false;
    }

    public final boolean onDragStart(int y) {
    	dragging = true;
    	// Scrolls by the finger movement since the last point: from dragY 120 to y 100, scrollY
    	// grows by 20 and the content moves up.
    	if (dragY > 0) {
    		scrollDelta = y - dragY;
			scrollY -= y - dragY;
    	}
    	dragY = y;
    	updateScroll();
    	return true;
    }
    
    public final boolean onPointerPressed(int x, int y) {
    	// Records where a drag may start and returns false whether or not the press is inside the
    	// box.
    	dragY = y;
    	dragging = false;
    	
        if (y < this.y || y > this.y + height || x < this.x || x > this.x + width)
            return false;
    	
    	return false;
    }
    
    public final boolean onPointerReleased(int x, int y) {
    	if (dragging) {
    		if (dragY > 0) {
	    		scrollDelta = y - dragY;
				scrollY -= y - dragY;
    		}
    	}
    	
    	dragY = 0;
    	
    	// Brings the position back into range: above the top goes to 0, content shorter than the
    	// box goes to 0, and past the end goes back; e.g. content 300, height 100, scrollY 250 and
    	// paddings 4 and 4 give h = -42 and scrollY 208.
    	if (scrollY < 0) {
    		scrollDelta = scrollY;
    		scrollY = 0;
    	} else if (scrollY > 0) {
    		if (contentHeight < height) {
    			scrollDelta = scrollY;
    			scrollY = 0;
    		} else if (scrollY + height > contentHeight) {
    			int h = contentHeight - (height + scrollY - styleSheet.getPadding(0) - styleSheet.getPadding(2));
    			scrollY += h;
    			scrollDelta = -h;
    		}
    	}
    	updateScroll();
    	
        // Returns true only for a release outside the box after a drag.
        if (y < this.y || y > this.y + height || x < this.x || x > this.x + width)
            if (dragging) {
            	dragging = false;
            	return true;
            }
    	return false;
    }

    public final void centerContent(boolean flag) {
        // The flag is not read; e.g. height 100 with 3 items of 16-pixel highlight lines leaves 52
        // pixels, so the top padding becomes 26.
        if (contentHeight < height) {
        	// Compute the free area.
            int freeSpace = height - styleSheet.getHighlightFont().getFontHeight() * items.size();
            if (freeSpace < 0) {
                freeSpace = 0;
            }
            styleSheet.setPadding(freeSpace / 2, 0, 0, 0);
        }
    }

    public final void hideSeparators(boolean hide) {
        showSeparators = !hide;
    }

    public final void showBorder(int borderWidth) {
        // Read only by paint, and only while the style is not visible.
        this.borderWidth = borderWidth;
    }
}
