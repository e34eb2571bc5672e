/*
 * Supplies the two pages of a tabbed pager: position 0 creates a SearchFragment and any other
 * position a PlayerFragment. Each page is titled by the matching TAB_TITLES string. getCount fixes
 * the count at two, so TAB_TITLES, getItem and getCount must change together.
 */
package telroTec.freeMp3Downloads.ui.main;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import telroTec.freeMp3Downloads.R;

public class SectionsPagerAdapter extends FragmentPagerAdapter {

    private static final int[] TAB_TITLES = new int[]{R.string.tab_text_1, R.string.tab_text_2};
    private final Context mContext;

    public SectionsPagerAdapter(Context context, FragmentManager fm) {
        super(fm);
        mContext = context;
    }

    @Override
    public Fragment getItem(int position) {
        // getItem is called to instantiate the fragment for the given page.
        if (position == 0) {
            // FragmentPagerAdapter calls getItem only when no fragment exists yet for the
            // position.
            return new SearchFragment();
        } else {
            return new PlayerFragment();
        }
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mContext.getResources().getString(TAB_TITLES[position]);
    }

    @Override
    public int getCount() {
        // Show 2 total pages.
        return 2;
    }
}
