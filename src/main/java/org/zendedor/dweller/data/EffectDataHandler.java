/*
 * Keeps the loaded Effect objects in one static array and finds them by position, by name or by
 * effect code. load must run before any lookup or resetEffects, because until then the array is
 * null.
 */
package org.zendedor.dweller.data;

import com.zendarix.logger.Logger;

import org.zendedor.dweller.shape.Effect;

import java.io.DataInputStream;
import java.io.IOException;

public final class EffectDataHandler {
    private static Effect[] effects;

    static {
        Logger.createLogger("EffectDataHandler");
    }
    
    public static final Effect getByIndex(int i) {
        Effect matching = null;
        // Out-of-range indices, negative or too large, return null instead of throwing.
        if (i >= 0 && i <= effects.length - 1) {
            matching = effects[i];
        }
        return matching;
    }
    
    public final static Effect getByName(String name) {
        // Only the query is upper-cased, so an effect is found only if its name is stored in upper
        // case. The first match wins, and no match returns null.
        String toFind = name.toUpperCase();
        Effect matching = null;
        for (int i = 0; i < effects.length; i++) {
            if (effects[i].getName().equals(toFind)) {
                matching = effects[i];
                break;
            }
        }
        return matching;
    }
    
    public static void resetEffects() {
        for (int i = 0; i < effects.length; i++) {
            // Resets every loaded effect in place.
            effects[i].reset();
        }
    }
    
    public final static void load(DataInputStream dis) throws IOException {
        int count = dis.readInt();
        effects = new Effect[count];
        for (int i = 0; i < count; i++) {
            effects[i] = new Effect(dis);
        }
    }
    
    public final static Effect getByCode(int index) {
        // The code becomes a name through EffectDataConstants and is then searched by name. For
        // example, code 4 gives "HEAL", and the result is the loaded effect of that name, or null
        // if none was loaded.
        final String name = EffectDataConstants.getName(index);
        return getByName(name);
    }
}
