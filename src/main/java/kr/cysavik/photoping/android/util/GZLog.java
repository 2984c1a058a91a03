/*
 * Android logging helpers that format the message with String.format and tag it with the calling
 * class, method and line, read from the current thread's stack trace. Setting bLogFlag to false
 * silences all five levels.
 */
package kr.cysavik.photoping.android.util;

import android.util.Log;

public class GZLog {
	public static boolean bLogFlag = true;

    private static String genTag() {

        String methodName = "";
        String className = "";
        StackTraceElement[] elements = Thread.currentThread().getStackTrace();
        // Frame 4 is the code that called a GZLog level method; the earlier frames are the
        // stack-trace call, genTag and the level method itself. genTag therefore gives the right
        // caller only when called directly from those level methods.
        methodName = elements[4].getMethodName();
        className = elements[4].getClassName();
        int lineNum = elements[4].getLineNumber();

        int pos = className.lastIndexOf(".");
        // Keeps only the simple class name; for example, kr.a.Foo becomes Foo.
        className = className.substring(pos + 1);

        return className + "." + methodName + "(" + lineNum + ")";
    }

    /**
     * message is a format pattern, so a literal percent sign must be written as %%.
     */
    public static void v(String message, Object... args) {
        if (bLogFlag)
            Log.v(genTag(), String.format(message, args));
    }

    public static void i(String message, Object... args) {
        if (bLogFlag)
            Log.i(genTag(), String.format(message, args));
    }

    public static void d(String message, Object... args) {
        if (bLogFlag)
            Log.d(genTag(), String.format(message, args));
    }

    public static void w(String message, Object... args) {
        if (bLogFlag)
            Log.w(genTag(), String.format(message, args));
    }

    public static void e(String message, Object... args) {
        if (bLogFlag)
            Log.e(genTag(), String.format(message, args));
    }

}
