/*
 * Lists to-do items and switches every row between a normal mode with a check button and an edit
 * mode with edit and delete buttons. Each bind tags the row and its buttons with the item's uuid.
 * onClick turns the clicked view id into one of the ACTION constants and passes the uuid and the
 * action to the ThingActionListener. setMode changes the mode and rebinds all rows, so buttons,
 * padding and background follow it.
 */
package net.renretix.tomato.adapter;

import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import me.renrofen.libdata.entity.tomato.EtTomatoThing;

import net.renretix.tomato.R;

/**
 * 事件适配器
 */
public class TomatoThingAdapter extends RecyclerView.Adapter<TomatoThingAdapter.ThingViewHolder> implements View.OnClickListener {
	// region 常量
	public static final int ACTION_ROOT_CLICK = 1;
	/**
	 * These, together with ACTION_ROOT_CLICK, are the codes passed to onItemAction to say which
	 * part of the row was tapped.
	 */
	public static final int ACTION_CHECK = 2;
	public static final int ACTION_EDIT = 3;
	public static final int ACTION_DELETE = 4;

	public static final int MODE_NORMAL = 1;
	public static final int MODE_EDIT = 2;
	// endregion

	// region 变量
	private List<EtTomatoThing> things;
	private ThingActionListener listener;

	/**
	 * Rows start in normal mode; onBindViewHolder treats any value other than MODE_NORMAL as edit
	 * mode.
	 */
	private int mode = MODE_NORMAL;
	// endregion

	// region 构造函数
	public TomatoThingAdapter(List<EtTomatoThing> datas) {
		this.things = datas;
	}
	// endregion

	// region 接口函数
	@Override
	public int getItemCount() {
		return null == things ? 0 : things.size();
	}

	public int getMode() {
		return mode;
	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		// The row and all its buttons carry the item uuid as tag, so the tag identifies the item
		// and the view id identifies the action.
		String id = (String) v.getTag();

		// The listener is called without a null check, so setListener must run before any click. A
		// view with none of these ids does nothing.
		if (viewId == R.id.lc_item_root) {
			listener.onItemAction(id, ACTION_ROOT_CLICK);
		} else if (viewId == R.id.ibt_check) {
			listener.onItemAction(id, ACTION_CHECK);
		} else if (viewId == R.id.ibt_delet) {
			listener.onItemAction(id, ACTION_DELETE);
		} else if (viewId == R.id.ibt_edit) {
			listener.onItemAction(id, ACTION_EDIT);
		}
	}

	@Override
	public void onBindViewHolder(final ThingViewHolder holder, int pos) {
		EtTomatoThing data = things.get(pos);

		holder.view.setTag(data.getUuid());
		holder.view.setOnClickListener(this);

		holder.view.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				if (listener != null)
					listener.onLongPress();
				// Returning false leaves the long press unconsumed, so the ordinary click can
				// still fire when the finger lifts.
				return false;
			}
		});

		holder.content.setText(data.getContent());
		Log.d("ICY", "the content is:" + data.getContent());

		int resId = R.mipmap.ic_radio_checked;
		// Status 0 shows the empty radio; any other status shows it checked.
		if (data.getStatus() == 0)
			resId = R.mipmap.ic_radio_uncheck;
		holder.checkButton.setImageResource(resId);
		holder.checkButton.setTag(data.getUuid());
		holder.editButton.setTag(data.getUuid());
		holder.deleteButton.setTag(data.getUuid());

		holder.checkButton.setOnClickListener(this);
		holder.editButton.setOnClickListener(this);
		holder.deleteButton.setOnClickListener(this);

		int padLarge = holder.content.getContext().getResources().getDimensionPixelSize(R.dimen.dp16);
		// The content's existing top padding is reused for both top and bottom, so only the side
		// padding changes between modes.
		int extraSpace = holder.content.getPaddingTop();

		// Both branches set visibility, padding and background on every bind, because a recycled
		// holder keeps whatever the last mode left on it.
		if (mode == MODE_NORMAL) {
			// 正常模式
			holder.deleteButton.setVisibility(View.GONE);
			holder.editButton.setVisibility(View.GONE);
			holder.checkButton.setVisibility(View.VISIBLE);

			holder.content.setPadding(0, extraSpace, padLarge, extraSpace);

			holder.container.setBackgroundColor(0xFFFFFFFF);
		} else {
			// 编辑上下文
			holder.content.setPadding(padLarge, extraSpace, 0, extraSpace);

			holder.deleteButton.setVisibility(View.VISIBLE);
			holder.editButton.setVisibility(View.VISIBLE);
			holder.checkButton.setVisibility(View.GONE);

			holder.container.setBackgroundResource(R.color.bg_item_normal_state_edit);
		}
	}

	@Override
	public ThingViewHolder onCreateViewHolder(ViewGroup parent, int type) {
		LayoutInflater inflater = LayoutInflater.from(parent.getContext());
		View view = inflater.inflate(R.layout.item_all_things, parent, false);
		return new ThingViewHolder(view);
	}

	public void setListener(ThingActionListener listener) {
		this.listener = listener;
	}

	/**
	 * 设置事件显示模式
	 *
	 * @param modeEdit 如果是{@link #MODE_EDIT}，则显示编辑和删除按钮，否则显示勾选按钮
	 */
	public void setMode(int modeEdit) {
		if (mode != modeEdit) {
			this.mode = modeEdit;
		}
		// Every row is rebound even when the mode did not change.
		notifyDataSetChanged();
	}
	//endregion

	//region 内部类

	public interface ThingActionListener {
		/**
		 * @param uuid 事件ID
		 * @param type 操作类型
		 */
		void onItemAction(String uuid, int type);

		void onLongPress();
	}

	/**
	 * 管理事件列表中的每个完整的item视图的类
	 */
	class ThingViewHolder extends RecyclerView.ViewHolder {
		View view;
		LinearLayout container;
		TextView content;
		ImageButton checkButton;
		ImageButton editButton;
		ImageButton deleteButton;

		public ThingViewHolder(View item) {
			super(item);
			view = item;
			container = (LinearLayout) item.findViewById(R.id.lc_item_container);
			content = (TextView) item.findViewById(R.id.tv_content);
			checkButton = (ImageButton) item.findViewById(R.id.ibt_check);
			editButton = (ImageButton) item.findViewById(R.id.ibt_edit);
			deleteButton = (ImageButton) item.findViewById(R.id.ibt_delet);
		}
	}
	// endregion
}
