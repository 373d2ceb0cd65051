/*
 * Shows each WarningBean as a row with its mobile number and username, recycling rows through a
 * holder stored in the view's tag.
 */
package com.garrator.yoli.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garrator.yoli.R;
import com.garrator.yoli.bean.WarningBean;

public class EarlyWarningAdapter extends BaseDataAdapter<WarningBean> {
    public EarlyWarningAdapter(Context context2) {
        super(context2);
    }

    public View getView(int position, View convertView, ViewGroup arg2) {
        EarlyWarningViewHolder viewHolder;
        WarningBean item = getItemAt(position);
        if (convertView == null) {
            viewHolder = new EarlyWarningViewHolder();
            convertView = inflater.inflate(R.layout.adapter_early_warning_item_layout, null);
            viewHolder.mobileView = (TextView) convertView.findViewById(R.id.mobile);
            viewHolder.nameView = (TextView) convertView.findViewById(R.id.name);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (EarlyWarningViewHolder) convertView.getTag();
        }
        // Both fields are set on every bind, so a recycled row does not keep text from its
        // previous item.
        viewHolder.mobileView.setText(item.getMobile());
        viewHolder.nameView.setText(item.getUsername());
        return convertView;
    }

    class EarlyWarningViewHolder {
        TextView mobileView;
        TextView nameView;

        EarlyWarningViewHolder() {
        }
    }
}
