package org.zendedor.dweller.shape;

import com.zendarix.BitField;
import com.zendarix.logger.Logger;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import org.zendedor.dweller.action.Entity;
import org.zendedor.dweller.action.Level;

/**
    An area of effect: lists the creatures under it and reports every
    visited cell to a visitor.
*/

public abstract class Area {
    /**
     * Every collectCells call clears and reuses this Vector. The returned enumeration reads it
     * directly, so consume it before the next call on the same area.
     */
    protected Vector cells;
    private final String name;
    private BitField flags;

    public static interface CellVisitor {
	public abstract void visit(Level lvl, int x, int y);
    }
    
    static
    {
	Logger.createLogger("Area");
    }
    
    /**
       @param name of the area type
       @param flags
    */

    public Area(String name, BitField flags)
    {
	cells = new Vector();
	this.name = name;
	this.flags = new BitField(flags);
    }

    /**
       Create with the flags read from a stream.
    */

    public Area(String name, DataInputStream input) throws IOException
    {
	cells = new Vector();
	this.name = name;
	this.flags = new BitField(input);
    }

    /**
     * Stream layout is the area name, then the flags, then whatever fields the subclass reads. An
     * unknown name falls back to SingleTarget.
     */
    public final static Area read(DataInputStream input) throws IOException
    {
	String name = input.readUTF();

	return (name.equals("NONE") ? new NoneTarget(input) :
		name.equals("SINGLE") ? new SingleTarget(input) :
		name.equals("SELF") ? new SelfTarget(input) :
		name.equals("CONE") ? new Cone(input) :
		name.equals("LINE") ? new Line(input) :
		name.equals("CHAIN") ? new Chain(input) :
		name.equals("CIRCLE") ? new Circle(input) :
		name.equals("VISIBLE") ? new VisibleTarget(input) : new SingleTarget(input));
    }

    /**
       The range argument is not used; every sized area starts with size 1.
    */

    public final static Area create(String name, byte range, BitField flags)
    {
	// Unlike read(), an unknown name gives null here.
	return (name.equals("NONE") ? new NoneTarget() :
		name.equals("SELF") ? new SelfTarget((byte) 1, flags) :
		name.equals("SINGLE") ? new SingleTarget(flags) :
		name.equals("CONE") ? new Cone((byte) 1, flags) :
		name.equals("LINE") ? new Line((byte) 1, flags) :
		name.equals("CHAIN") ? new Chain((byte) 1, flags) :
		name.equals("CIRCLE") ? new Circle(1, flags) :
		name.equals("VISIBLE") ? new VisibleTarget(flags) : null);
    }
    
    /**
       List all the creatures under the area, passing every visited cell
       to the visitor.
    */
    
    public abstract Enumeration collectCells(Level level, Entity source, Entity target, CellVisitor visitor);

    /**
     * Takes raw coordinates. The Entity overloads in the subclasses shown forward to this one.
     */
    public abstract Enumeration collectCells(Level level, int sourceX, int sourceY, int targetX, int targetY, CellVisitor visitor);

    /**
		  Does this Area require a target to be specified, or does
		  it use the origin of the source?
    */

    public abstract boolean isDirected();

    /**
       Does this Area reach beyond its origin?
    */

    public abstract boolean isRanged();

    /**
       Minimum range of the area, -1 where it has none.
    */

    public abstract int minRange();

    /**
       Range or size of the area.
    */

    public abstract int range();

    /**
       Is the area centred on the target instead of the source?
    */

    public final boolean isTargetOrigin()
    {
	// Bit 0 of the flags.
	return (flags.isSet(0));
    }
    
    /**
       Is the creature at the area's origin left out of the list
       returned by <code>collectCells()</code>?
    */

    public final boolean excludesOrigin()
    {
	// Bit 1 of the flags.
	return (flags.isSet(1));
    }

    /**
       The name of the area, as used by read() and create().
    */

    public final String getName()
    {
	return (name);
    }

    @Override
    public String toString()
    {
	return (name);
    }
}
