/*
 * Shows a list of JSON app records as rows with an icon, a name and a description, and reports
 * taps to one ItemMoveListener. Each bind stores the row's adapter position in the row view's tag.
 * onClick reads that tag back and passes the tapped view id and the position on.
 */
package net.renretix.tomato.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.List;

import net.renretix.tomato.R;
import net.renretix.tomato.util.support.ItemMoveListener;

import org.json.JSONObject;

public class AppRecAdapter extends RecyclerView.Adapter<AppRecAdapter.AppViewHolder> implements View.OnClickListener {
	//region 变量
	private List<JSONObject> apps;
	private ItemMoveListener listener;
	//endregion

	//region 构造函数
	public AppRecAdapter(List<JSONObject> data) {
		this.apps = data;
	}
	//endregion

	//region 接口实现
	@Override
	public int getItemCount() {
		return null == apps ? 0 : apps.size();
	}

	@Override
	public void onBindViewHolder(AppViewHolder holder, int i) {
		JSONObject data = apps.get(i);
		holder.view.setTag(i);
		holder.view.setOnClickListener(this);

		// A missing appName or dis key falls back to an empty string instead of failing the bind.
		holder.name.setText(data.optString("appName", ""));
		holder.description.setText(data.optString("dis", ""));

		// Glide loads the icon URL string into the logo view, tied to that view's context.
		Glide.with(holder.logo.getContext()).load(data.optString("icon")).into(holder.logo);
	}

	@Override
	public AppViewHolder onCreateViewHolder(ViewGroup parent, int i) {
		LayoutInflater inflater = LayoutInflater.from(parent.getContext());
		View view = inflater.inflate(R.layout.item_app_rec, parent, false);
		return new AppViewHolder(view);
	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		// The tag holds the position from the last bind; with no listener set, the click is
		// dropped.
		int pos = (int) v.getTag();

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
	class AppViewHolder extends RecyclerView.ViewHolder {
		View view;
		ImageView logo;
		TextView name;
		TextView description;

		public AppViewHolder(View item) {
			super(item);
			view = item;
			logo = (ImageView) item.findViewById(R.id.iv_logo);
			name = (TextView) item.findViewById(R.id.tv_name);
			description = (TextView) item.findViewById(R.id.tv_dis);
		}
	}
	//endregion
}
