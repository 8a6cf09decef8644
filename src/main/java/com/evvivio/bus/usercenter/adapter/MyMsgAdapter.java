/*
 * Shows messages with a title, content, a read or unread icon and a time, and marks a message read
 * when its row is tapped. A tap on an unread row sets is_read to 1 in the local list, redraws, and
 * reports the read through Server.setMsgRead. That report carries the current user's token, the
 * message's user id and its timestamp. The list may be null and can be replaced with setList.
 */
package com.evvivio.bus.usercenter.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvivio.bus.ContactApplication;
import com.evvivio.bus.R;
import com.evvivio.bus.network.Server;
import com.evvivio.bus.usercenter.model.MyMsgEntity;
import com.evvivio.bus.utils.DateUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

public class MyMsgAdapter extends BaseAdapter{
	List<MyMsgEntity> myMsgEntitys;
	Context context;

	public MyMsgAdapter(List<MyMsgEntity> myMsgEntitys, Context context) {
		super();
		this.myMsgEntitys = myMsgEntitys;
		this.context = context;
	}
	@Override
	public int getCount() {
		return null == myMsgEntitys ? 0 : myMsgEntitys.size();
	}

	@Override
	public Object getItem(int position) {
		return myMsgEntitys.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(null==convertView){
			convertView = LayoutInflater.from(context).inflate(R.layout.mymsg_item, null);
			ViewHandle viewHandle = new ViewHandle();
			ViewUtils.inject(viewHandle,convertView);
			convertView.setTag(viewHandle);
		}
		ViewHandle viewHandle = (ViewHandle) convertView.getTag();
		viewHandle.initViewData(position);
		return convertView;
	}
	
	/**
	 * Forwards its three arguments unchanged to Server.setMsgRead.
	 */
	public void setMsgRead(String session,String user_id,String timestamp){
		Server.setMsgRead(session, user_id, timestamp);
	}
	
	private class ViewHandle {
		MyMsgEntity myMsgEntity;
		public void initViewData(final int position) {
			myMsgEntity = myMsgEntitys.get(position);
			msg_title.setText(myMsgEntity.getTitle());
			msg_content.setText(myMsgEntity.getContent());
			// Only is_read == 1 shows R.drawable.read. Any other value, 0 included, shows
			// R.drawable.have_news.
			if(myMsgEntity.getIs_read()==1){
				msg_icon.setImageResource(R.drawable.read);
			}else{
				msg_icon.setImageResource(R.drawable.have_news);
			}
			
			// getTime() is multiplied by 1000L to get milliseconds. The long operand keeps the
			// product in long arithmetic, so 60 becomes 60000 with no int overflow for large
			// values.
			String time = DateUtils.getLongTime(myMsgEntity.getTime()*1000L, "MM-dd");
			// When the message's "MM-dd" string matches the one from
			// DateUtils.formatDateToStringWithNull, the row shows the time of day in "HH:mm"
			// instead of the month and day.
			if(time.equals(DateUtils.formatDateToStringWithNull("MM-dd"))){
				time = DateUtils.getLongTime(myMsgEntity.getTime()*1000L, "HH:mm");
			}
			msg_time.setText(time);
			rl_msg.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Only unread messages trigger an update, so tapping a row that is already
					// read changes nothing and sends no request.
					if(myMsgEntity.getIs_read()==0){
						// The list item is updated before notifyDataSetChanged so that the redraw
						// picks up the read icon.
						myMsgEntitys.get(position).setIs_read(1);
						notifyDataSetChanged();
						setMsgRead(ContactApplication.getApplication().getUserAccount().getToken(), myMsgEntity.getUser_id(), String.valueOf(myMsgEntity.getTimestamp()));
					}
				}
			});
		}
		
		@ViewInject(R.id.msg_icon)
		ImageView msg_icon;
		@ViewInject(R.id.msg_title)
		TextView msg_title;
		@ViewInject(R.id.msg_content)
		TextView msg_content;
		@ViewInject(R.id.msg_time)
		TextView msg_time;
		@ViewInject(R.id.rl_msg)
		RelativeLayout rl_msg;
	}
	
	/**
	 * Swaps the list reference. Null is allowed and results in zero rows.
	 */
	public void setList(List<MyMsgEntity> myMsgEntities) {
		this.myMsgEntitys = myMsgEntities;
		notifyDataSetChanged();
	}
}
