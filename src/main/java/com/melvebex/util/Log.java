/*
 * Filters log calls by the static LOG_LEVEL and forwards those that pass to android.util.Log. Each
 * level has four overloads: a string tag; a Class whose simple name becomes the tag; any object
 * whose class supplies the tag; and an object alone, whose fields are dumped by objectToString.
 * Every overload repeats the level check before delegating, so tag lookup and reflection are
 * skipped for suppressed messages. v2 writes at Android's verbose priority but passes only when
 * LOG_LEVEL is VERBOSE2.
 */
package com.melvebex.util;

import java.lang.reflect.Field;

/**
 * Custom logger. Work like the android's Log but filter the messages
 * depending on the log level.
 * 
 * Extend to show automatically name in the debug messages.
 */
public final class Log {
	/**
	 * Levels ascend, and a call logs when LOG_LEVEL is at or below its level; with LOG_LEVEL =
	 * INFO (4), i, w and e log while d (3), v and v2 are dropped.
	 */
	public static final int VERBOSE2 = 1;
	public static final int VERBOSE  = 2;
	public static final int DEBUG    = 3;
	public static final int INFO     = 4;
	public static final int WARN     = 5;
	public static final int ERROR    = 6;
	public static final int ASSERT   = 7;
	public static final int SUPPRESS_ALL = 8;
	
	/**
	 * Starts at SUPPRESS_ALL (8), above every level a method checks, so nothing is logged until
	 * code lowers this public field.
	 */
	public static int LOG_LEVEL = SUPPRESS_ALL;
	
	public static void d(String tag, String msg) {
        if (LOG_LEVEL <= DEBUG)
            android.util.Log.d(tag, msg);
    }
	
	public static <T> void d(Class<T> tag, String msg) {
        if (LOG_LEVEL <= DEBUG) {
        	d(tag.getSimpleName(), msg);
        }
    }
	
	public static <T> void d(T object, String msg) {
        if (LOG_LEVEL <= DEBUG) {
        	// The object must be non-null, since getClass() is called on it once the level check
        	// passes.
        	d(object.getClass(), msg);
        }
    }
	
	public static <T> void d(T object) {
        if (LOG_LEVEL <= DEBUG) {
        	// The tag and the full field dump are built only after the check, so a suppressed call
        	// costs one comparison.
        	d(object.getClass().getSimpleName(), objectToString(object));
        }
    }
	
	public static void e(String tag, String msg) {    	
        if (LOG_LEVEL <= ERROR)
            android.util.Log.e(tag, msg);
    } 
	
	public static <T> void e(Class<T> tag, String msg) {
        if (LOG_LEVEL <= ERROR)
        	e(tag.getSimpleName(), msg);
    }
	
	public static <T> void e(T object, String msg) {
        if (LOG_LEVEL <= ERROR) {
        	e(object.getClass(), msg);
        }
    }
	
	public static <T> void e(T object) {
        if (LOG_LEVEL <= ERROR) {
        	e(object.getClass().getSimpleName(), objectToString(object));
        }
    }
	
	public static void i(String tag, String msg) {
        if (LOG_LEVEL <= INFO)
            android.util.Log.i(tag, msg);
    } 
	
	public static <T> void i(Class<T> tag, String msg) {
        if (LOG_LEVEL <= INFO) {
        	i(tag.getSimpleName(), msg);
        }
    }

	public static <T> void i(T object, String msg) {
        if (LOG_LEVEL <= INFO) {
        	i(object.getClass(), msg);
        }
    }
	
	public static <T> void i(T object) {
        if (LOG_LEVEL <= INFO) {
        	i(object.getClass().getSimpleName(), objectToString(object));
        }
    }
	
	public static void v(String tag, String msg) {
        if (LOG_LEVEL <= VERBOSE)
            android.util.Log.v(tag, msg);
    } 
	
	public static <T> void v(Class<T> tag, String msg) {
        if (LOG_LEVEL <= VERBOSE) {
        	v(tag.getSimpleName(), msg);
        }
    }
	
	public static <T> void v(T object, String msg) {
        if (LOG_LEVEL <= VERBOSE) {
        	v(object.getClass(), msg);
        }
    }
	
	public static <T> void v(T object) {
        if (LOG_LEVEL <= VERBOSE) {
        	v(object.getClass().getSimpleName(), objectToString(object));
        }
    }
	
	public static void v2(String tag, String msg) {
        if (LOG_LEVEL <= VERBOSE2)
            android.util.Log.v(tag, msg);
    } 
	
	public static <T> void v2(Class<T> tag, String msg) {
        if (LOG_LEVEL <= VERBOSE2) {
        	v2(tag.getSimpleName(), msg);
        }
    }
	
	public static <T> void v2(T object, String msg) {
        if (LOG_LEVEL <= VERBOSE2) {
        	v2(object.getClass(), msg);
        }
    }

	public static <T> void v2(T object) {
        if (LOG_LEVEL <= VERBOSE2) {
        	v2(object.getClass().getSimpleName(), objectToString(object));
        }
    }
	
	public static void w(String tag, String msg) {
        if (LOG_LEVEL <= WARN)
            android.util.Log.w(tag, msg);
    } 
	
	public static <T> void w(Class<T> tag, String msg) {
        if (LOG_LEVEL <= WARN) {
        	w(tag.getSimpleName(), msg);
        }
    }
	
	public static <T> void w(T object, String msg) {
        if (LOG_LEVEL <= WARN) {
        	w(object.getClass(), msg);
        }
    }

	public static <T> void w(T object) {
        if (LOG_LEVEL <= WARN) {
        	w(object.getClass().getSimpleName(), objectToString(object));
        }
    }
	
	/**
	 * Obtain a formatted string with the fields of an object and them values.
	 * 
	 * @param object The object to obtain the fields from.
	 * @return The string with the information about the object. 
	 */
	private static <T> String objectToString(T object) {
		// Output is "pkg.Point Object {", then one "  name: value" line per declared field, then
		// "}"; a field int x = 3 gives the line "  x: 3".
		StringBuilder result = new StringBuilder();
        String newLine = System.getProperty("line.separator");

        result.append(object.getClass().getName());
        result.append(" Object {");
        result.append(newLine);

        // Lists only fields declared on the runtime class, static ones included, not inherited
        // ones, in no guaranteed order.
        Field[] fields = object.getClass().getDeclaredFields();
        
        for (Field field : fields) {
            result.append("  ");
            try {
                result.append(field.getName());
                result.append(": ");
                // append(Object) goes through String.valueOf, so a null field prints "null"; a
                // field Log cannot access throws and leaves the line as just "name: ".
                result.append(field.get(object));
            } catch (IllegalAccessException exception) {
                // The failure goes through e(), itself filtered at ERROR, and the dump continues
                // with the next field.
                e(Log.class, exception.getLocalizedMessage());
            }
            result.append(newLine);
        }
        result.append("}");

        return result.toString();
    }
}
