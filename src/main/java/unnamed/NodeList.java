/*
 * Holds ScreenLink nodes in insertion order as a doubly linked chain with a running count, plus a
 * cursor and a modified flag that the list only stores for its callers. Nodes are appended at the
 * tail, removed by identity, and read back by walking from the head, either directly or through
 * toArray and toVector.
 */
package unnamed;

import java.util.Vector;

/**
 * Linked list traversed from head through getPrevious to tail. The head's next and the tail's
 * previous are null. page and pageCount are the reply's page index and page count, stored values
 * that no list operation changes.
 */
public final class NodeList {
    
    private int page;
    private int pageCount;
    
    private boolean modified = false;
    private ScreenLink head;
    private ScreenLink tail;
    private ScreenLink cursor;
    
    private int count;
    
    /** Creates a new instance of NodeList */
    public NodeList() {
    }
    
    public final int getPage() {
        return page;
    }
    
    public final void setPage(int page) {
        this.page = page;
    }
    
    public final int getPageCount() {
        return pageCount;
    }
    
    public final void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }
    
    public final ScreenLink getHead() {
        return head;
    }
    
    public final ScreenLink getTail() {
        return tail;
    }
    public final int getCount() {
        return count;
    }
    
    public final boolean isEmpty() {
        return head == null;
    }
    
    /**
     * Appending links the new node and the old tail both ways. After adding A then B, head is A,
     * A's previous is B and B's next is A. A null node is ignored.
     */
    public final void append(ScreenLink node) {
        if (node != null) {
            if (head == null) {
                head = tail = node;
                tail.setNext(null);
                count = 1;
            } 
            else {
                node.setNext(tail);
                tail.setPrevious(node);
                tail = node;
                ++count;
            }
            // Clears any previous link the appended node carried, so a walk from the head stops at
            // the new tail.
            tail.setPrevious(null);
        }
    }
    
    /**
     * Searches from the head by identity and unlinks the first match, moving head or tail to its
     * neighbour when needed. A node not in the list leaves both the list and the count unchanged.
     */
    public final void remove(ScreenLink node) {
        ScreenLink temp = head;
        while (temp != null) {
            if (temp == node) {
                if (temp == head) {
                    head = temp.getPrevious();
                }
                if (temp == tail) {
                    tail = temp.getNext();
                }
                if (temp.getNext() != null) {
                    temp.getNext().setPrevious(temp.getPrevious());
                }
                if (temp.getPrevious() != null) {
                    temp.getPrevious().setNext(temp.getNext());
                    temp.setPrevious(null);
                }
                temp.setNext(null);
                count--;
                return;
            }
            temp = temp.getPrevious();
        }
    }
    
    /** Clears all the items out of the list.  */
    public final void clear() {
        // Only next links are cut; the walk still advances through getPrevious.
        ScreenLink temp = head;
        while (temp != null) {
            temp.setNext(null);
            temp = temp.getPrevious();
        }
        head = tail = null;
        count = 0;
    }
    
    public final ScreenLink[] toArray() {
        // The array is sized by count, so count must match the number of linked nodes.
        ScreenLink[] array = new ScreenLink[this.count];
        int pos = 0;
        ScreenLink temp = head;
        while (temp != null) {
            array[pos++] = temp;
            temp = temp.getPrevious();
            
        }
        return array;
    }
    
    public final Vector toVector() {
        Vector array = new Vector();
        ScreenLink temp = head;
        while (temp != null) {
            array.addElement(temp);
            temp = temp.getPrevious();
        }
        return array;
    }
    
    public final ScreenLink getCursor() {
        return cursor;
    }
    
    public final void setCursor(ScreenLink cursor) {
        this.cursor = cursor;
    }
    
    public final boolean isModified() {
        return modified;
    }
    
    public final void setModified(boolean value) {
        this.modified = value;
    }
}
