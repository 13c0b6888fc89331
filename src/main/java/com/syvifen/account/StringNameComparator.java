package com.syvifen.account;

import java.util.Comparator;

/**
 * Natural String order. A null argument throws NullPointerException.
 */
public final class StringNameComparator implements Comparator {
    @Override
    public int compare(Object a, Object b) {
        return ((String)a).compareTo((String)b);
    }
}
