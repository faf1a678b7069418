/*
 * Builds one ImageView per URL in a list for a GridView and loads each image with Picasso.
 * getCount, getItem and getView all read the same urls list, so its size and order set the grid's
 * cells. Views that the grid hands back are reused: their size is set again and a new image load
 * is started on each call.
 */
package eu.tellatro.card.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.tellatro.patientapp.R;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Grid of square image tiles, one per URL, loaded with Picasso.
 */
public class ImageGridAdapter extends BaseAdapter {

    private Context context;

    /**
     * Held by reference, not copied, so a position past its end throws from get.
     */
    private ArrayList<String> urls;

    public ImageGridAdapter(Context context, ArrayList<String> urls) {
        this.context = context;
        this.urls = urls;
    }

    @Override
    public int getCount() {
        return urls.size();
    }

    @Override
    public String getItem(int position) {
        return urls.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an item's id changes when items before it are added
        // or removed.
        return position;
    }

    /**
     * Each tile is as tall as the grid's column is wide. parent must be the GridView.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is null or a tile this method made before, so the cast holds as long as the
        // grid reuses only these views.
        ImageView imageView = (ImageView) convertView;
        if (imageView == null) {
            imageView = new ImageView(context);
            imageView.setId(R.id.imageView);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        // Applied on each call, reused tiles included, so every tile follows the current column
        // width.
        imageView.setLayoutParams(new GridView.LayoutParams(GridView.LayoutParams.MATCH_PARENT, ((GridView) parent).getColumnWidth()));

        // Loading into a reused view replaces Picasso's earlier request for it, so the tile does
        // not end up with the old position's image.
        Picasso.with(context)
                .load(urls.get(position))
                .into(imageView);

        return imageView;
    }
}
