/*
 * Lists RegionUser entries with an avatar loaded through ImageLoader, the nickname and the remark
 * name, and reuses rows through a tagged holder.
 */
package com.garrator.yoli.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garrator.yoli.utils.ImageLoader;
import com.garrator.yoli.R;
import com.garrator.yoli.bean.RegionUser;
import com.garrator.yoli.ui.view.CircleImageView;

public class LinkListAdapter extends BaseDataAdapter<RegionUser> {
    public LinkListAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LinkViewHolder viewHolder;
        RegionUser item = getItemAt(position);
        if (convertView == null) {
            viewHolder = new LinkViewHolder();
            convertView = inflater.inflate(R.layout.adapter_link_list_item, null);
            viewHolder.iconView = (CircleImageView) convertView.findViewById(R.id.icon_image);
            viewHolder.nameView = (TextView) convertView.findViewById(R.id.tv_user_name);
            viewHolder.nickView = (TextView) convertView.findViewById(R.id.tv_nick_name);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (LinkViewHolder) convertView.getTag();
        }
        // The avatar is requested on every bind, including for recycled rows, so the image follows
        // the current user.
        ImageLoader.loadImage(context,item.getAvatar(),viewHolder.iconView);
        // Both text fields fall back to an empty string for null or empty values, which also
        // clears text left over from a recycled row.
        viewHolder.nameView.setText(TextUtils.isEmpty(item.getNickname()) ? "" : item.getNickname());
        viewHolder.nickView.setText(!TextUtils.isEmpty(item.getRemarkName()) ? item.getRemarkName() : "");
        return convertView;
    }

    class LinkViewHolder {
        TextView nameView;
        TextView nickView;
        CircleImageView iconView;

        LinkViewHolder() {
        }
    }
}
