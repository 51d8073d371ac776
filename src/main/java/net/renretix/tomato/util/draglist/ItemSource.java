/*
 * An abstract list model for a draggable list. Items are read and edited by visual index, and a
 * removed item can be put back.
 */
package net.renretix.tomato.util.draglist;

public abstract class ItemSource {

    /**
     * Wraps one value with a view type, display text, a numeric id and a checked flag.
     */
    public static abstract class Item<T> {
        public abstract boolean isExpandable();

        public abstract int getType();

        public abstract T getValue();

        public abstract String getText();

        public abstract long getId();

        public abstract boolean isChecked();

        public abstract void setChecked(boolean checked);
    }

    public abstract int size();

    public abstract Item getItem(int visualIndex);

    public abstract void move(int fromVisualIndex,
                              int toVisualIndex);

    public abstract void removeAt(int visualIndex);

    public abstract void swap(int indexOne, int indexTwo);

    /**
     * In TomatoThingSource this returns the position where the item went back in, or -1 when
     * nothing was pending.
     */
    public abstract int restorePending();
}
