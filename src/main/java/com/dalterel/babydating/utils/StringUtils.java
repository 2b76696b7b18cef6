/*
 * Small string helpers: a null-or-empty test and a joiner.
 */
package com.dalterel.babydating.utils;

public class StringUtils {

    public static boolean isNullOrEmpty(String target) {
        return target == null || target.isEmpty();
    }

    public static String implode(String glue, String... strings) {
        StringBuilder result = new StringBuilder();

        if (strings != null && strings.length > 0) {
            result.append(strings[0]);

            for (int i = 1; i < strings.length; i++) {
                // An empty element, or one of spaces only, is skipped along with its glue. The
                // first element is always kept, so ("-", "a", " ", "b") gives "a-b".
                if (!strings[i].matches(" *")) {
                    result.append(glue);
                    result.append(strings[i]);
                }
            }
        }

        return result.toString();
    }

}
