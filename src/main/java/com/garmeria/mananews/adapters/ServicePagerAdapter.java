/*
 * Supplies the home screen's pages: one per service, plus three fixed pages made up of a
 * HomeFragment and two TabFragmentFactory tabs. getFragmentAt and getPageTitleAt map a position to
 * a page by the same rule, so they have to change together or titles end up on the wrong pages. As
 * in NewsPagerAdapter, saveState returns null.
 */
package com.garmeria.mananews.adapters;

import android.os.Build;
import android.os.Parcelable;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.garmeria.mananews.fragments.HomeFragment;
import com.garmeria.mananews.fragments.ServiceFragmentFactory;
import com.garmeria.mananews.fragments.TabFragmentFactory;
import com.garmeria.mananews.model.ServiceModel;

import java.util.List;

public class ServicePagerAdapter extends FragmentStatePagerAdapter {

    private List<ServiceModel> services;

    public ServicePagerAdapter(android.support.v4.app.FragmentManager fm, List<ServiceModel> services) {
        super(fm);
        this.services = services;
    }

    @Override
    public android.support.v4.app.Fragment getItem(int position) {
        return getFragmentAt(position, services.size());
    }

    // Above API 17 the three fixed pages come after the services, otherwise before them
    private android.support.v4.app.Fragment getFragmentAt(int position, int size) {
        // With 4 services on the newer branch, positions 0–3 are services, 4 is tab 1, 5 is tab 0
        // and 6 is home. On the older branch, 0 is home, 1 is tab 0, 2 is tab 1, and positions 3–6
        // map to services 0–3 through position - 3.
        return Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1 ?
                (size + 2 == position ? new HomeFragment() :
                        (size + 1 == position ? TabFragmentFactory.newInstance(0) :
                                (size == position ? TabFragmentFactory.newInstance(1) :
                                        ServiceFragmentFactory.newInstance(services.get(position).getRid())))) :
                (position == 0 ? new HomeFragment() :
                        (position == 1 ? TabFragmentFactory.newInstance(0) :
                                (position == 2 ? TabFragmentFactory.newInstance(1) :
                                        ServiceFragmentFactory.newInstance(services.get(position-3).getRid()))));

    }


    @Override
    public Parcelable saveState() {
        return null;
    }

    @Override
    public int getCount() {
        // Three more than the number of services, which covers the fixed pages in either order.
        return services.size() + 3;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return getPageTitleAt(position, services.size());
    }

    private CharSequence getPageTitleAt(int position, int size) {
        return Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1 ?
                (size + 2 == position ? "علاقه مندی ها" :
                        (size + 1 == position ? "آخرین اخبار" :
                                (size == position ? "پربازدید" :
                                        services.get(position).getTitle()))) :
                (position == 0 ? "علاقه مندی ها" :
                        (position == 1 ? "آخرین اخبار" :
                                (position == 2 ? "پربازدید" :
                                        services.get(position - 3).getTitle())));
    }
}
