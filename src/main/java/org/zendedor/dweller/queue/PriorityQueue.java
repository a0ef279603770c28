/*
 * Keeps values in a Vector sorted by ascending long priority, so pop always returns the lowest
 * priority first and ties leave in insertion order. Each entry is a QueueNode. Nodes leaving the
 * queue through pop, remove or clear are blanked and kept in a pool, which add draws from before
 * allocating. Lookups by value compare references and scan the whole list, so contains, remove and
 * priorityOf take time linear in the queue size.
 */
package org.zendedor.dweller.queue;

import com.zendarix.logger.Logger;

import java.util.Enumeration;
import java.util.Vector;

public final class PriorityQueue
{
    /**
     * QueueNodes in ascending priority order; index 0 is the next to pop.
     */
    private Vector   entries;
    /**
     * Blanked nodes waiting to be reused by add.
     */
    private Vector   pool;

    static {
        Logger.createLogger("PriorityQueue");
    }

    //-----------------------------------------------------------------------------------------------------------------
    public PriorityQueue()
    //-----------------------------------------------------------------------------------------------------------------
    {
        this.entries = new Vector();
        this.pool    = new Vector();
    }

    //-----------------------------------------------------------------------------------------------------------------
    public final void clear()
    //-----------------------------------------------------------------------------------------------------------------
    {
        Enumeration eachEntry = this.entries.elements();

        while (eachEntry.hasMoreElements()) {
            QueueNode entry;

            entry          = (QueueNode) eachEntry.nextElement();
            // Nodes are blanked before pooling so the pool holds no references to old values.
            entry.priority = 0;
            entry.value    = null;

            this.pool.addElement(entry);
        }

        this.entries.removeAllElements();

        System.gc();
    }

    //-----------------------------------------------------------------------------------------------------------------
    public final void add(Object value, long priority)
    //-----------------------------------------------------------------------------------------------------------------
    {
        // Null values are ignored, so a null from pop always means the queue was empty.
        if (value != null) {
            QueueNode entry;

            // reuse a pooled node when one is available
            if (this.pool.isEmpty()) {
                entry = new QueueNode();
            } else {
                // Takes the oldest pooled node.
                entry = (QueueNode) this.pool.firstElement();
                this.pool.removeElementAt(0);
            }

            entry.value    = value;
            entry.priority = priority;

            // Inserts before the first entry with a strictly greater priority: with priorities 2,
            // 5, 5, adding 5 lands after both fives and adding 3 lands at index 1. The same value
            // may be added twice and then occupies two entries.
            if (!this.entries.isEmpty()) {
                int size;

                size = this.entries.size();

                for (int i = 0; i < size; i++) {
                    QueueNode test;

                    test = (QueueNode) this.entries.elementAt(i);

                    if (priority < test.priority) {
                        this.entries.insertElementAt(entry, i);

                        return;
                    }
                }

                this.entries.addElement(entry);
            } else {
                this.entries.insertElementAt(entry, 0);
            }
        }
    }

    //-----------------------------------------------------------------------------------------------------------------
    public final boolean contains(Object value)
    //-----------------------------------------------------------------------------------------------------------------
    {
        Enumeration eachEntry = this.entries.elements();

        while (eachEntry.hasMoreElements()) {
            QueueNode entry;

            entry = (QueueNode) eachEntry.nextElement();

            // Compares references, not equals.
            if (entry.value == value) {
                return true;
            }
        }

        return false;
    }

    //-----------------------------------------------------------------------------------------------------------------
    public final Enumeration elements()
    //-----------------------------------------------------------------------------------------------------------------
    {
        // Enumerates the live list from lowest to highest priority.
        return this.entries.elements();
    }

    //-----------------------------------------------------------------------------------------------------------------
    public final boolean remove(Object value)
    //-----------------------------------------------------------------------------------------------------------------
    {
        int size;

        size = this.entries.size();

        for (int i = 0; i < size; i++) {
            QueueNode entry;

            entry = (QueueNode) this.entries.elementAt(i);

            // Only the first matching entry is removed; a value added twice keeps its other entry.
            if (entry.value == value) {
                entry.priority = 0;
                entry.value    = null;

                this.pool.addElement(entry);
                // Removing by node finds this exact node, since QueueNode does not override
                // equals.
                this.entries.removeElement(entry);

                return true;
            }
        }

        return false;
    }

    //-----------------------------------------------------------------------------------------------------------------
    public final long priorityOf(Object value)
    //-----------------------------------------------------------------------------------------------------------------
    {
        int size;

        size = this.entries.size();

        for (int i = 0; i < size; i++) {
            QueueNode entry;

            entry = (QueueNode) this.entries.elementAt(i);

            if (entry.value == value) {
                return entry.priority;
            }
        }

        // -1 marks absence, so a value stored with priority -1 cannot be told apart from a missing
        // one.
        return -1;
    }

    //-----------------------------------------------------------------------------------------------------------------
    public final boolean isEmpty()
    //-----------------------------------------------------------------------------------------------------------------
    {
        return this.entries.isEmpty();
    }

    //-----------------------------------------------------------------------------------------------------------------
    public final Object pop()
    //-----------------------------------------------------------------------------------------------------------------
    {
        Object value;

        if (this.entries.isEmpty()) {
            value = null;
        } else {
            QueueNode entry;

            // The head holds the lowest priority and, among equal priorities, the earliest added.
            entry = (QueueNode) this.entries.firstElement();

            this.entries.removeElementAt(0);

            value          = entry.value;
            entry.priority = 0;
            entry.value    = null;

            this.pool.addElement(entry);
        }

        return value;
    }

    //-----------------------------------------------------------------------------------------------------------------
    public final long peekPriority()
    //-----------------------------------------------------------------------------------------------------------------
    {
        // An empty queue reports 0, the same as a head with priority 0, so check isEmpty first
        // when that matters.
        return this.entries.isEmpty() ? 0 : ((QueueNode) this.entries.firstElement()).priority;
    }
}
