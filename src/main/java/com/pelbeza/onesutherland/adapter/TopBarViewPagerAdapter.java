/*
 * Turns each banner GridModel into an inflated page. Glide loads the image into bannerImage,
 * showing the placeholder while loading and if the load fails, and the name is shown only when
 * non-empty. updateList copies the given list and notifies. getItemPosition's POSITION_NONE then
 * makes the ViewPager destroy and re-instantiate every page, so new banners replace the old views.
 */
package com.pelbeza.onesutherland.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.pelbeza.onesutherland.R;
import com.pelbeza.onesutherland.activities.BaseActivity;
import com.pelbeza.onesutherland.model.GridModel;

import java.util.ArrayList;

/**
 * The dashboard's banner pages: the image at url and the name over it. A banner whose type holds
 * a redirect URL opens it through navigateItem when tapped.
 */
public class TopBarViewPagerAdapter extends PagerAdapter {

    private final Activity activity;
    /**
     * Own copy, which updateList clears and refills.
     */
    private final ArrayList<GridModel> banners = new ArrayList<>();

    public TopBarViewPagerAdapter(Activity activity) {
        this.activity = activity;
    }

    public void updateList(ArrayList<GridModel> list) {
        banners.clear();
        banners.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return banners.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // instantiateItem returns the page view itself as the key, so an identity comparison is
        // enough.
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        final GridModel banner = banners.get(position);
        View page = LayoutInflater.from(activity).inflate(R.layout.item_banner, container, false);
        Glide.with(activity).load(banner.url).placeholder(R.drawable.placeholder)
                .error(R.drawable.placeholder).into((ImageView) page.findViewById(R.id.bannerImage));
        TextView title = page.findViewById(R.id.bannerTitle);
        title.setText(banner.name);
        title.setVisibility(banner.name == null || banner.name.isEmpty() ? View.GONE : View.VISIBLE);
        // The type must be non-blank and not the text "null" in any case; only then does the page
        // get a click listener. The hosting activity must be a BaseActivity for the cast. The
        // banner's type is passed as the code and "API" as the type.
        if (banner.type != null && !banner.type.trim().isEmpty() && !banner.type.equalsIgnoreCase("null")) {
            page.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((BaseActivity) activity).navigateItem(activity, banner.name, banner.type, "API");
                }
            });
        }
        // PagerAdapter needs the page added to the container here; destroyItem removes it again.
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        return POSITION_NONE;
    }
}
