/*
 * Shows the images whose paths were given to the constructor, each above an edit box for its
 * caption. Each entry is a two-element array of path and caption, and the caption starts empty. A
 * text watcher copies every edit into the entry at the holder's bound position, so getDataList
 * returns the paths along with whatever captions were typed.
 */
package com.calrizo.maquillage.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.calrizo.maquillage.R;

import java.util.ArrayList;

public class ImageEditAdapter extends RecyclerView.Adapter<ImageEditAdapter.ImageEditViewHolder> {

    private ArrayList<String[]> dataList = new ArrayList<>();

    public ImageEditAdapter(ArrayList<String> list) {
        if (list != null && list.size() > 0) {
            for (int i = 0, length = list.size(); i < length; i++) {
                // Index 0 holds the image path and index 1 its caption, which stays empty until
                // the user types.
                dataList.add(new String[]{list.get(i), ""});
            }
        }
    }

    public ArrayList<String[]> getDataList() {
        return dataList;
    }

    @Override
    public ImageEditViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ImageEditViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_image_edit, parent, false));
    }

    @Override
    public void onBindViewHolder(ImageEditViewHolder holder, int position) {
        holder.setData(dataList.get(position), position);
    }

    @Override
    public int getItemCount() {
        return dataList == null ? 0 : dataList.size();
    }

    class ImageEditViewHolder extends RecyclerView.ViewHolder {

        int position;
        ImageView ivPicture;
        EditText etContent;

        ImageEditViewHolder(View itemView) {
            super(itemView);
            ivPicture = (ImageView) itemView.findViewById(R.id.ivPicture);
            etContent = (EditText) itemView.findViewById(R.id.etContent);

            ViewTreeObserver vto = ivPicture.getViewTreeObserver();
            vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    ivPicture.getViewTreeObserver().removeOnPreDrawListener(this);
                    int width = ivPicture.getMeasuredWidth();
                    ViewGroup.LayoutParams params = ivPicture.getLayoutParams();
                    params.width = width;
                    // Sized once on the first pre-draw to 16:9: a width of 720 pixels gives a
                    // height of 720 * 9 / 16 = 405 pixels.
                    params.height = width * 9 / 16;
                    ivPicture.setLayoutParams(params);
                    return true;
                }
            });

            etContent.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Writes into the entry at the last bound position, so the caption goes to the
                    // row the holder shows now.
                    String[] entry = dataList.get(position);
                    entry[1] = s.toString();
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
        }

        void setData(String[] strings, int position) {
            // The position is set before setText because setText fires the watcher, which writes
            // into dataList at that position; in the reverse order, a recycled holder would copy
            // this entry's caption into the row it showed before.
            this.position = position;
            Glide.with(itemView.getContext()).load(strings[0]).crossFade().into(ivPicture);
            etContent.setText(strings[1]);
        }
    }

}
