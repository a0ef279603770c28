package org.zendedor.dweller.action;

import com.zendarix.logger.LogInstance;
import com.zendarix.logger.Logger;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import org.zendedor.dweller.data.EntityData;
import org.zendedor.dweller.shape.Effect;

/**
 * These are the actions that the creature can take on its inventory of items.
 * @see Creature
 */
public final class Inventory {
    private static LogInstance log = Logger.createLogger("Inventory");

    /**
     * All the items in the inventory.
     */
    private Vector items = new Vector();

    private Creature owner;

    public Inventory(Creature owner) {
    	this.owner = owner;
    }

    /**
     * Loads the inventory from a stream.
     * @param in the stream to read the items from
     */
    public Inventory(Creature owner, DataInputStream in) throws IOException {
    	log.debug("Inventory() loading from stream");
    	this.owner = owner;
		// The count is an int, followed by that many items in the order save() wrote them.
		int count = in.readInt();
		for (int i=0; i < count; i++) {
			// Inserting at size() appends, so the saved order is kept.
			items.insertElementAt(new Item(in),items.size());
		}
    }

    /**
     * Messages about inventory changes go to the debug log.
     */
    private final void logMessage(String msg) {
		log.debug(msg);
    }

    /**
     * Adds the result value of every effect for this action on every carried item; mod is passed
     * through to each effect unchanged.
     */
    public final int sumEffects(Action action,Level level,int mod) {
    	int total = 0;
    	Enumeration items = elements();
    	while (items.hasMoreElements()) {
    		Item item = (Item)items.nextElement();
    		Enumeration effects = item.getEffects(action);
    		while (effects.hasMoreElements()) {
    			Effect effect = (Effect)effects.nextElement();
    			total += effect.apply(level, owner, item, mod, true).value;
    		}
    	}
    	return total;
    }

    public final int getCountOfType(EntityData type) {
        Item found = findByType(type);
        // Counts only the lowest-level stack of that type, not the sum over all stacks.
        return (found == null) ? 0 : found.getQuantity();
    }

    public final Item getItem(int i) {
        return (Item)items.elementAt(i);
    }

    /**
     * Returns null and notifies nobody when the inventory is empty.
     */
    public final Item removeFirst() {
        Item removed = null;
        if (!items.isEmpty()) {
        	// remove first!
            removed = (Item)items.elementAt(0);
            items.removeElementAt(0);
            owner.onItemRemoved(removed);
            logMessage("removeFirstItem() removed = " + removed.getName());
        }
    	return removed;
    }

    /**
     * Splits the given amount off an item of the inventory and removes it.
     * @param add the item to take the amount from
     * @param count the amount to remove
     * @return the removed item, or the given item if it is not in the inventory
     */
    public final Item removeAmount(Item add,int count) {
        // If add is not in the inventory, it is returned unchanged and no removal callback fires.
        Item removed = add;
       if (items.contains(add)) {
    	   log.debug("remove() " + add + " " + count);
    	   removed = add.split(count);
    	   // Vector.removeElement only changes the list if the split result is an element of it.
    	   items.removeElement(removed);
    	   log.debug("remove() removed item = " + removed);
           owner.onItemRemoved(removed);
           logMessage("remove() removed = " + removed.getName() + " original = " + add);
       }
       return removed;
    }

    /**
     * Serializes the inventory to a datastream.
     * @param out the datastream to write to
     * @throws IOException if there is a problem writing to the stream.
     */
    public final void save(DataOutputStream out) throws IOException {
		// The count goes first because the loading constructor reads it before the items.
		out.writeInt(items.size());
		Enumeration items = elements();
		while (items.hasMoreElements()) {
			((Entity)items.nextElement()).save(out);
		}
	}

    /**
     * Does nothing, and fires no callback, if the item is absent.
     */
    public final void removeItem(Item add){
        if (items.contains(add)){
            items.removeElement(add);
            owner.onItemRemoved(add);
            logMessage("remove() removed = " + add.getName());
        }
    }

    public final boolean contains(Entity e) {
        return items.contains(e);
    }

    public final Item findItemById(int id) {
    	Item found = null;
    	Enumeration items = elements();
    	while (items.hasMoreElements()) {
    		Item item = (Item)items.nextElement();
    		if (item.getId() == id) {
    			found = item;
    			break;
    		}
    	}
    	return found;
    }

    /**
     * Returns null for null input. An item already present is returned without re-adding. An
     * identical match absorbs the count and is returned in place of add.
     */
    public final Item addItem(Item add) {
    	Item added = add;
        if (add == null) {
            added = null;
        } else if (!items.contains(add)) {
            Item match = findIdentical(add);
            if (match != null) {
                match.addQuantity(add.getQuantity());
                added = match;
                logMessage("add() identical");
            } else {
                int where = 0;
                int len = items.size();
                if (len > 0) {
                    int sort = add.getSortOrder();
                    // Inserts after every item with an equal or lower sort order, so equal orders
                    // keep insertion order. With orders [1,3,3,5], a new 3 goes to index 3.
                    while(where < len) {
                        Item i = (Item)items.elementAt(where);
                        int currentSort = i.getSortOrder();
                        if (sort < currentSort) {
                            break;
                        }
                        where++;
                    }
                }
                items.insertElementAt(add,where);
                logMessage("add()");
            }
        }
        return added;
    }

    /**
     * Splits one off a stack of two or more and appends it at the end, not at its sort position.
     * Returns null otherwise.
     */
    public final Item splitOne(Item add, int count) {
        Item split = null;
        if (items.contains(add)) {
			int original = add.getQuantity();
			if (original > 0 && original != 1) {
				split = add.split(1);
				items.addElement(split);
            }
        }
        return split;
    }

    public final Item findByType(EntityData type) {
        Item lowest = null;
        Enumeration items = elements();
        while (items.hasMoreElements()) {
            Item item = (Item)items.nextElement();
            // Types are compared by identity. On equal levels, the earlier item wins.
            if (item.getData() == type && (lowest == null || item.getExperienceLevel() < lowest.getExperienceLevel())) {
                lowest = item;
            }
        }
        return lowest;
    }

    public final boolean isEmpty() {
        return items.isEmpty();
    }

    public final int getTotalWeight() {
        int weight = 0;
        Enumeration items = elements();
        while (items.hasMoreElements()) {
            Item item = (Item)items.nextElement();
            weight = weight + item.getWeight();
        }
        return weight;
    }

    /**
     * Only searches when the item is stackable. For any other item it returns null, so addItem
     * inserts it as a separate entry.
     */
    public final Item findIdentical(Item item) {
    	if (item.isStackable()) {
    		Enumeration items = elements();
    		while (items.hasMoreElements()) {
    			Item other = (Item)items.nextElement();
    			if (other.isSameAs(item))
    				return other;
    		}
    	}
    	return null;
    }

    public final Item findPriorityItem() {
        Item item = null;
        Enumeration items = elements();
        while (items.hasMoreElements()) {
            Item g = (Item)items.nextElement();
            // The first match in list order wins.
            if (g.getSortOrder() == 17) {
                item = g;
                break;
            }
        }
        return item;
    }

    public final boolean canCarry(Item item){
    	// A merchant owner or zero weight skips the weight check entirely.
    	if (owner.isMerchant() || item.getWeight() == 0) {
    		return true;
    	} else {
            // The total must stay strictly below capacity: capacity 100, carrying 90, item 10
            // gives 100, which is refused.
            return (item.getWeight() + getTotalWeight()) < owner.getCarryCapacity();
        }
    }

    public final Creature getOwner() {
    	return owner;
    }

    public final int size(){
        return items.size();
    }

    public final Enumeration elements() {
        return items.elements();
    }

}
