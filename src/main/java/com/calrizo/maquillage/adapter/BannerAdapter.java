/*
 * Feeds a ViewPager with one center-cropped ImageView per page, loaded by Glide from each banner's
 * image URL, with an error drawable when loading fails. replaceAll swaps the data and makes every
 * page rebuild. With two or more banners the page count is effectively unbounded, and each page
 * maps back onto the list by remainder.
 */
package com.calrizo.maquillage.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.calrizo.maquillage.R;
import com.calrizo.maquillage.model.BannerModel;

import java.util.ArrayList;

/**
 * 首页Banner。两张以上时页数不设上限，第position页显示第position % size张，所以定时器一直往后翻也会循环；
 * 点击由HomeFragment的onTouch处理。
 */
public class BannerAdapter extends PagerAdapter {

    private ArrayList<BannerModel> dataList = new ArrayList<>();

    /**
     * Copies the models into the adapter's own list, so later edits to the caller's list do not
     * show here. A null argument simply empties the banner.
     */
    public void replaceAll(ArrayList<BannerModel> models) {
        dataList.clear();
        if (models != null) dataList.addAll(models);
        notifyDataSetChanged();
    }

    /**
     * 获取第index张Banner，超出范围返回null
     */
    public BannerModel getCurrentBanner(int index) {
        // The index is used as given, with no wrap-around, so a raw pager position past the end of
        // the list yields null rather than a banner.
        return index >= 0 && index < dataList.size() ? dataList.get(index) : null;
    }

    @Override
    public int getCount() {
        // With 3 banners, position 7 shows 7 % 3 = 1, the second banner. One banner gives a single
        // page that does not loop. No banners give zero pages, so instantiateItem never divides by
        // zero.
        return dataList.size() > 1 ? Integer.MAX_VALUE : dataList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        // 数据替换后重建所有页
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // A fresh view is built for each page and destroyItem removes it again, so page views are
        // not recycled.
        ImageView imageView = new ImageView(container.getContext());
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        Glide.with(container.getContext()).load(dataList.get(position % dataList.size()).getImgUrl())
                .error(R.drawable.ic_default_img).into(imageView);
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
