package net.renretix.tomato.adapter;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import me.renrofen.libdata.entity.message.EtMessage;
import me.renrofen.libdata.entity.message.EtMessageUser;
import me.renrofen.libutil.CollectionUtil;
import me.renrofen.libutil.DateUtil;

import net.renretix.tomato.R;
import net.renretix.tomato.util.support.ItemMoveListener;

/**
 * Lists messages with a title and a formatted creation time, and styles each title by whether the
 * message has been read. Read state comes from a second list of per-user records passed in beside
 * the messages, and each bind scans that list for the message's id. Row taps go to one
 * ItemMoveListener as the view id and the position kept in the row's tag.
 */
public class MessageAdapter extends RecyclerView.Adapter<MessageAdapter.MessageViewHolder> implements View.OnClickListener {
	//region 变量
	private List<EtMessage> messages;
	private List<EtMessageUser> messageUsers;
	private ItemMoveListener listener;
	//endregion

	//region 构造函数
	public MessageAdapter(List<EtMessage> list, List<EtMessageUser> data) {
		this.messages = list;
		this.messageUsers = data;
	}
	//endregion

	//region 内部函数
	private boolean isMessageRead(String msgId) {
		// With no user records at all, every message counts as unread.
		if (CollectionUtil.isEmpty(messageUsers))
			return false;
		boolean isRead = false;

		for (EtMessageUser msgUser : messageUsers) {
			// A message is read only when some record has its id and status 1; a record with the
			// same id but status 0 leaves it unread. The scan stops at the first match, so each
			// bind costs up to one pass over the records.
			if (msgUser.getMessageId().equals(msgId) && msgUser.getStatus() == 1) {
				isRead = true;
				break;
			}
		}
		return isRead;
	}
	//endregion

	//region 接口函数
	@Override
	public int getItemCount() {
		return null == messages ? 0 : messages.size();
	}

	@Override
	public void onBindViewHolder(MessageViewHolder holder, int i) {
		holder.view.setTag(i);
		holder.view.setOnClickListener(this);

		EtMessage data = messages.get(i);
		holder.title.setText(data.getTitle());
		holder.time.setText(DateUtil.formatTime(data.getCreatedAt()));

		// 设置时间左侧的图标
		int size = holder.time.getContext().getResources().getDimensionPixelSize(R.dimen.dp14);
		Drawable leftIcon = holder.time.getContext().getResources().getDrawable(R.mipmap.ic_time);
		// setCompoundDrawables draws the icon with the bounds as set, so it is sized here to a
		// dp14 square; without bounds it would have zero size.
		leftIcon.setBounds(0, 0, size, size);
		holder.time.setCompoundDrawables(leftIcon, null, null, null);
		// The padding value is in pixels, not dp.
		holder.time.setCompoundDrawablePadding(10);

		// Both branches set the color and the typeface, because a recycled holder would otherwise
		// carry the style of the previous message.
		if (isMessageRead(data.getId())) {
			// 已读，使用暗色调
			holder.title.setTextColor(0xFF666666);
			holder.title.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
		} else {
			// 未读，使用高亮
			holder.title.setTextColor(0xFF333333);
			holder.title.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
		}
	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		int pos = (int) v.getTag();

		if (null != listener) {
			listener.onMove(viewId, pos);
		}
	}

	@Override
	public MessageViewHolder onCreateViewHolder(ViewGroup parent, int i) {
		LayoutInflater inflater = LayoutInflater.from(parent.getContext());
		View view = inflater.inflate(R.layout.item_msg_sys, parent, false);

		return new MessageViewHolder(view);
	}
	//endregion

	//region 其他函数
	public void setListener(ItemMoveListener listener) {
		this.listener = listener;
	}
	//endregion

	//region 内部类
	class MessageViewHolder extends RecyclerView.ViewHolder {
		View view;
		TextView title;
		TextView time;

		public MessageViewHolder(View item) {
			super(item);
			view = item;
			title = (TextView) item.findViewById(R.id.tv_title);
			time = (TextView) item.findViewById(R.id.tv_time);
		}
	}
	//endregion
}
