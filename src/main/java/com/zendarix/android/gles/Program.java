package com.zendarix.android.gles;

import java.util.HashMap;
import java.util.Map;

public class Program {
    /** The program ID. */
    public final int programId;
    /** Cache of attribute/uniform locations by name. */
    private Map<String, Integer> variableLocationCache = new HashMap<String, Integer>();

    /**
     * Creates the program instance.
     * 
     * @param programId The OpenGL ES program ID.
     */
    public Program(int programId) {
        this.programId = programId;
    }

    /**
     * Caches the location of an attribute/uniform.
     * 
     * @param name The name of attribute/uniform.
     * @param location The OpenGL ES location.
     */
    public void cacheLocation(String name, int location) {
        // Replaces any location already cached under this name.
        variableLocationCache.put(name, location);
    }

    /** Returns the cached location of an attribute/uniform by name. */
    public int getLocation(String name) {
        // Unboxing a missing entry throws NullPointerException, so the name must be cached first.
        return variableLocationCache.get(name);
    }
}
