/*
 * Adapts a list of StationClass items to list rows: getView reuses the recycled row when one is
 * given, otherwise inflates the platform's one-line text layout, then writes the item's song name
 * into that layout's text view.
 */
package com.lannelin.bobbymcferrin;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Shows each StationClass as one list row with its song title.
 */
public class WordAdapter extends ArrayAdapter<StationClass> {

    public WordAdapter(Context context, ArrayList<StationClass> stations) {
        // Resource id 0 is passed because getView inflates its own layout instead.
        super(context, 0, stations);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View listItemView = convertView;
        // Inflating with attachToRoot false lets the list attach the row itself.
        if (listItemView == null) {
            listItemView = LayoutInflater.from(getContext()).inflate(
                    android.R.layout.simple_list_item_1, parent, false);
        }
        TextView songName = listItemView.findViewById(android.R.id.text1);
        songName.setText(getItem(position).getmSongName());
        return listItemView;
    }
}
