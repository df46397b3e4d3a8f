package com.elrilia.deft.android.tab.helperClasses;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Collection checks that ignore the case of the words.
 */
public class DisjointIgnoreCase {

    /**
     * True when no word of the first collection equals a word of the second, ignoring case.
     */
    public static boolean disjointIgnoreCase(Collection<String> first, Collection<String> second) {
        for (String word : first) {
            for (String other : second) {
                if (word.equalsIgnoreCase(other)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * A new list with every word lowercased.
     */
    public static List<String> lowercased(Collection<String> words) {
        List<String> lower = new ArrayList<String>();
        for (String word : words) {
            lower.add(word.toLowerCase());
        }
        return lower;
    }
}
