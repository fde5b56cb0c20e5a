/*
 * Binds a list of drawable resource ids to an AdapterView, showing the id at each position in the
 * ImageView of the item layout. getView reuses recycled rows and keeps the ImageView lookup in a
 * ViewHolder tag, so findViewById runs only when a row is first inflated.
 */
package com.liu.animal.sound.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.liu.animal.sound.R;

import java.util.List;

/**
 * 图片资源 Adapter
 */

public class ImageAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<Integer> resourceIds;
    private Context context;

    public ImageAdapter(Context context, List<Integer> resourceIds) {
        this.context = context;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.resourceIds = resourceIds;
    }

    @Override
    public int getCount() {
        return resourceIds.size();
    }

    @Override
    public Object getItem(int position) {
        return resourceIds.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the item id, so an id stays tied to its item only while the list
        // is not reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        int id = resourceIds.get(position);

        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_hew_image, null);
            holder = new ViewHolder();
            holder.imageView = convertView.findViewById(R.id.imageView);
            // The holder stored here is what the else branch reads back when Android passes this
            // view in again as convertView.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.imageView.setImageResource(id);

        return convertView;
    }

    public static class ViewHolder {
        ImageView imageView;
    }
}
