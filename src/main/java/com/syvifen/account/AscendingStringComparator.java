package com.syvifen.account;

import java.util.Comparator;

/**
 * Natural String order. Both arguments must be non-null Strings: a non-String argument throws
 * ClassCastException, and a null one NullPointerException.
 */
public final class AscendingStringComparator implements Comparator {
    @Override
    public int compare(Object a, Object b) {
        return ((String)a).compareTo((String)b);
    }
}
