/*
 * Tracks which inventory items a creature has equipped by holding one item id per row of a slot
 * table, where each row gives a slot type and flag bits and -1 marks an empty slot. equip picks
 * the first empty slot that accepts the item and passes it to equipAt, which first unequips the
 * item and the slot's occupant and then stores the id. unequip clears the slot, informs the
 * creature for slots with flag bit 1, fires the item's REMOVE action and notifies observers. After
 * each change, verify checks that every stored id is still in the creature's inventory. Ids are
 * persisted by save and read back by the stream constructor.
 */
package org.zendedor.dweller.action;

import com.zendarix.Observable;
import com.zendarix.logger.LogInstance;
import com.zendarix.logger.Logger;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.NoSuchElementException;

public final class Equipment {
	private static LogInstance log = Logger.createLogger("Equipment");
    
    // {slot type, flags}: flag 1 applies the item to the creature, flag 2 marks a fixed slot
    public static final int[][] SLOTS = {
        {9, 1}, {11, 1},
        {15, 1}, {13, 1},
        {14, 1}, {12, 1},
        {16, 1}, {25, 1},
        {10, 1}, {8, 0},
        {19, 0}, {20, 0},
        {22, 3}, {21, 3},
        {23, 3}, {27, 3}
    };

    /**
     * The eight quick slots have type -1, which equip, equipAt and findSlot accept for any item. Flag
     * 0 means onEquip and onUnequip are never called for them.
     */
    public static final int[][] QUICKSLOTS = {
        {-1, 0}, {-1, 0},
        {-1, 0}, {-1, 0},
        {-1, 0}, {-1, 0},
        {-1, 0}, {-1, 0}
    };

	/**
	 * equipObservable is notified with the item on each equip, removeObservable with no argument
	 * on each unequip, and the public observable on both.
	 */
	private Observable equipObservable;
	private Observable removeObservable;
	public final Observable observable;
    
    /**
     * Counts taken once in the constructor from flag bit 2 and never updated afterwards; with
     * SLOTS they are 12 free and 4 fixed, and with QUICKSLOTS 8 and 0.
     */
    private int freeSlots;
    private int fixedSlots;
    private Creature creature;
    private final int[][] slotTable;
    /**
     * One item id per slot, index-aligned with slotTable, where -1 means empty.
     */
    private int[] itemIds;

    public Equipment(Creature creature, int[][] slotTable) {
        this.equipObservable = new Observable();
        this.removeObservable = new Observable();
        this.observable = new Observable();
    	this.freeSlots = 0;
        this.fixedSlots = 0;
        
        this.creature = creature;
        this.slotTable = slotTable;
        this.itemIds = new int[slotTable.length];
        
        for (int i = 0; i < this.itemIds.length; i++) {
            this.itemIds[i] = -1;
        
            if (isFixed(i)) {
                fixedSlots++;
            } else {
                freeSlots++;
            }
        }
    }
    
    /**
     * Reads one int per slot with no leading count, so the slot table must have as many rows as
     * the one used by save. Ids read here are not checked against the inventory.
     */
    public Equipment(Creature creature, int[][] slotTable, DataInputStream dis) throws IOException {
        this(creature, slotTable);
        
        log.debug("Equipment() loading from stream");
        
        for (int i = 0; i < itemIds.length; i++) {
            itemIds[i] = dis.readInt();
        }
    }
    
    public final void save(DataOutputStream dos) throws IOException {
        for (int i = 0; i < itemIds.length; i++) {
            dos.writeInt(itemIds[i]);
        }
    }
    
    /**
     * Looks only at the static SLOTS table, not this instance's table, so an item whose slot type
     * is -1, or appears only in another table, fails this test.
     */
    public static boolean isEquippable(Item item) {
    	boolean result = false;
    	
        for (int i = 0; i < SLOTS.length; i++) {
            if (SLOTS[i][0] == item.getSlot()) {
                result = true;
                break;
            }
        }
        
        return result;
    }

    /**
     * Uses the first SLOTS row of the item's type and tests flag bit 1; an unknown type gives
     * false.
     */
    public static boolean isFlagged(Item item) {
    	boolean result = false;
    	
        for (int i = 0; i < SLOTS.length; i++) {
            if (SLOTS[i][0] == item.getSlot()) {
                if ((SLOTS[i][1] & 0x01) != 0) {
                    result = true;
                }
                
                break;
            }
        }
        
        return result;
    }
    
    /**
     * Returns the index of the first slot that accepts the item's type, or any type (-1), and
     * holds this item's id; otherwise -1.
     */
    public final int findSlot(Item item) {
    	int result = -1;
    	int slotType = item.getSlot();
    	int itemId = item.getId();
    	
        for (int i = 0; i < itemIds.length; i++) {
            if ((slotType == this.slotTable[i][0] || this.slotTable[i][0] == -1) && itemIds[i] == itemId) {
                result = i;
                break;
            }
        }
        
        return result;
    }
    
    public final Enumeration elements() {
        return new SlotEnumeration(this);
    }
    
    /**
     * Stops at the first slot whose id is not in the creature's inventory, empties that slot and
     * throws, so later slots go unchecked. logMsg names the caller in the exception message.
     */
    public final void verify(String logMsg) {
        for (int i = 0; i < itemIds.length; i++) {
            if (itemIds[i] != -1) {
                int id = itemIds[i];
                
                if (creature.getInventory().findItemById(id) == null) {
                    itemIds[i] = -1;
                    throw new RuntimeException(logMsg + " There's supposed to be an item here! Id = " + id + " index = " + i);
                }
            }
        }
    }
    
    /**
     * Only the first slot of the given type decides the result. With SLOTS, type 8 looks at index
     * 9 alone, and a type with no slot gives false.
     */
    public final boolean hasSlotType(int type) {
    	boolean result = false;
    	
        for (int i = 0; i < itemIds.length; i++) {
            if (this.slotTable[i][0] == type) {
                if (itemIds[i] != -1) {
                    result = true;
                }
                
                break;
            }
        }
        
        return result;
    }

    /**
     * Precondition: slot must be a valid index, or the table lookup throws. Returns false without
     * any change when the slot's type neither matches the item's type nor is -1.
     */
    public final boolean equipAt(Item item, int slot) {
    	boolean result = false;
    	
        if (item.getSlot() == slotTable[slot][0] || slotTable[slot][0] == -1) {
            // Unequip the item from wherever it is and the item currently in the slot
            unequip(item);
            unequip(getEquipped(slot));
            // Because the item is removed first, an item already in another slot moves here
            // instead of appearing twice. Each unequip fires its REMOVE action and notifications
            // before the new id is stored.
            itemIds[slot] = item.getId();

            // Only slots with bit 1 apply the item to the creature.
            if ((slotTable[slot][1] & 1) != 0) {
                creature.onEquip(item);
            }
            
            // Throws if any stored id, this one included, is missing from the inventory; the slot
            // that failed is emptied and no notification is sent.
            verify("equip() " + item.getName());
            equipObservable.notifyObservers(item);
            observable.notifyObservers();
            result = true;
        }
        
        return result;
    }

    /**
     * This is the count from construction, not the number of currently empty slots; hasEmptySlot
     * answers that.
     */
    public final int getFreeSlots() {
        return freeSlots;
    }
    
    /**
     * Out-of-range indexes give -1, the same type the quick slots use, so a caller cannot tell the
     * two cases apart.
     */
    public final int getSlotType(int slot) {
        return (slot >= 0 && slot < itemIds.length) ? slotTable[slot][0] : -1;
    }
    
    /**
     * Scans in table order for the first empty slot whose type matches or is -1. equipAt accepts a
     * slot by the same test, so finding one means success. Filled slots are never replaced here.
     */
    public final boolean equip(Item item) {
    	boolean result = false;

        log.debug("equip() " + item);
        
    	int slotType = item.getSlot();
    	
        for (int i = 0; i < this.itemIds.length; i++) {
            if ((slotType == slotTable[i][0] || slotTable[i][0] == -1) && itemIds[i] == -1) {
                equipAt(item, i);
                
                result = true;
                break;
            }
        }
        
        return result;
    }

    public final Item getEquipped(int i) {
        return ((i >= 0) && (i < itemIds.length)) ? creature.getInventory().findItemById(itemIds[i]) : null;
    }
    
    public final boolean hasEmptySlot() {
    	boolean result = false;

        log.debug("hasEmptySlot() " + itemIds);
        for (int i = 0; i < itemIds.length; i++) {
            if (itemIds[i] == -1) {
                result = true;
                break;
            }
        }

        return result;
    }
    
    /**
     * Only the first slot holding the item is cleared. The id is cleared before verify runs, so
     * the removed item cannot fail the check; the REMOVE action then runs against the world map
     * with the creature.
     */
    public final boolean unequip(Item item) {
        if (item == null) {
            return false;
        }

        boolean result = false;
        
        log.debug("remove() " + item);
        
        for (int i = 0; i < itemIds.length; i++) {
            if (itemIds[i] == item.getId()) {
                log.debug("remove() found it");
                itemIds[i] = -1;

                if ((slotTable[i][1] & 1) != 0) {
                    creature.onUnequip(item);
                }

                verify("remove() " + item.getName());
                
                item.activate(Action.REMOVE, GameHandler.getInstance().getWorldMap(), null, creature, 1, false, false);
                removeObservable.notifyObservers();
                observable.notifyObservers();
                result = true;
                break;
            }
        }
        
        return result;
    }
    
    public final int size() {
        return itemIds.length;
    }

    /**
     * Looks only at the first slot of the type and returns whatever findItemById gives for its id,
     * even when that slot is empty; returns null if no slot has the type.
     */
    public final Item getBySlotType(int slotType) {
        Item item = null;
        
        for (int i = 0; i < itemIds.length; i++) {
            if (slotTable[i][0] == slotType) {
                item = creature.getInventory().findItemById(itemIds[i]);
                break;
            }
        }
        
        return item;
    }

    public final boolean isEquipped(Item item) {
    	boolean result = false;
    	
        for (int i = 0; i < itemIds.length; i++) {
            if (itemIds[i] == item.getId()) {
                result = true;
                break;
            }
        }
        
        return result;
    }

    /**
     * Tests flag bit 2; the SLOTS rows with flag 3 are fixed and also have bit 1 set.
     */
    public final boolean isFixed(int slot) {
        return ((slotTable[slot][1] & 2) != 0);
    }

    /**
     * Unlike hasSlotType and getBySlotType, this empties every slot of the type, not just the
     * first.
     */
    public final void unequipSlotType(int slotType) {
        for (int i = 0; i < slotTable.length; i++) {
            if (slotTable[i][0] == slotType) {
                unequip(creature.getInventory().findItemById(itemIds[i]));
            }
        }
    }

    /**
     * Calls hasFlag on each equipped item, so it relies on every stored id being in the inventory,
     * the rule verify enforces after each change.
     */
    public final boolean hasEffect(int effectId) {
    	boolean result = false;
    	
        for (int i = 0; i < itemIds.length; i++) {
            if ((itemIds[i] != -1) && creature.getInventory().findItemById(itemIds[i]).hasFlag(effectId)) {
                result = true;
                break;
            }
        }
        
        return result;
    }
    
    @Override
    public final String toString() {
    	// Writes each id followed by a comma, for example "-1,-1," for two empty slots.
    	String result = "";
    	
        for (int i = 0; i < itemIds.length; i++) {
            result = result + itemIds[i] + ",";
        }
        
        return result;
    }
    
    /**
     * Walks the live itemIds array, so changes made during iteration are seen; index is the
     * position the next scan starts from.
     */
    public final class SlotEnumeration implements Enumeration {
        private int index = 0;
        private Equipment equipment;
        private Inventory inventory;

        public SlotEnumeration(Equipment equipment) {
            this.equipment = equipment;
            this.inventory = equipment.creature.getInventory();
        }

        @Override
        public final boolean hasMoreElements() {
        	boolean result = false;
        	
            for (int i = this.index; i < equipment.itemIds.length; i++) {
                if (equipment.itemIds[i] != -1) {
                    result = true;
                    break;
                }
            }
            
            return result;
        }

        @Override
        public final Object nextElement() {
        	int e = -1;
        	
            for (int i = this.index; i < equipment.itemIds.length; i++) {
                if (equipment.itemIds[i] != -1) {
                    e = i;
                    index = e + 1;
                    break;
                }
            }

            if (e != -1) {
                return inventory.findItemById(equipment.itemIds[e]);
            } else {
                throw new NoSuchElementException();
            }
        }
    }
}
