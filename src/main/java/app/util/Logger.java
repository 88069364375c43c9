/*
 * Writes tagged Logcat messages at four levels, each prefixed with the calling class and method.
 * Every public method creates a Throwable to read the stack trace, where element 1 is the method
 * that called the logger. It then joins the messages with buildMessage and pads the line to at
 * least 150 characters before logging under the tag "MDL".
 */
package app.util;

import android.util.Log;

/** Log出力先をAndroid Logcatに統一するクラス。 */
public class Logger
{
    /**
     * デバッグ用ログを出力。
     *
     * @param messages ログ出力するメッセージを、複数指定できる。指定数が2つ以上の場合は、スペース区切りで出力される。
     */
    public static void debug(Object... messages)
    {
        // Index 1 names the real caller only when caller code calls these methods directly; a
        // helper wrapped around them would be reported instead.
        StackTraceElement stackTraceElement = new Throwable().getStackTrace()[1];
        String className =  stackTraceElement.getClassName();
        String methodName =  stackTraceElement.getMethodName();
        // %-150s left-justifies and pads with spaces to 150 characters, and longer text is kept
        // whole rather than cut.
        Log.d("MDL", String.format("%-150s", "[" + className + "::" + methodName + "] " + buildMessage(messages)));
    }

    /**
     * エラー用ログを出力。
     *
     * @param messages ログ出力するメッセージを、複数指定できる。指定数が2つ以上の場合は、スペース区切りで出力される。
     */
    public static void error(Object... messages)
    {
        StackTraceElement stackTraceElement = new Throwable().getStackTrace()[1];
        String className =  stackTraceElement.getClassName();
        String methodName =  stackTraceElement.getMethodName();
        Log.e("MDL", String.format("%-150s", "[" + className + "::" + methodName + "] " + buildMessage(messages)));
    }

    /**
     * 通常ログを出力。
     *
     * @param messages ログ出力するメッセージを、複数指定できる。指定数が2つ以上の場合は、スペース区切りで出力される。
     */
    public static void info(Object... messages)
    {
        StackTraceElement stackTraceElement = new Throwable().getStackTrace()[1];
        String className =  stackTraceElement.getClassName();
        String methodName =  stackTraceElement.getMethodName();
        Log.i("MDL", String.format("%-150s", "[" + className + "::" + methodName + "] " + buildMessage(messages)));
    }

    /**
     * 警告用ログを出力。
     *
     * @param messages ログ出力するメッセージを、複数指定できる。指定数が2つ以上の場合は、スペース区切りで出力される。
     */
    public static void warn(Object... messages)
    {
        StackTraceElement stackTraceElement = new Throwable().getStackTrace()[1];
        String className =  stackTraceElement.getClassName();
        String methodName =  stackTraceElement.getMethodName();
        Log.w("MDL", String.format("%-150s", "[" + className + "::" + methodName + "] " + buildMessage(messages)));
    }

    /**
     * append(Object) writes null as "null", so a null message still logs, and no arguments give an
     * empty string.
     */
    private static String buildMessage(Object... messages)
    {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < messages.length; i++) {
            Object message = messages[i];
            if (i > 0) {
                builder.append(" ");
            }
            builder.append(message);
        }
        return builder.toString();
    }
}
