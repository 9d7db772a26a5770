package com.zalneno.community.photodetails;

import android.support.v4.view.PagerAdapter;

/**
 * Adapter of Details_ViewPager. Subclasses build their pages in the View-container methods
 * (instantiateItem(View, int), destroyItem(View, int, Object)).
 */
public abstract class Details_PagerAdapter extends PagerAdapter {

}
