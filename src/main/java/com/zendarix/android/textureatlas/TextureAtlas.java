/*
 * Parses a JSON texture-atlas description, whose "frames" array gives each frame a filename and an
 * x, y, w, h box, into a map from filename to Region holding an android Rect. The stream overload
 * reads the whole stream as text and hands it to the string overload. Lookups, the count and
 * iteration all read that same map.
 */
package com.zendarix.android.textureatlas;

import android.graphics.Rect;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class  TextureAtlas {
    
    /**
     * The rect is in pixels and, as with Rect, its right and bottom edges are exclusive.
     */
    public static class Region {
        public final String filename;
        public final Rect rect;
        
        public Region(String filename, Rect rect) {
            this.filename = filename;
            this.rect = rect;
        }
    }
    
    private Map<String, Region> regions = new HashMap<String, Region>();
    
    public static TextureAtlas create(InputStream inputStream) throws JSONException {
        
        TextureAtlas textureAtlas = null;
        
        if (inputStream != null) {
            // The \A delimiter matches only at the start of the input, so a single next() returns
            // the whole stream; an empty stream passes null on, and a null stream returns null
            // without parsing.
            Scanner s = new Scanner(inputStream).useDelimiter("\\A");
            textureAtlas= create( s.hasNext() ? s.next() : null);
        }
        
        return textureAtlas;
    }
    
    public static TextureAtlas create(String jsonString) throws JSONException {
        TextureAtlas textureAtlas = new TextureAtlas();
        
        JSONObject jsonTextureAtlas = new JSONObject(jsonString);
        // This getter and the ones below throw JSONException when a key is missing or has the
        // wrong type, so one bad frame aborts the whole parse.
        JSONArray jsonFrames = jsonTextureAtlas.getJSONArray("frames");
        
        for (int  i = 0; i < jsonFrames.length(); i++) {
            JSONObject jsonFrame = jsonFrames.getJSONObject(i);
            String filename = jsonFrame.getString("filename");
            JSONObject jsonRegion = jsonFrame.getJSONObject("frame");
            int x = jsonRegion.getInt("x");
            int y = jsonRegion.getInt("y");
            int w = jsonRegion.getInt("w");
            int h = jsonRegion.getInt("h");
            
            // The width and height become right and bottom edges: x=10, y=20, w=30, h=40 gives
            // Rect(10, 20, 40, 60).
            Rect rect = new Rect(x, y, x+w, y+h);
            Region region = new Region(filename, rect);
            // A repeated filename overwrites the earlier region, so the count covers distinct
            // names only.
            textureAtlas.regions.put(filename, region);
        }
        
        return textureAtlas;
    }
    
    public Region getRegion(String key) {
        // Returns null for a name that is not in the atlas.
        return regions.get(key);
    }
    
    public int getRegionCount() {
        return regions.size();
    }

    public Iterable<Region> getRegions() {
        // Returns the map's live value view, not a copy.
        return regions.values();
    }
}
