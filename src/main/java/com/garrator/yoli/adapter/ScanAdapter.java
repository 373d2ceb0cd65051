/*
 * Lists scanned AudioInfo items and lets the user tick rows. A tap toggles the row's item in a
 * separate selected list and swaps the check icon straight away. Because the selection is kept
 * apart from the row data, clearing or replacing rows leaves it untouched. initData hands the live
 * selection list to the caller.
 */
package com.garrator.yoli.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrator.yoli.R;
import com.garrator.yoli.bean.AudioInfo;

import java.util.ArrayList;

public class ScanAdapter extends BaseDataAdapter<AudioInfo> {

    public ScanAdapter(Context context) {
        super(context);
        selected = new ArrayList<>();
    }

    /**
     * contains and remove use AudioInfo.equals, so two equal items count as a single selection.
     */
    private ArrayList<AudioInfo> selected;

    /**
     * Returns the live selection list; it is a separate method from BaseDataAdapter's private
     * initData.
     */
    public ArrayList<AudioInfo> initData() {
        return selected;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ScanViewHolder viewHolder;
        final AudioInfo audio = getItemAt(position);
        if (convertView == null) {
            viewHolder = new ScanViewHolder();
            convertView = inflater.inflate(R.layout.adapter_album_item_layout, null);
            viewHolder.nameView = (TextView) convertView.findViewById(R.id.name);
            viewHolder.playView = (ImageView) convertView.findViewById(R.id.play);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ScanViewHolder) convertView.getTag();
        }

        viewHolder.nameView.setText(TextUtils.isEmpty(audio.getSongName()) ? "" : audio.getSongName());
        final ScanViewHolder clickHolder = viewHolder;
        // Set on every bind, so a recycled row shows the tick state of the item it now holds.
        if (selected.contains(audio)) {
            viewHolder.playView.setImageResource(R.drawable.smart_alarm_checked);
        } else {
            viewHolder.playView.setImageBitmap(null);
        }
        // A new listener replaces the old one on each bind, so a recycled row toggles the item it
        // now shows, through the final references captured above.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selected.contains(audio)) {
                    selected.remove(audio);
                    clickHolder.playView.setImageBitmap(null);
                } else {
                    selected.add(audio);
                    clickHolder.playView.setImageResource(R.drawable.smart_alarm_checked);
                }
            }
        });
        return convertView;
    }


    class ScanViewHolder {
        TextView nameView;
        ImageView playView;

        ScanViewHolder() {
        }
    }
}
