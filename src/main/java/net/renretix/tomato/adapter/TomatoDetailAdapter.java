/*
 * Shows a tomato session list in which position 0 is a fixed header row and every later position
 * is a work or rest record. getItemViewType returns 0 for the header and the record's tomato type
 * otherwise. onCreateViewHolder picks the header, work or rest layout from that value. Only the
 * header row is clickable, and its tap reaches the ItemMoveListener with index 0.
 */
package net.renretix.tomato.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import me.renrofen.libdata.entity.tomato.EtTomato;

import net.renretix.tomato.R;
import net.renretix.tomato.storage2.TomatoConstants;
import net.renretix.tomato.util.support.ItemMoveListener;
import net.renretix.tomato.util.support.TimeUtils;

public class TomatoDetailAdapter extends RecyclerView.Adapter<TomatoDetailAdapter.DetailViewHolder> implements View.OnClickListener {
	//region 变量
	private List<EtTomato> items;
	private ItemMoveListener listener;
	//endregion

	//region 构造函数
	public TomatoDetailAdapter(List<EtTomato> data) {
		this.items = data;
	}
	//endregion

	//region 接口函数
	@Override
	public int getItemCount() {
		return null == items ? 0 : items.size();
	}

	@Override
	public int getItemViewType(int position) {
		// The element at index 0 is never read, yet getItemCount counts it, so the list must hold
		// an entry there for the header.
		if (position == 0)
			return 0;
		return items.get(position).getTomatoType();
	}

	@Override
	public void onBindViewHolder(DetailViewHolder holder, int i) {
		if (i == 0) {
			holder.root.setOnClickListener(this);
			holder.root.setTag(i);
		} else {
			EtTomato data = items.get(i);

			int type = data.getTomatoType();
			int status = data.getStatus();

			long startTime = data.getStartTime();
			long endTime = data.getEndTime();

			int minute = TimeUtils.minutesBetween(startTime, endTime);
			String timeRange = TimeUtils.formatRange(startTime, endTime);
			// Work rows format the minute count into txt_work_dis and every other type into
			// txt_rest_dis, which matches onCreateViewHolder giving the rest layout to any type
			// other than TYPE_WORK.
			if (type == TomatoConstants.TYPE_WORK) {
				// 工作状态
				holder.description.setText(holder.description.getContext().getString(R.string.txt_work_dis, minute));
			} else {
				// 休息状态
				holder.description.setText(holder.description.getContext().getString(R.string.txt_rest_dis, minute));
			}
			holder.duration.setText(timeRange);
		}
	}

	@Override
	public DetailViewHolder onCreateViewHolder(ViewGroup parent, int type) {
		LayoutInflater inflater = LayoutInflater.from(parent.getContext());
		View view;

		// Any type that is neither 0 nor TYPE_WORK falls through to the rest layout.
		if (type == 0)
			view = inflater.inflate(R.layout.item_thing_detail_new, parent, false);
		else if (type == TomatoConstants.TYPE_WORK)
			view = inflater.inflate(R.layout.item_thing_detail_work, parent, false);
		else
			view = inflater.inflate(R.layout.item_thing_detail_rest, parent, false);

		return new DetailViewHolder(view);
	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		int index = (int) v.getTag();

		if (null != listener) {
			listener.onMove(viewId, index);
		}
	}
	//endregion

	//region 其他函数
	public void setListener(ItemMoveListener listener) {
		this.listener = listener;
	}
	//endregion

	//region 内部类
	class DetailViewHolder extends RecyclerView.ViewHolder {
		View root;
		TextView description;
		TextView duration;

		public DetailViewHolder(View item) {
			super(item);

			// A lookup returns null when the inflated layout lacks that id; binding touches only
			// root for the header, and only description and duration for records.
			root = item.findViewById(R.id.rlbt_root);
			description = (TextView) item.findViewById(R.id.tv_dis);
			duration = (TextView) item.findViewById(R.id.tv_duration);
		}
	}
	//endregion
}
