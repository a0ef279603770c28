/*
 * Holds one value and its priority for PriorityQueue, which blanks both fields and pools the node
 * for reuse.
 */
package org.zendedor.dweller.queue;

import com.zendarix.logger.Logger;

public final class QueueNode
{
    public long   priority;
    public Object value;

    public QueueNode()
    {
        this.priority = 0;
        this.value    = null;
    }

    @Override
    public final String toString()
    {
        return this.priority + ":" + this.value;
    }

    static {
        Logger.createLogger("QueueNode");
    }
}
