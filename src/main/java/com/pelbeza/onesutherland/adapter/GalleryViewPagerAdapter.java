/*
 * Backs a two-page gallery ViewPager: page 0 is PhotosFragment and page 1 is VideosFragment, both
 * built once in the constructor and returned by getItem. setPrimaryItem records whichever fragment
 * the pager makes primary, so getCurrentFragment can return it. getCurrentFragment returns null
 * until the pager first calls setPrimaryItem.
 */
package com.pelbeza.onesutherland.adapter;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.pelbeza.onesutherland.fragment.PhotosFragment;
import com.pelbeza.onesutherland.fragment.VideosFragment;

import java.util.ArrayList;

public class GalleryViewPagerAdapter extends FragmentPagerAdapter {

    private final ArrayList<Fragment> fragments = new ArrayList<>();

    private Fragment currentFragment;

    public GalleryViewPagerAdapter(FragmentManager fm) {
        super(fm);
        try {
            // If creating a fragment throws, the error is logged to Crashlytics, and getCount then
            // counts only the fragments added before the failure.
            fragments.clear();
            fragments.add(PhotosFragment.newInstance());
            fragments.add(VideosFragment.newInstance());
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(e.toString());
        }
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        if (getCurrentFragment() != object) {
            currentFragment = ((Fragment) object);
        }
        super.setPrimaryItem(container, position, object);
    }

    public Fragment getCurrentFragment() {
        return currentFragment;
    }
}
