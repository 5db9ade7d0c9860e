/*
 * Binds SkinItem entries to skin_row views. Each row shows the skin's title, description and
 * price, and an asset image loaded through Universal Image Loader with a striped placeholder. The
 * row at selectedPosition gets a checked radio button. Free or purchased skins show the radio
 * button, and the others show a price button that reports the position and sku to the SkinListener
 * through a SkinClickListener. setSelectedPosition only stores the index, so the rows change the
 * next time getView runs.
 */
package com.dorbeza.djstudio.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dorbeza.djstudio.listener.SkinClickListener;
import com.dorbeza.djstudio.listener.SkinListener;
import com.dorbeza.djstudio.model.SkinItem;
import com.dorbeza.djstudiodemo.R;

import java.util.ArrayList;

public final class SkinListAdapter extends ArrayAdapter<SkinItem> {
	Context context;
	int layoutId;
    /**
     * Starts at 0, so the first row is checked until setSelectedPosition is called.
     */
    int selectedPosition = 0;
    SkinListener itemListener;
    DisplayImageOptions displayOptions;

	public SkinListAdapter(Context ctx, int i, ArrayList<SkinItem> fullList, SkinListener list) {
		super(ctx, R.layout.skin_row, fullList);
		this.itemListener = list;
		context = ctx;
		layoutId = R.layout.skin_row;
        
        // The stripes drawable covers loading, an empty URI and failure alike. Memory and disk
        // caching spare rows that are shown again from reloading their asset.
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.showImageOnLoading(R.drawable.stripes);
        builder.showImageForEmptyUri(R.drawable.stripes);
        builder.showImageOnFail(R.drawable.stripes);
        builder.cacheInMemory(true);
		builder.cacheOnDisk(true);
        displayOptions = builder.build();
	}

    /**
     * No redraw is requested here, so the checked radio button moves only when the list next calls
     * getView.
     */
    public final void setSelectedPosition(int position) {
        this.selectedPosition = position;
    }

    @Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		SkinRowHolder holder;
		if (convertView == null) {
			convertView = View.inflate(context, layoutId, null);
			holder = new SkinRowHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.adapterIcon);
            holder.title = (TextView) convertView.findViewById(R.id.adapterTitle);
            holder.description = (TextView) convertView.findViewById(R.id.adapterDesc);
            holder.price = (Button) convertView.findViewById(R.id.adapterPrice);
            holder.radiobox = (RadioButton) convertView.findViewById(R.id.adapterRB);
			convertView.setTag(holder);
		} else {
			holder = (SkinRowHolder)convertView.getTag();
		}

        holder.title.setText(getItem(position).title);
        holder.description.setText(getItem(position).description);
        holder.price.setText(getItem(position).price);
        // A new listener is created on every bind, so it always carries this row's current
        // position and sku.
        SkinClickListener lst = new SkinClickListener(itemListener, position, getItem(position).sku);
        holder.price.setOnClickListener(lst);
        String imgUri = "assets://" + getItem(position).image;
		ImageLoader.getInstance().displayImage(imgUri, holder.icon, displayOptions);

        // The checked state is set both ways on every bind because a recycled row keeps its last
        // checked state.
        if (selectedPosition == position) {
            holder.radiobox.setChecked(true);
        } else {
            holder.radiobox.setChecked(false);
        }
        // Free and purchased skins show only the radio button for selection; the others show only
        // the price button.
        if (getItem(position).purchased || getItem(position).free) {
            holder.radiobox.setVisibility(View.VISIBLE);
            holder.price.setVisibility(View.GONE);
        } else {
            holder.radiobox.setVisibility(View.GONE);
            holder.price.setVisibility(View.VISIBLE);
        }

		return convertView;
	}
}
