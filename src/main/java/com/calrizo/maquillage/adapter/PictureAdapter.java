/*
 * Displays picture URLs that the user marks by tapping, and reports the marked ones back.
 * Selection lives in a map from list position to a flag that all holders share. replaceAll seeds
 * the map from a list of preselected URLs, a tap toggles a holder's overlay and writes the flag,
 * and getSelects turns the true flags back into URLs.
 */
package com.calrizo.maquillage.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.calrizo.maquillage.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class PictureAdapter extends RecyclerView.Adapter<PictureAdapter.PictureViewHolder> {

    /**
     * Keys are adapter positions, not URLs, so the map is cleared whenever the list is replaced; a
     * deselect stores false rather than removing the key.
     */
    private HashMap<Integer, Boolean> hashMap = new HashMap<>();
    private ArrayList<String> dataList = new ArrayList<>();

    public void replaceAll(ArrayList<String> pictures) {
        replaceAll(pictures, null);
    }

    public void replaceAll(ArrayList<String> pictures,
                           ArrayList<String> selects) {
        hashMap.clear();
        dataList.clear();
        if (pictures != null && pictures.size() > 0) {
            dataList.addAll(pictures);
            // Every position whose URL equals any entry in selects is marked, so repeated URLs are
            // all marked; e.g. pictures [a, b, a] with selects [a] marks positions 0 and 2.
            if (selects != null && selects.size() > 0) {
                int size = dataList.size();
                for (int i = 0; i < size; i++) {
                    int len = selects.size();
                    for (int j = 0; j < len; j++) {
                        if (dataList.get(i).equals(selects.get(j))) {
                            hashMap.put(i, true);
                        }
                    }
                }
            }
        }
        notifyDataSetChanged();
    }

    public ArrayList<String> getSelects() {
        ArrayList<String> selects = new ArrayList<>();
        if (hashMap != null && dataList != null && dataList.size() > 0) {
            int size = dataList.size();
            // Only true flags count, and keys at or beyond the current list size are skipped; the
            // result follows the map's iteration order, not a walk of the list.
            for (Map.Entry<Integer, Boolean> entry : hashMap.entrySet()) {
                if (entry.getValue()) {
                    int position = entry.getKey();
                    if (position < size) {
                        selects.add(dataList.get(position));
                    }
                }
            }
        }
        return selects;
    }

    @Override
    public PictureViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PictureViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_picture, parent, false));
    }

    @Override
    public void onBindViewHolder(PictureViewHolder holder, int position) {
        holder.setData(dataList.get(position), position);
    }

    @Override
    public int getItemCount() {
        return dataList == null ? 0 : dataList.size();
    }

    /**
     * Non-static, so the click listener and setData can read and write the adapter's selection
     * map.
     */
    class PictureViewHolder extends RecyclerView.ViewHolder {

        /**
         * Set on each bind, so the click handler records the flag under the row currently shown.
         */
        int position;
        ImageView ivPicture;
        FrameLayout laySelect;

        PictureViewHolder(View itemView) {
            super(itemView);
            ivPicture = (ImageView) itemView.findViewById(R.id.ivPicture);
            laySelect = (FrameLayout) itemView.findViewById(R.id.laySelect);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The overlay's new visibility is taken as the selection state, which keeps
                    // the view and the map in step after each toggle.
                    laySelect.setVisibility(laySelect.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                    hashMap.put(position, laySelect.getVisibility() == View.VISIBLE);
                }
            });
        }

        void setData(String url, int position) {
            this.position = position;
            Glide.with(itemView.getContext()).load(url).crossFade().into(ivPicture);
            // The containsKey check guards the unboxing of get, which would otherwise receive null
            // for a position never touched.
            if (hashMap.containsKey(position) && hashMap.get(position)) {
                laySelect.setVisibility(View.VISIBLE);
            } else {
                laySelect.setVisibility(View.GONE);
            }
        }
    }
}
