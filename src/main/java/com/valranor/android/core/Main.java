/*
 * Holds an empty main method and a static integer counter.
 */
package com.valranor.android.core;

public class Main {
    private static int totalCount;

    public static void main(String[] args) throws Exception {
    }
}
