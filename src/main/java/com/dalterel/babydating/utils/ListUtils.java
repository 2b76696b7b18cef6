/*
 * True for a null list and for an empty one alike.
 */
package com.dalterel.babydating.utils;

import java.util.List;

public class ListUtils {

    public static boolean isNullOrEmpty(List<?> list) {
        return list == null || list.isEmpty();
    }
}
