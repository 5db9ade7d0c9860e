package com.dorbeza.djstudiodemo;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import com.dorbeza.djstudio.model.SkinItem;
import com.dorbeza.djstudio.utils.PrefConstants;

/**
 * Row 0 is the bundle header and buys every skin. A free or owned skin becomes the selected skin
 * and its index is stored; any other skin shows its preview.
 */
final class SkinItemClickListener implements AdapterView.OnItemClickListener {
    final SkinActivity activity;

    SkinItemClickListener(SkinActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (position == 0) {
            activity.buySkin("com.dorbeza.djstudio.key");
            return;
        }
        int index = position - 1;
        if (index >= activity.skins.size()) return;
        SkinItem skin = activity.skins.get(index);
        if (skin.free || skin.purchased) {
            activity.selectedSkin = index;
            activity.getSharedPreferences(PrefConstants.PREF_NAME, Context.MODE_PRIVATE).edit()
                    .putInt(PrefConstants.PREF_KEY_SKIN_INDEX, index).commit();
            if (activity.skinAdapter != null) {
                activity.skinAdapter.setSelectedPosition(index);
                activity.skinAdapter.notifyDataSetChanged();
            }
        } else {
            activity.showSkin(skin.image);
        }
    }
}
