/*
 * Shows a fixed list of image URLs as ViewPager pages, one center-cropped ImageView per URL loaded
 * by Glide, and forwards any page click to one optional listener. Unlike the banner adapter, the
 * page count equals the list size, so paging stops at the last image instead of looping.
 */
package com.calrizo.maquillage.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.calrizo.maquillage.R;

import java.util.ArrayList;

/**
 * 图片轮播，每页一张图片，点击任意一页回调OnClickListener
 */
public class ViewPagerAdapter extends PagerAdapter {

    public interface OnClickListener {
        /**
         * Receives the clicked ImageView itself; the page position is not passed along.
         */
        void onClick(View v);
    }

    private ArrayList<String> dataList = new ArrayList<>();

    private OnClickListener onClickListener;

    public void setOnClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    /**
     * Copies the URLs into the adapter's own list, and null empties it. notifyDataSetChanged
     * together with POSITION_NONE makes the pager drop and recreate every page.
     */
    public void replaceAll(ArrayList<String> urls) {
        dataList.clear();
        if (urls != null) dataList.addAll(urls);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = new ImageView(container.getContext());
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        Glide.with(container.getContext()).load(dataList.get(position)).error(R.drawable.ic_default_img).into(imageView);
        // The listener field is read when a click happens, so a listener set after the pages exist
        // still receives clicks. While it is null, clicks are ignored.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onClickListener != null) onClickListener.onClick(v);
            }
        });
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
