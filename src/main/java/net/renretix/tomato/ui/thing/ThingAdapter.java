/*
 * Shows the EtTomatoThing held by each ItemSource entry as a row that can be dragged and swiped.
 * The adapter has a normal mode and an edit mode; setMode rebinds every row, and only edit mode
 * shows the drag handle, the divider and a delete icon and lets a drag start from the handle. A
 * left swipe pins an entry by setting its checked flag, and a right swipe deletes an unpinned
 * entry or unpins a pinned one. Each swipe action changes the store, notifies the adapter and
 * reports to the ThingItemListener. Clicks reach the listener with the thing's local id, which
 * onBindViewHolder stores as a view tag.
 */
package net.renretix.tomato.ui.thing;

import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.h6ah4i.android.widget.advrecyclerview.draggable.DraggableItemAdapter;

import me.renrofen.libdata.entity.tomato.EtTomatoThing;

import net.renretix.tomato.R;
import net.renretix.tomato.util.draglist.ItemSource;
import net.renretix.tomato.util.support.DrawableUtils;
import net.renretix.tomato.util.support.ViewHitTest;

public class ThingAdapter extends RecyclerView.Adapter<ThingAdapter.ThingViewHolder> implements DraggableItemAdapter<ThingAdapter.ThingViewHolder>,
        com.h6ah4i.android.widget.advrecyclerview.swipeable.SwipeableItemAdapter<ThingAdapter.ThingViewHolder> {
    private static final String TAG = "MyDSItemAdapter";
    /**
     * Adapter positions are indices into this store, and moves, removals and checked flags are
     * written straight into it.
     */
    private ItemSource store;

    /**
     * The host's callbacks: the boolean in onItemClicked is true for a click on the whole row and
     * false for one on its container, and onActionClicked receives the current mode so the host
     * can tell delete from begin.
     */
    public interface ThingItemListener {
        void onItemClicked(View view, long id, boolean data);

        void onItemSelected(long id);

        void onEditModeRequested();

        void onActionClicked(int mode, long id);

        void onItemPinned(int position);

        void onItemDeleted(String uuid);

        void onItemMoved(int from, int to);
    }

    /**
     * Each listener is built once and shared by all rows, and it finds its row only through the
     * local id tag set in onBindViewHolder.
     */
    private View.OnClickListener clickListener;
    private View.OnLongClickListener longClickListener;
    private View.OnClickListener handleClickListener;
    private View.OnClickListener deleteClickListener;

    private ThingItemListener listener;

    public static final int MODE_NORMAL = 0;
    public static final int MODE_EDIT = 1;

    private int mode = MODE_NORMAL;

    public ThingAdapter(ItemSource store) {
        this.store = store;
        clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    // The tag holds a boxed Long, which the (long) cast unboxes.
                    listener.onItemClicked(view, (long) view.getTag(), true);
                }
            }
        };
        longClickListener = new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                //进入编辑模式
                listener.onEditModeRequested();
                // Returning true consumes the long press, so the container's click listener does
                // not fire as well.
                return true;
            }
        };
        handleClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    // The container's row item view is passed, so the host gets the same kind of
                    // view as from clickListener, and false marks the container as the source.
                    listener.onItemClicked(com.h6ah4i.android.widget.advrecyclerview.utils.RecyclerViewAdapterUtils.getParentViewHolderItemView(view), (long) view.getTag(), false);
                }
            }
        };
        deleteClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The current mode tells the host which icon was pressed: ic_delete in edit
                    // mode, ic_begin otherwise.
                    listener.onActionClicked(mode, (long) v.getTag());
                }
            }
        };

        // getItemId supplies each store entry's id, so rows keep their identity across moves,
        // removals and rebinds.
        setHasStableIds(true);
    }

    public void setListener(ThingItemListener listener) {
        this.listener = listener;
    }

    public void setMode(int mode) {
        this.mode = mode;
        // Every row is rebound, because drag handle visibility, the button icon and the background
        // all depend on mode.
        notifyDataSetChanged();
    }

    @Override
    public boolean onCheckCanStartDrag(ThingViewHolder holder, int position, int x, int y) {
        final View containerView = holder.container;
        final View dragHandleView = holder.dragHandle;

        // The touch point arrives in item view coordinates, so the container's left edge plus its
        // rounded translation turns it into container coordinates. For example, with left 16 and
        // translationX 3.6 the offset is 16 + (int) 4.1 = 20, so a touch at x 50 becomes 30.
        final int offsetX = containerView.getLeft() + (int) (ViewCompat.getTranslationX(containerView) + 0.5f);
        final int offsetY = containerView.getTop() + (int) (ViewCompat.getTranslationY(containerView) + 0.5f);

        // Outside edit mode no drag can start, and the handle is GONE there anyway.
        if (mode != MODE_EDIT) {
            return false;
        }

        // A drag starts only when the converted point falls inside the drag handle.
        return ViewHitTest.isPointInView(dragHandleView, x - offsetX, y - offsetY);
    }

    @Override
    public int getItemCount() {
        return store.size();
    }

    @Override
    public long getItemId(int position) {
        // This is the store entry's id, which may differ from the thing's local id used for the
        // click tags.
        return store.getItem(position).getId();
    }

    @Override
    public int getItemViewType(int position) {
        ItemSource.Item item = store.getItem(position);
        // The type comes from the store entry, but onCreateViewHolder inflates the same layout for
        // every type.
        return item.getType();
    }

    @Override
    public ThingViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        final View v = inflater.inflate(R.layout.item_list_drag_swap_thing, parent, false);

        return new ThingViewHolder(v);
    }

    @Override
    public void onMoveItem(int fromPosition, int toPosition) {
        // A move onto the same position changes nothing and is not reported.
        if (fromPosition == toPosition) {
            return;
        }

        // The store moves first, so the data already has its new order when RecyclerView animates
        // the move; the listener then gets the same two positions.
        store.move(fromPosition, toPosition);
        notifyItemMoved(fromPosition, toPosition);
        if (listener != null) {
            listener.onItemMoved(fromPosition, toPosition);
        }
    }

    @Override
    public void onItemDragStarted(int position) {
    }

    @Override
    public void onItemDragFinished(int fromPosition, int toPosition, boolean result) {
    }

    @Override
    public void onSwipeItemStarted(ThingViewHolder holder, int position) {
    }

    @Override
    public boolean onCheckCanDrop(int draggingPosition, int dropPosition) {
        // Any position is accepted as a drop target.
        return true;
    }

    @Override
    public com.h6ah4i.android.widget.advrecyclerview.draggable.ItemDraggableRange onGetItemDraggableRange(ThingViewHolder holder, int position) {
        return null;
    }

    /**
     * Since onCheckCanStartDrag is false outside edit mode, REACTION_CAN_SWIPE_RIGHT is always
     * returned there.
     */
    @Override
    public int onGetSwipeReactionType(ThingViewHolder holder, int position, int x, int y) {
        // no swiping while the drag handle is touched
        if (onCheckCanStartDrag(holder, position, x, y)) {
            return Swipeable.REACTION_CAN_NOT_SWIPE_ANY;
        } else {
            return Swipeable.REACTION_CAN_SWIPE_RIGHT;
        }
    }

    /**
     * Types other than the neutral, left and right backgrounds leave bgRes at 0, which removes
     * the row background.
     */
    @Override
    public void onSetSwipeBackground(ThingViewHolder holder, int position, int type) {
        int bgRes = 0;
        switch (type) {
            case Swipeable.DRAWABLE_SWIPE_NEUTRAL_BACKGROUND:
                bgRes = R.drawable.bg_swipe_item_neutral;
                break;
            case Swipeable.DRAWABLE_SWIPE_LEFT_BACKGROUND:
                bgRes = R.drawable.bg_swipe_item_left;
                break;
            case Swipeable.DRAWABLE_SWIPE_RIGHT_BACKGROUND:
                bgRes = R.drawable.bg_swipe_item_right;
                break;
        }

        holder.itemView.setBackgroundResource(bgRes);
    }

    @Override
    public com.h6ah4i.android.widget.advrecyclerview.swipeable.action.SwipeResultAction onSwipeItem(ThingViewHolder holder, int position, int result) {
        Log.d(TAG, "onSwipeItem(position = " + position + ", result = " + result + ")");
        switch (result) {
            // pin
            case Swipeable.RESULT_SWIPED_LEFT:
                // The row stays slid out in the swipe direction, and the item is marked checked.
                return new SwipePinAction(this, position);

            // delete, or unpin an item that is already pinned
            case Swipeable.RESULT_SWIPED_RIGHT:
                // The entry is read at swipe time, so its checked flag picks between unpin and
                // delete.
                ItemSource.Item item = store.getItem(position);
                if (item.isChecked()) {
                    return new SwipeUnpinAction(this, position);
                } else {
                    return new SwipeDeleteAction(this, position);
                }


            // other --- unpin
            default:
                // Other results, such as a cancelled swipe, unpin the row if it still has a
                // position; with NO_POSITION no action is returned.
                if (position != RecyclerView.NO_POSITION) {
                    return new SwipeUnpinAction(this, position);
                } else {
                    return null;
                }
        }
    }

    @Override
    public void onBindViewHolder(ThingViewHolder viewHolder, int position) {
        // Every store value must be an EtTomatoThing, or this cast fails.
        final ItemSource.Item item = store.getItem(position);
        EtTomatoThing thing = (EtTomatoThing) item.getValue();
        // The local id goes into the tags of all three clickable views, because the shared
        // listeners read it from there.
        final long _id = thing.getLocalId();

        viewHolder.itemView.setTag(_id);
        // Holders are recycled, so tags and listeners are set again on every bind.
        viewHolder.itemView.setOnClickListener(clickListener);
        viewHolder.container.setTag(_id);
        viewHolder.container.setOnClickListener(handleClickListener);
        viewHolder.container.setOnLongClickListener(longClickListener);
        viewHolder.actionButton.setTag(_id);
        viewHolder.actionButton.setOnClickListener(deleteClickListener);

        // Mode decides which parts of a row are shown and which icon the button has.
        if (mode == MODE_EDIT) {
            viewHolder.dragHandle.setVisibility(View.VISIBLE);
            viewHolder.dragIcon.setVisibility(View.VISIBLE);
            viewHolder.divider.setVisibility(View.VISIBLE);
            viewHolder.actionButton.setImageResource(R.mipmap.ic_delete);
        } else {
            viewHolder.dragHandle.setVisibility(View.GONE);
            viewHolder.dragIcon.setVisibility(View.GONE);
            viewHolder.divider.setVisibility(View.GONE);
            viewHolder.actionButton.setImageResource(R.mipmap.ic_begin);
        }
        viewHolder.titleText.setText(thing.getContent());

        final int dragState = viewHolder.getDragStateFlags();
        final int swipeState = viewHolder.getSwipeStateFlags();

        // The mode background is set first, so a row whose drag and swipe flags have not changed
        // still picks up a mode change.
        int bgResId = R.drawable.bg_item_normal_state;

        if (mode == MODE_EDIT) {
            bgResId = R.drawable.bg_item_normal_state_edit;
            viewHolder.container.setBackgroundResource(bgResId);
        }else {
            bgResId = R.drawable.bg_item_normal_state;
            viewHolder.container.setBackgroundResource(bgResId);
        }

        // The background is recomputed only when the updated flag is set in either state. Drag
        // flags take priority over swipe flags, and with none set the mode background is used.
        if (((dragState & Draggable.STATE_FLAG_IS_UPDATED) != 0) ||
                (((swipeState & Swipeable.STATE_FLAG_IS_UPDATED) != 0))) {

            // The held row gets the active dragging background, and the other rows get the plain
            // dragging one while a drag is under way.
            if ((dragState & Draggable.STATE_FLAG_IS_ACTIVE) != 0) {
                bgResId = R.drawable.bg_item_dragging_active_state;

                // need to clear drawable state here to get correct appearance of the dragging item.
                DrawableUtils.setEmptyState(viewHolder.container.getForeground());
            } else if ((dragState & Draggable.STATE_FLAG_DRAGGING) != 0) {
                bgResId = R.drawable.bg_item_dragging_state;
            } else if ((swipeState & Swipeable.STATE_FLAG_IS_ACTIVE) != 0) {
                bgResId = R.drawable.bg_item_swiping_active_state;
            } else if ((swipeState & Swipeable.STATE_FLAG_SWIPING) != 0) {
                bgResId = R.drawable.bg_item_swiping_state;
            } else if (mode == MODE_EDIT) {
                bgResId = R.drawable.bg_item_normal_state_edit;
            } else {
                bgResId = R.drawable.bg_item_normal_state;
            }
            viewHolder.container.setBackgroundResource(bgResId);
        }

        // A checked (pinned) row stays slid out to the left; the others rest in place.
        float slideAmount = 0;
        if (item.isChecked()) {
            slideAmount = Swipeable.OUTSIDE_OF_THE_WINDOW_LEFT;
        }

        viewHolder.setSwipeItemHorizontalSlideAmount(slideAmount);
    }

    public ThingItemListener getListener() {
        return listener;
    }

    /**
     * SwipeDeleteAction calls this before the item is removed, since the uuid cannot be read
     * afterwards.
     */
    public String getUuid(int position) {
        EtTomatoThing thing = (EtTomatoThing) store.getItem(position).getValue();
        return thing.getUuid();
    }

    public int getMode() {
        return mode;
    }

    /**
     * Caches the child views of a row; the container is the part that slides on a swipe, and
     * onSetSwipeBackground colours the item view behind it.
     */
    public static class ThingViewHolder extends com.h6ah4i.android.widget.advrecyclerview.utils.AbstractDraggableSwipeableItemViewHolder {
        public FrameLayout container;
        public View dragHandle;
        public TextView titleText;
        public ImageView dragIcon;
        public ImageButton actionButton;
        public LinearLayout divider;

        public ThingViewHolder(View itemView) {
            super(itemView);
            container = (FrameLayout) itemView.findViewById(R.id.container);
            dragHandle = itemView.findViewById(R.id.drag_handle);
            // The title uses the platform id text1, not an app id.
            titleText = (TextView) itemView.findViewById(android.R.id.text1);
            dragIcon = (ImageView) itemView.findViewById(R.id.iv_drag);
            actionButton = (ImageButton) itemView.findViewById(R.id.ibt);
            divider = (LinearLayout) itemView.findViewById(R.id.ll_divider);
        }

        @Override
        public View getSwipeableContainerView() {
            return container;
        }
    }

    /**
     * pinned records whether onPerformAction() actually changed the item, so onSlideAnimationEnd() reports only a real pin.
     */
    private static class SwipePinAction extends com.h6ah4i.android.widget.advrecyclerview.swipeable.action.SwipeResultActionMoveToSwipedDirection {
        private ThingAdapter adapter;
        private final int position;
        private boolean pinned;

        SwipePinAction(ThingAdapter adapter, int position) {
            this.adapter = adapter;
            this.position = position;
        }

        @Override
        protected void onCleanUp() {
            super.onCleanUp();
            // onPerformAction() and onSlideAnimationEnd() dereference adapter, so they must not run after this.
            adapter = null;
        }

        @Override
        protected void onPerformAction() {
            super.onPerformAction();
            ItemSource.Item item = adapter.store.getItem(position);
            // An entry that is already checked is left alone, and pinned stays false, so no
            // onItemPinned follows.
            if (!item.isChecked()) {
                item.setChecked(true);
                // The rebind slides the container out to the left, because the item is now
                // checked.
                adapter.notifyItemChanged(position);
                pinned = true;
            }
        }

        @Override
        protected void onSlideAnimationEnd() {
            super.onSlideAnimationEnd();
            if (pinned) {
                if (adapter.listener != null) {
                    // The position reported is the one captured when the swipe ended.
                    adapter.listener.onItemPinned(position);
                }
            }
        }
    }

    /**
     * Clears the checked flag and rebinds the row, so its slide amount returns to 0; no listener
     * call follows.
     */
    private static class SwipeUnpinAction extends com.h6ah4i.android.widget.advrecyclerview.swipeable.action.SwipeResultActionDefault {
        private ThingAdapter adapter;
        private final int position;

        SwipeUnpinAction(ThingAdapter adapter, int position) {
            this.adapter = adapter;
            this.position = position;
        }

        @Override
        protected void onCleanUp() {
            super.onCleanUp();
            // After cleanup onPerformAction must not run, because it would dereference adapter.
            adapter = null;
        }

        @Override
        protected void onPerformAction() {
            super.onPerformAction();
            ItemSource.Item item = adapter.store.getItem(position);
            if (item.isChecked()) {
                item.setChecked(false);
                adapter.notifyItemChanged(position);
            }
        }
    }

    private static class SwipeDeleteAction extends com.h6ah4i.android.widget.advrecyclerview.swipeable.action.SwipeResultActionRemoveItem {
        private ThingAdapter adapter;
        private final int position;
        private long localId;
        private String uuid;

        SwipeDeleteAction(ThingAdapter adapter, int position) {
            this.adapter = adapter;
            this.position = position;
            // The uuid is read now, while the item still exists, because onPerformAction() removes it before onSlideAnimationEnd()
            // reports it.
            this.uuid = adapter.getUuid(position);
            localId = adapter.getItemId(position);
        }

        @Override
        protected void onCleanUp() {
            super.onCleanUp();
            adapter = null;
        }

        @Override
        protected void onPerformAction() {
            super.onPerformAction();
            // The store shrinks before the notify call, so getItemCount already matches when
            // RecyclerView removes the row.
            adapter.store.removeAt(position);
            adapter.notifyItemRemoved(position);
        }

        @Override
        protected void onSlideAnimationEnd() {
            super.onSlideAnimationEnd();
            if (adapter.listener != null) {
                // The host receives the uuid that was read in the constructor, because the item is
                // no longer in the store.
                adapter.listener.onItemDeleted(uuid);
            }
        }
    }

    /**
     * These empty interfaces inherit the library's constants, so the code can use short names such
     * as Draggable.STATE_FLAG_IS_ACTIVE and Swipeable.RESULT_SWIPED_LEFT.
     */
    private interface Draggable extends com.h6ah4i.android.widget.advrecyclerview.draggable.DraggableItemConstants {
    }

    private interface Swipeable extends com.h6ah4i.android.widget.advrecyclerview.swipeable.SwipeableItemConstants {

    }

}
