/*
 * Shows each HistoryMarkBean as a list row with two text lines. A newly inflated row gets a
 * ViewHolder stored as its tag, and a recycled row gets that holder back from its tag, so the two
 * findViewById lookups run once per row view.
 */
package com.garrator.yoli.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.blankj.utilcode.util.StringUtils;
import com.garrator.yoli.R;
import com.garrator.yoli.bean.HistoryMarkBean;

public class HistoryMarkAdapter extends BaseDataAdapter<HistoryMarkBean> {
    static class ViewHolder {
        TextView timeText;
        TextView rateText;
    }

    public HistoryMarkAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HistoryMarkAdapter.ViewHolder hold;
        View view;
        HistoryMarkBean bean = getItemAt(position);
        if (convertView == null) {
            hold = new HistoryMarkAdapter.ViewHolder();
            view = inflater.inflate(R.layout.adapter_history_mark_item, null);

            // The rate line goes into the view with id mobile and the time line into the view with
            // id name.
            hold.rateText = view.findViewById(R.id.mobile);
            hold.timeText = view.findViewById(R.id.name);

            view.setTag(hold);
        } else {
            view = convertView;
            hold = (HistoryMarkAdapter.ViewHolder) view.getTag();
        }

        // Joins day, week and the start-end span with single spaces, so day 12, week Mon, start
        // 22:00 and end 06:30 give "12 Mon 22:00-06:30". A null field prints as "null".
        hold.timeText.setText(bean.getDay() + " " +  bean.getWeek() + " " + bean.getStart() + "-" + bean.getEnd());
        // Each rate string is printed as given, after its localized title and a full-width colon,
        // and followed by "bpm" and a full-width semicolon.
        hold.rateText.setText(StringUtils.getString(R.string.hr_title) +"："+bean.gethRate()+ "bpm；" + StringUtils.getString(R.string.rr_title)+"："+bean.getrRate()+"bpm；");
        return view;
    }

}
