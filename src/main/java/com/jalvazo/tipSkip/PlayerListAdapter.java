/*
 * List adapter showing one row per activity entry with its label and icon. Null entries stand for
 * disabled apps: a null at position 0 shows the inactive music player image and message, any other
 * null a generic disabled row. Rows are recycled, so every branch sets both the text and the
 * image.
 */
package com.jalvazo.tipSkip;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

final class PlayerListAdapter extends BaseAdapter {

    private ArrayList<ActivityInfo> apps;
    private LayoutInflater inflater;
    private PackageManager packageManager;
    final BuyActivity activity;

    public PlayerListAdapter(BuyActivity a, Context context, ArrayList<ActivityInfo> appList) {
        activity = a;
        apps = appList;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Kept for icon loading on each row.
        packageManager = activity.getPackageManager();
    }

    @Override
    public final int getCount() {
        // Null entries are counted too, so each disabled slot still gets a row.
        return apps.size();
    }

    @Override
    public final Object getItem(int position) {
        return apps.get(position);
    }

    @Override
    public final long getItemId(int position) {
        // Ids are just positions, so they follow the list order rather than the app.
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {

        View view;
        // Inflates a new row only when the list has none to recycle.
        if (convertView == null) {
            view = inflater.inflate(R.layout.player_list_item, null);
        } else {
            view = convertView;
        }

        TextView textView = (TextView) view.findViewById(R.id.player_list_item_textView);
        ImageView imageView = (ImageView) view.findViewById(R.id.player_list_item_imageView);
        // Both views are set in each branch, otherwise a recycled row would keep the previous
        // app's label or icon.
        if(apps.get(position)!= null){
            textView.setText(apps.get(position).loadLabel(activity.getPackageManager()).toString());
            imageView.setImageDrawable(apps.get(position).loadIcon(packageManager));
        }else if(position == 0){
            imageView.setImageResource(R.drawable.googleplay_inactive);
            textView.setText("Google Play Music is disabled");
        }else{
            imageView.setImageResource(R.drawable.ic_launcher);
            textView.setText("App disabled");
        }
        return view;
    }
}
