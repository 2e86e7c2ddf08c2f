/*
 * Describes one named, typed setting as immutable data: each constructor fixes the Type and fills
 * only the fields that type uses, leaving the others null.
 */
package com.melvebex.videomatic.effects;

public class Parameter {
    
    public enum Type {
        BOOL,
        ENUM,
        INTEGER,
        FLOAT
    };
    
    /**
     * Set only for INTEGER and FLOAT, boxed as Integer or Float to match the type; null for BOOL
     * and ENUM.
     */
    public final Number maximum;
    public final Number minimum;
    public final String name;
    public final Type type;
    /**
     * The boxed value's class follows type: Boolean, String, Integer or Float.
     */
    public final Object value;
    public final String[] values;
    
    public Parameter(String name, boolean value) {
        this.maximum = null;
        this.minimum = null;
        this.name = name;
        this.type = Type.BOOL;
        this.value = Boolean.valueOf(value);
        this.values = null;
    }
    
    /**
     * Neither membership nor range is checked: value need not be one of values, and the numeric
     * constructors accept a value outside min..max.
     */
    public Parameter(String name, String[] values, String value) {
        this.maximum = null;
        this.minimum = null;
        this.name = name;
        this.type = Type.ENUM;
        this.value = value;
        this.values = values;
    }
    
    public Parameter(String name, float min, float max, float value) {
        this.maximum = Float.valueOf(max);
        this.minimum = Float.valueOf(min);
        this.name = name;
        this.type = Type.FLOAT;
        this.value = Float.valueOf(value);
        this.values = null;
    }
    
    public Parameter(String name, int min, int max, int value) {
        this.maximum = Integer.valueOf(max);
        this.minimum = Integer.valueOf(min);
        this.name = name;
        this.type = Type.INTEGER;
        this.value = Integer.valueOf(value);
        this.values = null;
    }
    
}
