/*
 * Stand-in for the constants of Google's expansion-file downloader library.
 */
package com.google.android.vending.expansion.downloader;

public class Constants
{
    // Expansion files live under <external storage>/Android/obb/<package>/
    public static final String EXP_PATH = "/Android/obb/";
}
