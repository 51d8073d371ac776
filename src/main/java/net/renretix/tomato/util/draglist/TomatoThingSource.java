/*
 * Backs a reorderable, swipe-removable list of EtTomatoThing objects. Each object is wrapped in a
 * ThingItem, and the wrappers are kept in a linked list in display order. move, swap, removeAt and
 * insert edit that order. removeAt keeps the removed item and its position as one pending entry,
 * which restorePending puts back. findById and indexOfId search by the local id each wrapper
 * copied when it was made.
 */
package net.renretix.tomato.util.draglist;

import com.h6ah4i.android.widget.advrecyclerview.swipeable.SwipeableItemConstants;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import me.renrofen.libdata.entity.tomato.EtTomatoThing;

public class TomatoThingSource extends ItemSource {
    /**
     * -1 means there is no usable position. move and swap reset it because they shift positions,
     * so a later restore appends at the end.
     */
    private int     pendingIndex = -1;
    private ThingItem pendingItem;
    private List<ThingItem> items = new LinkedList<>();

    public TomatoThingSource(List<EtTomatoThing> things) {
        for (int i = 0; i < things.size(); i++) {
            // Every item gets type 0; ThingItem ignores the swipe reaction argument.
            items.add(new TomatoThingSource.ThingItem(0, SwipeableItemConstants.REACTION_CAN_SWIPE_BOTH_V, things.get(i)));
        }
    }

    @Override
    public int size() {
        return items.size();
    }

    @Override
    public Item getItem(int visualIndex) {
        if (visualIndex < 0 || visualIndex >= size()) {
            throw new IndexOutOfBoundsException("index = " + visualIndex);
        }
        return items.get(visualIndex);
    }

    @Override
    public void move(int fromVisualIndex, int toVisualIndex) {
        if (fromVisualIndex == toVisualIndex) {
            return;
        }
        // The target index is applied after the removal. For example, moving index 0 to 2 in
        // [A,B,C] gives [B,C,A].
        final ThingItem item = items.remove(fromVisualIndex);
        items.add(toVisualIndex, item);
        pendingIndex = -1;
    }

    @Override
    public void removeAt(int visualIndex) {
        // Only one item can be pending. A second removeAt replaces the first, and the first can no
        // longer be restored. No bounds check is made here, so a bad index throws from the list
        // itself.
        pendingItem = items.remove(visualIndex);
        pendingIndex = visualIndex;
    }

    @Override
    public void swap(int indexOne, int indexTwo) {
        if (indexOne == indexTwo) {
            return;
        }
        // The argument order makes no difference to the result.
        Collections.swap(items, indexTwo, indexOne);
        pendingIndex = -1;
    }

    @Override
    public int restorePending() {
        if (pendingItem != null) {
            // An index outside the current list falls back to the end. For example, pending index
            // 4 with 3 items left reinserts at 3, and pendingIndex -1 does the same.
            final int index = pendingIndex >= 0 && pendingIndex < items.size() ? pendingIndex : items.size();
            items.add(index, pendingItem);
            pendingItem = null;
            pendingIndex = -1;
            return index;
        }
        return -1;
    }

    /**
     * Does not touch pendingItem or pendingIndex, even though later positions shift by one.
     */
    public void insert(int index, EtTomatoThing realItem) {
        items.add(index, new ThingItem(0, SwipeableItemConstants.REACTION_CAN_SWIPE_BOTH_V, realItem));
    }

    /**
     * Returns the first wrapper's value whose id matches, or null when none matches.
     */
    public EtTomatoThing findById(long localId) {
        for (ThingItem el : items) {
            if (el.getId() == localId) {
                return el.getValue();
            }
        }
        return null;
    }

    public int indexOfId(long localId) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getId() == localId) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The pending item and index are not cleared, so a later restorePending still reinserts that
     * wrapper into the new list.
     */
    public void replaceAll(List<EtTomatoThing> realThings) {
        items.clear();
        for (int i = 0; i < realThings.size(); i++) {
            items.add(new ThingItem(0, SwipeableItemConstants.REACTION_CAN_SWIPE_BOTH_V, realThings.get(i)));
        }
    }

    /**
     * checked starts false and is only changed through setChecked. isExpandable is always false.
     */
    public static final class ThingItem extends ItemSource.Item<EtTomatoThing> {

        private final int             type;
        private EtTomatoThing    thing;
        private final long            localId;
        private       boolean         checked;

        ThingItem(int type, int swipeReaction, EtTomatoThing thing) {
            // The id is read once here, and getId returns this copy.
            this.localId = thing.getLocalId();
            this.type = type;
            this.thing = thing;
        }

        @Override
        public long getId() {
            return localId;
        }

        @Override
        public String getText() {
            return thing.toString();
        }

        @Override
        public int getType() {
            return type;
        }

        @Override
        public boolean isChecked() {
            return checked;
        }

        @Override
        public void setChecked(boolean checked) {
            this.checked = checked;
        }

        @Override
        public EtTomatoThing getValue() {
            return thing;
        }

        @Override
        public boolean isExpandable() {
            return false;
        }

        @Override
        public String toString() {
            return thing.toString();
        }
    }
}
