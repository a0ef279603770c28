package org.zendedor.dweller.shape;

import com.zendarix.logger.LogInstance;
import com.zendarix.logger.Logger;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.zendedor.dweller.action.Action;
import org.zendedor.dweller.action.Creature;
import org.zendedor.dweller.data.EffectDataHandler;

/**
    Effects bound to actions.
*/

public final class EffectTable {
    private static LogInstance log = Logger.createLogger("ActionEffects");
    /**
     * Maps each Action to a Vector of its Effects. A key is added on the first addEffect and kept
     * even after removeEffect empties its list, so size() and keys() still include that action.
     */
    private Hashtable effects;
    
    public EffectTable()
    {
	effects = new Hashtable();
    }

    /**
       Load in effects from a stream.
       The format:

       <actionCount:byte> {<action:utf> <effectCount:byte> {<effect:utf>}*}*
    */

    public EffectTable(DataInputStream input) throws IOException
    {
	this();
	// Counts are signed bytes: a count byte above 127 reads as negative, and its loop body never
	// runs.
	int nActions = input.readByte();
	while (nActions-- > 0) {
	    Action action = Action.fromLabel(input.readUTF());
	    int effectCount = input.readByte();
	    log.debug("effectCount = " + effectCount);
	    while (effectCount-- > 0) {
		// addEffect ignores a null effect, so a null lookup result is dropped here.
		Effect effect = EffectDataHandler.getByName(input.readUTF());
		log.debug("\taction = " + action + " effect = " + effect);
		addEffect(action, effect);
	    }
	}
    }

    /**
       Count the number of effects bound to an action.
    */

    public final int countEffects(Action action)
    {
	Vector	list = (Vector)effects.get(action);
	return (list == null ? 0 : list.size());
    }

    /**
       Get the minimum cost of the action's effects for
       <code>performer</code>; Integer.MAX_VALUE when it has none.
    */
    
    public final int minEffectCost(Action action, Creature performer)
    {
	Enumeration     e = effectsOf(action);
	int             minCost = Integer.MAX_VALUE;
	
	while (e.hasMoreElements()) {
		Effect e1 = (Effect)e.nextElement();
		minCost = Math.min(minCost, e1.getCostFor(performer));
	}

	return (minCost);
    }

    /**
       list of actions.
    */

    public final Enumeration actions()
    {
	return effects.keys();
    }

    /**
       Get an effect by index.
    */
    
    public final Effect effectAt(Action action, int index)
    {
	Vector   list = (Vector)effects.get(action);
	// An unknown action gives null. An index outside the list makes elementAt throw
	// ArrayIndexOutOfBoundsException.
	return (list == null ? null : (Effect)list.elementAt(index));
    }

    /**
       Save this table to a stream, in the format read by the
       stream constructor.
    */
    
    public final void write(DataOutputStream output) throws IOException
    {
	/*
	  Format:   <byte actionCount>
	  repeated actionCount times:
	  <mandatory UTF8 lstring>actionName
	  <mandatory byte effectCount>
	  repeated effectCount times:
	    <mandatory UTF8 lstring>effectName
	*/

	Enumeration e = effects.keys();
	
	// writeByte keeps only the low 8 bits of the size. Actions are written in Hashtable key order,
	// which need not match the order they were read or added in. An emptied list is written with a
	// count of 0.
	output.writeByte(effects.size());

	while (e.hasMoreElements()) {
		Action action = (Action)e.nextElement();
		
		output.writeUTF(action.getLabel());
		Enumeration effectList = effectsOf(action);

		// repeat effectList.size() times: <mandatory UTF effectName>
	
		output.writeByte(countEffects(action));
	
		// The count and the names come from the same Vector, so the number of names written
		// matches the count byte before them.
		while (effectList.hasMoreElements()) {		
			Effect effect = (Effect)effectList.nextElement();
			output.writeUTF(effect.getName());
		}
	}
    }

    public final void removeEffect(Action action, Effect effect)
    {
	Vector   list = (Vector)effects.get(action);
	if (list != null) {
	    // removeElement drops only the first equal element, so duplicates stay. The list stays in
	    // the table even when it becomes empty.
	    list.removeElement(effect);
	}
    }

    /**
       Determine if two effect tables contain the same actions, each with
       an effect list of the same size whose effects all appear in the
       other table's list.
    */
    
    public final boolean sameEffects(EffectTable other)
    {
	// Effects are matched with contains(), so by equals(), and only from this table's side. With
	// duplicates, lists [a, a] and [a, b] compare as the same.
	if (effects.size() != other.effects.size()) {
	    return (false);
	}

	Enumeration     e = effects.keys();
	
	while (e.hasMoreElements()) {
		Action action = (Action)e.nextElement();
		
		// An emptied list counts as having no effects, so the tables differ even when both hold
		// that action with an empty list.
		if (other.hasEffects(action)) {
			Vector   list = (Vector)effects.get(action);
			Vector   list1 = (Vector)other.effects.get(action);
			
			if (list.size() != list1.size())
				return (false);
	    
			Enumeration     e1 = list.elements();
			while (e1.hasMoreElements()) {
				Effect effect = (Effect)e1.nextElement();
				if (!list1.contains(effect))
					return (false);
			}
		}
		else {
			return (false);
		}
	}
	return (true);
    }

    /**
       Determine if an action has this very effect instance.
    */
    
    public final boolean hasEffect(Effect effect, Action action)
    {
	Enumeration	effectList = effectsOf(action);
	while (effectList.hasMoreElements()) {
		// Compares by identity, while removeEffect and sameEffects match by equals().
		if ((Effect)effectList.nextElement() == effect)
			return (true);
	}
	return (false);
    }
    
    /**
       Get the maximum cost of the action's effects for
       <code>performer</code>; Integer.MIN_VALUE when it has none.
    */
    
    public final int maxEffectCost(Action action, Creature performer)
    {
	Enumeration     e = effectsOf(action);
	int             maxCost = Integer.MIN_VALUE;
	
	while (e.hasMoreElements()) {
		Effect e1 = (Effect)e.nextElement();
		maxCost = Math.max(maxCost, e1.getCostFor(performer));
	}

	return (maxCost);
    }

    /**
       Get an enumeration of the effects bound to an action.
       The enumeration will never be null.
    */

    public final Enumeration effectsOf(Action action)
    {
	Vector list = (Vector)effects.get(action);
	
	// An unknown action gets a fresh empty enumeration, so callers need no null check.
	return (list == null ? new Vector().elements() : list.elements());
    }

    /**
       Get a copy of this table.
    */
    
    public final EffectTable copy()
    {
	// The copy gets new Vectors but shares the Effect objects. Actions with empty lists are not
	// carried over, because addEffect only creates a key when it is given an effect.
	EffectTable   copy = new EffectTable();
	Enumeration e = effects.keys();
	
	while (e.hasMoreElements()) {
		Action action = (Action)e.nextElement();
		Enumeration list = effectsOf(action);
		while (list.hasMoreElements()) {
			copy.addEffect(action, (Effect)list.nextElement());
		}
	}
	return (copy);
    }

    /**
       Add an effect to an action.
    */
    
    public final void addEffect(Action action, Effect effect)
    {
	if (effect != null) {
	    Vector   list = (Vector)effects.get(action);
	    if (list == null) {
		list = new Vector();
		effects.put(action, list);
	    }
	    // There is no duplicate check. Adding the same effect twice lists it twice, and it counts
	    // twice in every cost.
	    list.addElement(effect);
	}
    }

    /**
       Get the total cost of all effects in this table.
    */
    
    public final int totalCost()
    {
	Enumeration e = effects.keys();
	int cost = 0;

	while (e.hasMoreElements()) {
		Action action = (Action)e.nextElement();
		Enumeration list = effectsOf(action);
		while (list.hasMoreElements()) {
			Effect effect = (Effect)list.nextElement();
			// Uses getCost(), not the performer-specific getCostFor() used by minEffectCost and
			// maxEffectCost.
			cost += effect.getCost();
		}
	}
	
	return (cost);
    }

    /**
       Does <strong>at least one</strong> effect exist for this action?
    */

    public final boolean hasEffects(Action action)
    {
	return (countEffects(action) > 0);
    }

    /**
       Check if any effect for this action is a removal effect.
    */

    public final boolean hasRemovalEffect(Action action)
    {
	Enumeration list = effectsOf(action);
	while (list.hasMoreElements()) {
		if (((Effect)list.nextElement()).isRemoval())
			return (true);
	}
	return (false);
    }

    /**
       Check if any effect for this action is a storage effect.
    */

    public final boolean hasStorageEffect(Action action)
    {
	Enumeration list = effectsOf(action);
	while (list.hasMoreElements()) {
		if (((Effect)list.nextElement()).isStorage())
			return (true);
	}
	return (false);
    }

    /**
       Check if any effect for this action is a quaff effect.
    */

    public final boolean hasQuaffEffect(Action action)
    {
	Enumeration list = effectsOf(action);
	while (list.hasMoreElements()) {
		if (((Effect)list.nextElement()).isQuaff())
			return (true);
	}
	return (false);
    }
    
    /**
       Check if any effect for this action is a wielding effect.
    */

    public final boolean hasWieldingEffect(Action action)
    {
	Enumeration list = effectsOf(action);
	while (list.hasMoreElements()) {
		if (((Effect)list.nextElement()).isWielding())
			return (true);
	}
	return (false);
    }

    /**
       Check if any effect for this action is a wearing effect.
    */

    public final boolean hasWearingEffect(Action action)
    {
	Enumeration list = effectsOf(action);
	while (list.hasMoreElements()) {
		if (((Effect)list.nextElement()).isWearing())
			return (true);
	}
	return (false);
    }

    /**
       Get the total cost of the effects bound to a single action.
    */
    
    public final int totalCostOf(Action action)
    {
	Enumeration list = effectsOf(action);
	int cost = 0;
		
	while (list.hasMoreElements()) {
		Effect effect = (Effect)list.nextElement();
		cost += effect.getCost();
	}
	return (cost);
    }

    @Override
    public final String toString()
    {
	String out = "";
	Enumeration e = effects.keys();
	
	while (e.hasMoreElements()) {
		Action action = (Action)e.nextElement();
		Enumeration list = effectsOf(action);
		while (list.hasMoreElements()) {
			Effect effect = (Effect)list.nextElement();
			out += action.getLabel() + ": " + effect.getName() + "\n";
		}
	}
	
	return (out);
    }
}
