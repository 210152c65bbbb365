package com.pelratia.bisphoneplus.model;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * ArrayList that tells its listener after each add and each removal by index. The listener runs on
 * the calling thread, after the list has changed; adding a listener replaces the one before.
 */
public class ObservableList<E> extends ArrayList<E> {
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();

    public interface Listener {
        void onItemAdded();

        void onItemRemoved();
    }

    public void addListener(Listener listener) {
        listeners.clear();
        listeners.add(listener);
    }

    @Override
    public boolean add(E item) {
        boolean added = super.add(item);
        for (Listener listener : listeners) {
            listener.onItemAdded();
        }
        return added;
    }

    @Override
    public E remove(int index) {
        E removed = super.remove(index);
        for (Listener listener : listeners) {
            listener.onItemRemoved();
        }
        return removed;
    }
}
