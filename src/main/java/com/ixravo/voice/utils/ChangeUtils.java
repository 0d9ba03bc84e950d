/*
 * Loads three native libraries once, then exposes change, which takes an input path and one of the
 * int constants, and stop.
 */
package com.ixravo.voice.utils;

public class ChangeUtils {
    /**
     * Values for change's type argument; zhengchang is 0.
     */
    public static final int luoli = 1;
    public static final int dashu = 2;
    public static final int jingsong = 3;
    public static final int gaoguai = 4;
    public static final int kongling = 5;
    public static final int zhengchang = 0;
    static{
        System.loadLibrary("fmodL");
        System.loadLibrary("fmod");
        System.loadLibrary("sound");
    }
    public static native void change(String pathIn,int type);
    public static native void stop();
}
