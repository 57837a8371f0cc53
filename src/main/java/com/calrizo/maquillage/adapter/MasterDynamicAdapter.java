/*
 * Feeds a ViewPager with one page per UserModel, each showing avatar, level, intro, publish date
 * and latest activity plus a follow button. Pages are inflated fresh in instantiateItem and
 * removed in destroyItem; the view itself is the page key. A follow tap is handed to subscribers
 * as a ClickEvent on the default EventBus with the page index, and a tap elsewhere opens the
 * user's detail screen.
 */
package com.calrizo.maquillage.adapter;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.calrizo.maquillage.R;
import com.calrizo.maquillage.event.ClickEvent;
import com.calrizo.maquillage.manager.RouteManager;
import com.calrizo.maquillage.model.UserModel;
import com.calrizo.maquillage.widget.CircleImageView;
import com.up72.library.utils.DateUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class MasterDynamicAdapter extends PagerAdapter {

    private ArrayList<UserModel> dataList = new ArrayList<>();

    /**
     * The notifyDataSetChanged here only rebuilds pages already on screen because getItemPosition
     * reports every page as gone.
     */
    public void replaceAll(ArrayList<UserModel> models) {
        dataList.clear();
        if (models != null) dataList.addAll(models);
        notifyDataSetChanged();
    }

    /**
     * Returns the backing list itself, so a caller that changes a model through it sees the change
     * after the next notifyDataSetChanged.
     */
    public ArrayList<UserModel> getDatas() {
        return dataList;
    }

    @Override
    public int getCount() {
        return dataList == null ? 0 : dataList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The page key is the view returned by instantiateItem, so identity comparison is enough.
        return view == object;
    }

    @Override
    public int getItemPosition(Object object){
        // Reporting POSITION_NONE makes the pager destroy and recreate every live page on each
        // data change, so follow text and other fields are rebound. Without it the pages would
        // keep their old content.
        return PagerAdapter.POSITION_NONE;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        View itemView = LayoutInflater.from(container.getContext()).inflate(R.layout.item_master_dynamic, container, false);
        CircleImageView ivHead = (CircleImageView) itemView.findViewById(R.id.ivHead);
        TextView tvName = (TextView) itemView.findViewById(R.id.tvName);
        TextView tvLevel = (TextView) itemView.findViewById(R.id.tvLevel);
        TextView tvIntro = (TextView) itemView.findViewById(R.id.tvIntro);
        TextView tvFollow = (TextView) itemView.findViewById(R.id.tvFollow);
        TextView tvTime = (TextView) itemView.findViewById(R.id.tvTime);
        TextView tvDynamic = (TextView) itemView.findViewById(R.id.tvDynamic);

        final UserModel model = dataList.get(position);

        Glide.with(container.getContext())
                .load(model.getUrlHead())
                .error(R.drawable.ic_default_head)
                .crossFade()
                .into(ivHead);

        tvName.setText(model.getName());
        tvLevel.setText("美妆达人LV" + model.getLevel());
        tvIntro.setText(model.getIntro());
        tvTime.setText(DateUtil.msToString(model.getTime(), "yyyy-MM-dd") + "发布心得");
        tvDynamic.setText(model.getDynamic());
        tvFollow.setText(model.isFollow() ? "已关注" : "关注TA");
        tvFollow.setSelected(model.isFollow());
        tvFollow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is the one captured when the page was built. Subscribers must look
                // it up in getDatas before the list is replaced.
                EventBus.getDefault().post(new ClickEvent(ClickEvent.Type.FOLLOW_MASTER, v, position));
            }
        });

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RouteManager.getInstance().toUserDetail((Activity) v.getContext(), model);
            }
        });

        // addView throws if the child already has a parent, so any existing parent is detached
        // first.
        if (itemView.getParent() != null) {
            ViewGroup viewGroup = (ViewGroup) itemView.getParent();
            viewGroup.removeView(itemView);
        }
        container.addView(itemView);

        return itemView;
    }


}
