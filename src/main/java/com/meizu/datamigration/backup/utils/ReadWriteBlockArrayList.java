/*
 * Keeps a private lock object that toString and the removal operations (both remove overloads,
 * removeRange and clear) hold while they run, so these calls do not interleave with one another.
 * Other inherited methods, such as add and get, are not overridden and take no lock.
 */
package com.meizu.datamigration.backup.utils;

import java.util.ArrayList;

public class ReadWriteBlockArrayList<E> extends ArrayList<E>{
    private final Object readWriteBlock;

    {
        readWriteBlock = new Object();
    }

    @Override
    public String toString() {
        synchronized (readWriteBlock) {
            return super.toString();
        }
    }

    @Override
    public boolean remove(Object o) {
        synchronized (readWriteBlock) {
            return super.remove(o);
        }
    }

    @Override
    public E remove(int index) {
        synchronized (readWriteBlock) {
            return super.remove(index);
        }
    }

    @Override
    protected void removeRange(int fromIndex, int toIndex) {
        synchronized (readWriteBlock) {
            super.removeRange(fromIndex, toIndex);
        }
    }

    @Override
    public void clear() {
        synchronized (readWriteBlock) {
            super.clear();
        }
    }
}
