package com.syvifen.account;

import java.util.Comparator;

/**
 * Natural String order. Both arguments must be non-null Strings.
 */
public final class StringValueComparator implements Comparator {
    @Override
    public int compare(Object a, Object b) {
        return ((String)a).compareTo((String)b);
    }
}
