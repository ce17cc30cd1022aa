package com.calrodex.components;

import android.content.Context;
import android.graphics.Typeface;

import java.util.Hashtable;

public class Typefaces {
    
    public enum FontType {
        BLACK
    }
    
    /**
     * Keyed by enum name. Every type loads the same asset, so a new constant gets this font until
     * the path depends on type.
     */
    private static final Hashtable<String, Typeface> cache = new Hashtable<String, Typeface>();
    
    public static Typeface get(Context c, FontType type) {
        // Locking the whole check-and-put means concurrent callers create the typeface only once.
        synchronized (cache) {
            if (!cache.containsKey(type.name())) {
                Typeface t = Typeface.createFromAsset(c.getAssets(), "fonts/MyriadProCond.ttf");
                cache.put(type.name(), t);
            }
            return cache.get(type.name());            
        }
    }
}
