/*
 * Renders push history rows. An item whose type is "push" shows as a system notification, with its
 * icon and plain content. Any other type shows as a feedback reply, with "RE:" before the content.
 * The creation time is read as seconds and shown as a yyyy-MM-dd date, and empty content shows an
 * image placeholder.
 */
package com.garrator.yoli.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrator.yoli.R;
import com.garrator.yoli.bean.PushBean;

import java.text.SimpleDateFormat;
import java.util.Date;

public class HistoryListOfPushAdapter extends BaseDataAdapter<PushBean> {

    public HistoryListOfPushAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PushViewHolder viewHolder;
        PushBean pushBean = getItemAt(position);
        if (convertView == null) {
            viewHolder = new PushViewHolder();
            convertView = inflater.inflate(R.layout.adapter_history_list_of_push, null);
            viewHolder.titleView = convertView.findViewById(R.id.push_title);
            viewHolder.timeView = convertView.findViewById(R.id.push_time);
            viewHolder.contentView = convertView.findViewById(R.id.push_content);
            viewHolder.iconView = convertView.findViewById(R.id.iv_title_icon);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (PushViewHolder) convertView.getTag();
        }
        // 设置标题
        viewHolder.titleView.setText("push".equals(pushBean.getType()) ? "系统通知" : "反馈回复");
        viewHolder.iconView.setImageResource("push".equals(pushBean.getType()) ? R.drawable.system_notification : R.drawable.feedback_reply);
        // 设置时间
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        // Seconds are turned into milliseconds in long arithmetic, so even an int getter value
        // such as 1,700,000,000 does not overflow when multiplied by 1000.
        Date date = new Date(pushBean.getCreate_at() * 1000L);
        viewHolder.timeView.setText(format.format(date));
        // 内容
        String header = "push".equals(pushBean.getType()) ? "" : "RE:";
        viewHolder.contentView.setText(header + getContentText(pushBean));

        return convertView;
    }

    private String getContentText(PushBean pushBean) {
        // Null or empty content shows the image placeholder text instead.
        return !TextUtils.isEmpty(pushBean.getContent()) ? pushBean.getContent() : "[图片]";
    }

    class PushViewHolder {
        TextView titleView;
        TextView timeView;
        TextView contentView;
        ImageView iconView;
    }
}
