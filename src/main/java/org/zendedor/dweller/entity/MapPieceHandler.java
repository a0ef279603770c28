/*
 * Loads map pieces from binary piece files and keeps one loaded set per file name in a static
 * table. initialize walks every world, treats each entry of its notes as a file name, and builds a
 * handler for each name not yet in the table, so worlds listing the same file share one handler. A
 * handler reads a header of two bytes, width and height, which every piece receives as its cycle
 * sizes. It then reads piece records until the stream ends, sorting the pieces into locked and
 * free lists and adding rotated copies of suitable ones.
 */
package org.zendedor.dweller.entity;

import com.zendarix.logger.LogInstance;
import com.zendarix.logger.Logger;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.zendedor.dweller.data.EntityData;
import org.zendedor.dweller.data.EntityDataHandler;
import org.zendedor.dweller.data.WorldData;
import org.zendedor.dweller.data.WorldDataHandler;
import org.zendedor.dweller.ui.DwellerApplication;

public final class MapPieceHandler
{
    //-----------------------------------------------------------------------------------------------------------------
    private MapPieceHandler(DataInputStream dataStream)
        throws IOException
    //-----------------------------------------------------------------------------------------------------------------
    {
        // The lists are created before reading, so they exist even when the stream ends early.
        this.lockedPieces = new Vector();
        this.freePieces   = new Vector();

        try {
            // If the stream ends here, loading stops quietly, with no pieces and the size fields
            // left at 0 or at what was read.
            this.width  = dataStream.readByte();
            this.height = dataStream.readByte();

            this.readPieces(dataStream);
        } catch (EOFException exception) {
            // no worries
        } catch (IOException exception) {
            // Other read errors are logged and rethrown, which aborts initialize.
            MapPieceHandler.logger.error("Unable to initialize factory " + exception.getMessage());

            throw exception;
        } finally {
            try {
                // readPieces has already closed the stream; a failure when closing it again is
                // ignored.
                dataStream.close();
            } catch (Exception exception) {
                // no worries
            }
        }
    }

    //-----------------------------------------------------------------------------------------------------------------
    public static MapPieceHandler getByName(String name)
    //-----------------------------------------------------------------------------------------------------------------
    {
        // Null for a name that initialize did not load.
        return (MapPieceHandler) MapPieceHandler.handlers.get(name);
    }

    //-----------------------------------------------------------------------------------------------------------------
    private final void readPieces(DataInputStream indataStream)
        throws IOException
    //-----------------------------------------------------------------------------------------------------------------
    {
        try {
            for (;;) {
                EntityData[] templates;
                MapPiece     piece;
                byte[]       data;

                // Record layout: short index, attribute byte, template count byte, that many UTF
                // template ids, width byte, height byte, then width times height tile bytes.
                short pieceIndex = indataStream.readShort();
                byte  attributes = indataStream.readByte();
                byte  templateCount    = indataStream.readByte();

                templates = new EntityData[templateCount];

                for (int i = 0; i < templateCount; ++i) {
                    String templateId = indataStream.readUTF();

                    // Templates are looked up once per record and kept in the order read, so
                    // MapPiece.getTemplate('0') returns the first id's template.
                    templates[i] = EntityDataHandler.findEntity(templateId);
                }

                byte width  = indataStream.readByte();
                byte height = indataStream.readByte();

                // Sizes are signed bytes, so each side is at most 127 tiles.
                data = new byte[width * height];

                // Reaching end of stream before any tile byte ends loading without adding this
                // piece. read may return fewer bytes than asked, so the rest is read in full.
                int got = indataStream.read(data);
                if (got == -1) {
                    break;
                }
                indataStream.readFully(data, got, data.length - got);

                // The file header's width and height become the piece's cycle lengths along each
                // side.
                piece = new MapPiece(data, pieceIndex, attributes, width, height, 0, this.width, this.height,
                                     templates);

                this.addPiece(piece);

                // passable pieces with some open edges are also added in rotated form
                if (!(piece.hasNoEdges() || piece.isFullyClosed())) {
                    if (piece.isPassable()) {
                        // Straight pieces get only the quarter turn, since a half turn gives the
                        // same edge set; other pieces get all three turns, and every copy shares
                        // the same data and template arrays.
                        if (piece.isTopBottomOnly() || piece.isLeftRightOnly()) {
                            this.addPiece(new MapPiece(data, pieceIndex, attributes, width, height, 1, this.width,
                                                       this.height, templates));
                        } else {
                            this.addPiece(new MapPiece(data, pieceIndex, attributes, width, height, 1, this.width,
                                                       this.height, templates));
                            this.addPiece(new MapPiece(data, pieceIndex, attributes, width, height, 2, this.width,
                                                       this.height, templates));
                            this.addPiece(new MapPiece(data, pieceIndex, attributes, width, height, 3, this.width,
                                                       this.height, templates));
                        }
                    }
                }
            }
        } catch (EOFException exception) {
            // no worries
        } catch (IOException exception) {
            // End of stream, even in the middle of a record, just stops the loop and drops that
            // record; other errors are logged and rethrown.
            MapPieceHandler.logger.error("Unable to initialize factory " + exception.getMessage());

            throw exception;
        } finally {
            try {
                // Closing here means the constructor's own close is a second close.
                indataStream.close();
            } catch (Exception exception) {
                // no worries
            }
        }
    }

    //-----------------------------------------------------------------------------------------------------------------
    public static final void initialize(DwellerApplication game)
        throws IOException
    //-----------------------------------------------------------------------------------------------------------------
    {
        Enumeration eachWorld;

        eachWorld = WorldDataHandler.enumerateWorlds();

        while (eachWorld.hasMoreElements()) {
            WorldData world;
            String[]  worldFiles;

            world      = (WorldData) eachWorld.nextElement();
            worldFiles = world.getNotes();

            for (int i = 0; i < worldFiles.length; ++i) {
                MapPieceHandler handler;

                MapPieceHandler.logger.debug("initialize() " + world);

                String name;

                name = worldFiles[i];

                MapPieceHandler.logger.debug("initialize() " + world + " uses " + name);

                // Each file name is opened and read once, even when several worlds list it; a read
                // failure stops the whole loop with IOException.
                if (!MapPieceHandler.handlers.containsKey(name)) {
                    // game.getFile supplies the stream, which the handler closes when done.
                    handler = new MapPieceHandler(game.getFile(name));

                    MapPieceHandler.handlers.put(name, handler);
                }
            }
        }
    }

    //-----------------------------------------------------------------------------------------------------------------
    private final void addPiece(MapPiece piece)
    //-----------------------------------------------------------------------------------------------------------------
    {
        // Locked pieces, including their rotated copies, go to lockedPieces and all others to
        // freePieces.
        if (piece.isLocked()) {
            this.lockedPieces.addElement(piece);
        } else {
            this.freePieces.addElement(piece);
        }
    }

    //-----------------------------------------------------------------------------------------------------------------
    public final int getWidth()
    //-----------------------------------------------------------------------------------------------------------------
    {
        return this.width;
    }

    //-----------------------------------------------------------------------------------------------------------------
    public final int getHeight()
    //-----------------------------------------------------------------------------------------------------------------
    {
        return this.height;
    }

    //-----------------------------------------------------------------------------------------------------------------
    public final Enumeration getLockedPieces()
    //-----------------------------------------------------------------------------------------------------------------
    {
        // The enumerations run over the live lists; nothing here adds to them after
        // initialization.
        return this.lockedPieces.elements();
    }

    //-----------------------------------------------------------------------------------------------------------------
    public final Enumeration getFreePieces()
    //-----------------------------------------------------------------------------------------------------------------
    {
        return this.freePieces.elements();
    }

    private int               height;
    private int               width;
    /**
     * Maps each file name to its handler; filled only by initialize.
     */
    private static Hashtable  handlers;
    private Vector            freePieces;
    private Vector            lockedPieces;

    private static LogInstance logger;

    static {
        MapPieceHandler.logger   = Logger.createLogger("MapPieceHandler");
        MapPieceHandler.handlers = new Hashtable();
    }
}
