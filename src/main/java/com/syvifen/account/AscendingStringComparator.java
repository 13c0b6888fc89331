package com.syvifen.account;

import java.util.Comparator;

/**
 * Natural String order. Both arguments must be Strings, otherwise ClassCastException.
 */
public final class AscendingStringComparator implements Comparator {
    @Override
    public int compare(Object a, Object b) {
        return ((String)a).compareTo((String)b);
    }
}
