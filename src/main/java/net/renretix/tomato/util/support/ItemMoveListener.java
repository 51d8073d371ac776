package net.renretix.tomato.util.support;

public interface ItemMoveListener {

    /**
     * Called with the id of the clicked view and the position of its item.
     */
    void onMove(int viewId, int position);
}
