/*
 * Static logging helper that sends messages to android.util.Log under a numeric level, optionally
 * prefixed with the calling class file, line and method taken from the current thread's stack
 * trace. Each public shortcut picks a level (1 verbose up to 5 error) and passes a gate flag, tag
 * and message to log, which prints only when that flag is true; shortcuts without a flag use the
 * shared enabled field. log gets the tag, formatted message and location from getCallerInfo, then
 * printLog raises the level to at least level and maps it to a Log call by bit tests.
 */
package com.alronor.wearable.band.sdk;

import android.text.TextUtils;
import android.util.Log;

public class L
{
    /**
     * Default tag for every shortcut that takes no subTag; getCallerInfo also falls back to it
     * when the tag is empty.
     */
    public static String tagPrefix = "band_";

    /**
     * Gate for the shortcuts with no boolean argument; while false, its starting value, they print
     * nothing. The overloads that take a flag ignore this field.
     */
    public static boolean enabled = false;

    // Every message level is raised to at least this value before picking the Log call
    public static int level = 1;


    public static void enable(boolean isEnabled)
    {
        enabled = isEnabled;
    }

    public static String[] getCallerInfo(String tag, Object... params)
    {
        String[] callerInfo = null;

        // index 5 is the caller of the public logging method
        StackTraceElement[] trace = Thread.currentThread().getStackTrace();
        if ( trace == null || trace.length < 6 )
        {
            return null;
        }

        String caller = trace[5].getClassName();
        String temp[] = caller.split("\\.");

        if ( temp.length > 0 )
        {
            caller = temp[temp.length - 1] + ".java";
        }
        // An inner or anonymous class name such as Foo$1.java is cut back to its outer class file,
        // Foo.java.
        if ( caller.contains("$") )
        {
            caller = caller.split("\\$")[0] + ".java";
        }

        String method = trace[5].getMethodName();
        int line = trace[5].getLineNumber();
        // StackTraceElement reports a negative line number when the line is unknown; it is shown
        // as 0.
        line = (line > -1) ? line : 0;
        method = method.substring(0, 1).toUpperCase() + method.substring(1);

        // A null tag, such as a null subTag, becomes the caller's file name; an empty tag becomes
        // tagPrefix.
        if ( tag == null )
        {
            tag = caller;
        }
        tag = TextUtils.isEmpty(tag) ? tagPrefix : tag;

        // From log the single message object arrives wrapped in a one-element varargs array, so
        // formatParams takes its single-value branch.
        String format = (params == null) ? "" : formatParams(params);
        String callerLocation = "[ " + "(" + caller + ":" + line + ")" + "#" + method + " ]";

        callerInfo = new String[] {tag, format, callerLocation};

        return callerInfo;
    }

    public static void e()
    {
        log(enabled, 5, tagPrefix, "");
    }

    public static void i(String msg)
    {
        log(enabled, 3, tagPrefix, msg);
    }

    public static void v(String msg)
    {
        log(enabled, 1, tagPrefix, msg);
    }

    public static void i(boolean isFileSparate, String msg)
    {
        log(isFileSparate, 3, tagPrefix, msg);
    }

    public static void v(boolean isFileSparate, String msg)
    {
        log(isFileSparate, 1, tagPrefix, msg);
    }

    public static void w(String msg)
    {
        log(enabled, 4, tagPrefix, msg);
    }

    public static void w(boolean isFileSparate, String msg)
    {
        log(isFileSparate, 4, tagPrefix, msg);
    }

    public static void d()
    {
        log(enabled, 2, tagPrefix, "");
    }

    public static void d(String msg)
    {
        log(enabled, 2, tagPrefix, msg);
    }

    public static void e(Object msg)
    {
        log(enabled, 5, tagPrefix, msg);
    }

    public static void i(boolean isFileSparate, String subTag, String msg)
    {
        log(isFileSparate, 3, subTag, msg);
    }

    public static void v(boolean isFileSparate, String subTag, String msg)
    {
        log(isFileSparate, 1, subTag, msg);
    }

    public static void w(boolean isFileSparate, String subTag, String msg)
    {
        log(isFileSparate, 4, subTag, msg);
    }

    public static void d(boolean isFileSparate, String msg)
    {
        log(isFileSparate, 2, tagPrefix, msg);
    }

    public static void e(boolean isFileSparate, String msg)
    {
        log(isFileSparate, 5, tagPrefix, msg);
    }

    public static void e(boolean isFileSparate, String subTag, String msg)
    {
        log(isFileSparate, 5, subTag, msg);
    }

    public static void d(boolean isFileSparate, String subTag, String msg)
    {
        log(isFileSparate, 2, subTag, msg);
    }

    /**
     * With two or more values, writes a leading newline and then one "Param[i] = value" line each,
     * printing null for null entries; with one value it returns just that value's text or "null".
     * Example: ("a", null) gives "\nParam[0] = a\nParam[1] = null\n".
     */
    public static String formatParams(Object... params)
    {
        StringBuilder sb = new StringBuilder();

        if ( params.length > 1 )
        {
            sb.append("\n");
            for ( int idx=0 ; idx<params.length ; idx++ )
            {
                Object value = params[idx];
                sb.append("Param" + "[" + idx + "]" + " = ");
                if ( value == null )
                {
                    sb.append("null");
                }
                else
                {
                    sb.append(value.toString());
                }
                sb.append("\n");
            }
        }
        else
        {
            sb = new StringBuilder();
            Object param = params[0];
            sb.append(param != null ? param.toString() : "null");
        }

        return sb.toString();
    }

    public static void printLog(int mode, String tag, String msg)
    {
        // Example: with level 4, a d() call (mode 2) is raised to 4 and printed through Log.w;
        // with the default level 1 no mode changes.
        mode = Math.max(mode, level);

        // The masks are tested from highest down, so each mode reaches one branch: 6 and 7 go to
        // wtf, 5 matches 5&5, 4 fails the 6 and 5 masks and lands on warn, 3 gives info, 2 gives
        // debug and 1 gives verbose.
        if ( (mode & 6) == 6 )
        {
            Log.wtf(tag, msg);
        }
        else if ( (mode & 5) == 5 )
        {
            Log.e(tag, msg);
        }
        else if ( (mode & 4) == 4 )
        {
            Log.w(tag, msg);
        }
        else if ( (mode & 3) == 3 )
        {
            Log.i(tag, msg);
        }
        else if ( (mode & 2) == 2 )
        {
            Log.d(tag, msg);
        }
        else if ( (mode & 1) == 1 )
        {
            Log.v(tag, msg);
        }
    }

    /**
     * Prints nothing unless isFileSparate is true. On success the printed text is the location
     * followed by the formatted message, for example "[ (Foo.java:12)#Run ]hello".
     */
    public static void log(boolean isFileSparate, int mode, String tag, Object params)
    {
        if ( isFileSparate )
        {
            String[] info = getCallerInfo(tag, params);
            // When the stack is too shallow for the caller lookup, the message is printed under
            // the given tag with no location.
            if ( info == null || info.length < 3 )
            {
                printLog(mode, tag, (String)params);
                return;
            }
            tag = info[0];
            String format = info[1];
            String caller = info[2];
            printLog(mode, tag, caller + format);
        }
    }
}
