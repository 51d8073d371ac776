/*
 * Lists help entries by title and forwards a tap on any row to one ItemMoveListener as the row
 * view's id plus its position. The position travels through the row view's tag, which is set on
 * every bind, so onClick needs no lookup.
 */
package net.renretix.tomato.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import me.renrofen.libdata.entity.help.EtHelp;

import net.renretix.tomato.R;
import net.renretix.tomato.util.support.ItemMoveListener;

public class HelpAdapter extends RecyclerView.Adapter<HelpAdapter.HelpViewHolder> implements View.OnClickListener {
	//region 变量
	private List<EtHelp> helps;
	private ItemMoveListener listener;
	//endregion

	//region 构造函数
	public HelpAdapter(List<EtHelp> data) {
		this.helps = data;
	}
	//endregion

	//region 接口实现
	@Override
	public int getItemCount() {
		return null == helps ? 0 : helps.size();
	}

	@Override
	public void onBindViewHolder(HelpViewHolder holder, int i) {
		// Tag and listener are reset on every bind, because a recycled holder would otherwise keep
		// the position of the row it showed before.
		holder.view.setTag(i);
		holder.view.setOnClickListener(this);

		EtHelp data = helps.get(i);
		holder.title.setText(data.getTitle());
	}

	@Override
	public HelpViewHolder onCreateViewHolder(ViewGroup parent, int i) {
		LayoutInflater inflater = LayoutInflater.from(parent.getContext());
		View view = inflater.inflate(R.layout.item_help, parent, false);
		return new HelpViewHolder(view);
	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		int pos = (int) v.getTag();

		// Until setListener has been called, taps are ignored.
		if (null != listener) {
			listener.onMove(viewId, pos);
		}
	}
	//endregion

	//region 其他函数
	public void setListener(ItemMoveListener listener) {
		this.listener = listener;
	}
	//endregion

	//region 内部类
	class HelpViewHolder extends RecyclerView.ViewHolder {
		View view;
		TextView title;

		public HelpViewHolder(View item) {
			super(item);
			view = item;
			title = (TextView) item.findViewById(R.id.tv_title);
		}
	}
	//endregion
}
