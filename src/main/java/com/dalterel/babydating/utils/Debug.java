/*
 * Discards every log call, because log has an empty body.
 */
package com.dalterel.babydating.utils;

public abstract class Debug {
    public static void log(String tag, String message) {
    }
}
