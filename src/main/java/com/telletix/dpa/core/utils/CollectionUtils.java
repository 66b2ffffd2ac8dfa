package com.telletix.dpa.core.utils;

import java.util.ArrayList;
import java.util.List;

/** Collection helpers. */
public final class CollectionUtils {

    private CollectionUtils() {}

    /** Splits a list into consecutive sublists of at most {@code size} elements. */
    public static <T> List<List<T>> splitListIntoSublists(final List<T> list, final int size) {
        final List<List<T>> sublists = new ArrayList<>();
        for (int from = 0; from < list.size(); from += size) {
            // Sublists are views of the list; size must be positive. Five elements with size 2
            // give [2, 2, 1].
            sublists.add(list.subList(from, Math.min(from + size, list.size())));
        }
        return sublists;
    }
}
