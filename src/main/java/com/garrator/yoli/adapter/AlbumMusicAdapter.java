/*
 * Lists an album's Music items, each with its name and a play or pause icon. Every row starts with
 * the play icon. Only the row whose musicId matches the item the activity's player service is
 * currently playing, while that player is not paused, switches to pause.
 */
package com.garrator.yoli.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrator.yoli.R;
import com.garrator.yoli.bean.BaseBean;
import com.garrator.yoli.bean.Music;
import com.garrator.yoli.ui.AlbumActivity;

public class AlbumMusicAdapter extends BaseDataAdapter<Music> {
    AlbumActivity activity;

    /**
     * context2 may be null; the rows then always show the play icon.
     */
    public AlbumMusicAdapter(Context context, AlbumActivity context2) {
        super(context);
        activity = context2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MusicViewHolder viewHolder;
        Music item = getItemAt(position);
        if (convertView == null) {
            viewHolder = new MusicViewHolder();
            convertView = inflater.inflate(R.layout.adapter_album_item_layout, null);
            viewHolder.nameView = (TextView) convertView.findViewById(R.id.name);
            viewHolder.playView = (ImageView) convertView.findViewById(R.id.play);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (MusicViewHolder) convertView.getTag();
        }
        // Reset on every bind because a recycled row may still show the pause icon from its
        // previous item.
        viewHolder.playView.setImageResource(R.drawable.play);
        viewHolder.nameView.setText(TextUtils.isEmpty(item.getName()) ? "" :
                item.getName());
        if (activity != null && activity.playerService != null) {
            BaseBean curItem = activity.playerService.getCurrent();
            if (curItem instanceof Music) {
                // Matching is by musicId rather than by object identity, and an AudioInfo being
                // played never matches, because of the instanceof check above.
                if (((Music) curItem).getMusicId().equals(item.getMusicId()) && activity.playerService.getPlayer() != null) {
                    if (activity.playerService.getPlayer().isPause()) {
                        viewHolder.playView.setImageResource(R.drawable.play);
                    } else {
                        viewHolder.playView.setImageResource(R.drawable.pause);
                    }
                }
            }
        }
        return convertView;
    }


    class MusicViewHolder {
        TextView nameView;
        ImageView playView;

        MusicViewHolder() {
        }
    }
}
