/*
 * Holds the loaded cell types in static tables and looks them up by id, by map character or by
 * stored index. load fills the cell table first and then a code table that pairs each map
 * character byte with a cell. The code table is resolved by id, so that order is required. save
 * and readCellArray write and read a list of cell ids, and applyCellTypes uses such a list to
 * renumber a level's cells against the current table.
 */
package org.zendedor.dweller.data;

import com.zendarix.logger.LogInstance;
import com.zendarix.logger.Logger;

import org.zendedor.dweller.action.Level;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class CellDataHandler {
    
    /**
     * A cell's position here equals its CellData.index, and levels store these positions.
     */
    public static CellData[] cells;
    /**
     * Parallel to cellCodes: cellsByCode[i] is the cell for the code byte cellCodes[i].
     */
    private static CellData[] cellsByCode;
    private static LogInstance log = Logger.createLogger("CellDataHandler");
    private static byte[] cellCodes;
    
    /**
     * Matches by object identity and returns 0 when the cell is not in the table, the same as a
     * real match at position 0.
     */
    private static byte indexOf(CellData data) {
        byte index = 0;
        for (byte i = 0; i < cells.length; i++) {
            if (cells[i] == data) {
                index = i;
                break;
            }
        }
        return index;
    }
    
    public final static CellData getCellByCode(char ascii) {
        CellData matching = null;
        // The byte code is widened and compared with the char, so negative code bytes never match.
        // The first match wins, and no match returns null.
        for (int i = 0; i < cellCodes.length; i++) {
            if (cellCodes[i] == ascii) {
                matching = cellsByCode[i];
                break;
            }
        }
        return matching;
    }

    // remaps the level's cell type indices from neuTypes to the current cell table
    public static void applyCellTypes(Level level, CellData[] neuTypes) {
        // Walks a fixed 35 by 35 grid of the level, rewriting terrain and feature in each square.
        for (int x = 0; x < 35; x++) {
            for (int y = 0; y < 35; y++) {
                byte t0 = level.getTerrain(x, y);
                // Negative values are kept as they are. Otherwise, for example, if t0 is 3 and
                // neuTypes[3] is the same object as cells[7], t0 becomes 7.
                t0 = t0 >= 0 ? indexOf(neuTypes[t0]) : t0;
                byte t1 = level.getFeature(x, y);
                t1 = t1 >= 0 ? indexOf(neuTypes[t1]) : t1;
                level.setCells(x, y, t0, t1);
            }
        }
    }
    
    public static CellData getCell(String id) {
        CellData cellData = null;
        // Only the query is upper-cased, so stored ids must already be upper case to be found.
        String toFind = id.toUpperCase();
        for (byte i = 0; i < cells.length; i++) {
            if (cells[i].id.equals(toFind)) {
                cellData = cells[i];
                break;
            }
        }
        return cellData;
    }
    
    public final static void save(DataOutputStream dos) throws IOException {
        dos.writeInt(cells.length);
        for (int i = 0; i < cells.length; i++) {
            // Only ids are written, so readCellArray can match cells by id even if the table order
            // has changed.
            dos.writeUTF(cells[i].id);
        }
    }
    
    public final static CellData[] readCellArray(DataInputStream dis) throws IOException {
        int count = dis.readInt();
        CellData[] matching = new CellData[count];
        for (int i = 0; i < matching.length; i++) {
            // Ids that are no longer in the table become null entries.
            matching[i] = getCell(dis.readUTF());
        }
        return matching;
    }
    
    public final static void load(DataInputStream dis) throws IOException {
        int size = dis.readInt();
        cells = new CellData[size];
        // Each cell receives its table position as its byte index.
        for (byte i = 0; i < size; i++) {
            cells[i] = new CellData(dis, i);
        }
        size = dis.readInt();
        cellCodes = new byte[size];
        cellsByCode = new CellData[size];
        for (int i = 0; i < cellCodes.length; i++) {
            byte code = dis.readByte();
            String id = dis.readUTF();
            log.debug(new StringBuffer("initialize() ").append(code).append(" = ").append(id).toString());
            cellCodes[i] = code;
            // getCell needs the cells array filled above, so the cell section must come before the
            // code section.
            cellsByCode[i] = getCell(id);
        }
    }
}
