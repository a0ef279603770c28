package org.zendedor.dweller.action;

import com.zendarix.logger.LogInstance;
import com.zendarix.logger.Logger;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.zendedor.dweller.data.EntityData;
import org.zendedor.dweller.data.EntityDataHandler;

/**
 * Records which creature types the player has met and how many of each it has killed. Types are
 * kept by template id, in the order they were met.
 */
public final class KillLog
{
	private static LogInstance log = Logger.createLogger("KillLog");

	/** Template ids of the types met, in the order met */
	private Vector met = new Vector();

	/** Kills per template id (Integer) */
	private Hashtable kills = new Hashtable();

	/**
	 * Constructor for an empty log.
	 */
	public KillLog()
	{}

	/**
	 * Loading constructor. Reads what {@link #save(DataOutputStream)} wrote.
	 * 
	 * @param stream Input stream
	 * @throws IOException Stream closed
	 */
	public KillLog(
		DataInputStream stream)
		throws IOException
	{
		log.debug("KillLog() loading from stream");
		int count = stream.readInt();
		for (int i = 0; i < count; i++)
		{
			String id = stream.readUTF();
			met.addElement(id);
			int n = stream.readInt();
			if (n > 0)
				kills.put(id, Integer.valueOf(n));
		}
	}

	/**
	 * Write the log: int count, then per type met its template id and its kill count.
	 * 
	 * @param stream Output stream
	 * @throws IOException Output stream closed
	 */
	public void save(
		DataOutputStream stream)
		throws IOException
	{
		stream.writeInt(met.size());
		for (Enumeration e = met.elements(); e.hasMoreElements();)
		{
			String id = (String) e.nextElement();
			stream.writeUTF(id);
			stream.writeInt(getKills(id));
		}
	}

	/**
	 * Mark the type of a creature as met.
	 * 
	 * @param c Creature
	 */
	public void add(
		Creature c)
	{
		if (isNew(c))
			met.addElement(c.getData().id);
	}

	/**
	 * @param c Creature
	 * @return True if its type has not been met yet
	 */
	public boolean isNew(
		Creature c)
	{
		return !met.contains(c.getData().id);
	}

	/**
	 * Count one kill of the type of a creature.
	 * 
	 * @param c Creature killed
	 * @return Kills of that type so far, 1 for the first
	 */
	public int addKill(
		Creature c)
	{
		add(c);
		String id = c.getData().id;
		int n = getKills(id) + 1;
		kills.put(id, Integer.valueOf(n));
		return n;
	}

	/**
	 * @return Number of types killed at least once
	 */
	public int getCount()
	{
		return kills.size();
	}

	/**
	 * Append one line per type killed: its name and the number of kills.
	 * 
	 * @param sb Buffer
	 */
	public void appendTo(
		StringBuffer sb)
	{
		for (Enumeration e = met.elements(); e.hasMoreElements();)
		{
			String id = (String) e.nextElement();
			int n = getKills(id);
			if (n > 0)
			{
				EntityData data = EntityDataHandler.findEntity(id);
				sb.append(data != null ? data.getNamePart(n == 1 ? 0 : 1) : id).append(": ").append(n).append("\n");
			}
		}
	}

	private int getKills(
		String id)
	{
		Integer n = (Integer) kills.get(id);
		return (n == null ? 0 : n.intValue());
	}
}
