package com.syvifen.account;

import java.util.Comparator;

/**
 * Natural String order. A non-String argument throws ClassCastException.
 */
public final class StringSortComparator implements Comparator {
    @Override
    public int compare(Object a, Object b) {
        return ((String)a).compareTo((String)b);
    }
}
