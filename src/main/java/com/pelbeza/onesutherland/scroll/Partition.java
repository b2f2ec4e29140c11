package com.pelbeza.onesutherland.scroll;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

/**
 * Splits a list into consecutive pages of a fixed size; the last page holds the rest.
 */
public class Partition<T> extends AbstractList<List<T>> {

    private final List<T> list;
    private final int chunkSize;

    private Partition(List<T> list, int chunkSize) {
        this.list = list;
        this.chunkSize = chunkSize;
    }

    public static <T> Partition<T> ofSize(List<T> list, int chunkSize) {
        return new Partition<>(list, chunkSize);
    }

    /**
     * A new ArrayList holding the page's items.
     */
    @Override
    public List<T> get(int index) {
        int start = index * chunkSize;
        return new ArrayList<>(list.subList(start, Math.min(start + chunkSize, list.size())));
    }

    @Override
    public int size() {
        return (list.size() + chunkSize - 1) / chunkSize;
    }
}
