package com.welberex.tomi3.full;

/**
 * The host's System.exit: the app's call is recorded and thrown, so the caller stops there and the
 * JVM lives. Loaded outside the sandbox, so the runner's interceptor and the tests share it.
 */
public class ProcessExit extends RuntimeException
{
    public static Integer status; // null until the app exits

    public ProcessExit(int exitStatus)
    {
        super("System.exit(" + exitStatus + ")");
    }

    public static void exit(int exitStatus)
    {
        status = exitStatus;
        throw new ProcessExit(exitStatus);
    }

    // Gone from Java 11 on
    public static void runFinalizersOnExit(boolean run)
    {
    }
}
