package net.renretix.tomato.util.support;

public interface ItemMoveListener {

    /**
     * Called with the start and end positions of a dragged item.
     */
    void onMove(int posStart, int posEnd);
}
