/*
 * Pages two fragments that are passed in already built: position 0 is the import screen and
 * position 1 the default theme screen, with page titles to match.
 */
package app.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import app.dialer.ImportThemeFragment;
import app.dialer.ThemeFragment;

public class ThemePagerAdapter extends FragmentPagerAdapter {

    private ImportThemeFragment importFragment;
    private ThemeFragment defaultFragment;

    public ThemePagerAdapter(FragmentManager fm, ImportThemeFragment importFragment, ThemeFragment defaultFragment) {
        super(fm);
        this.importFragment = importFragment;
        this.defaultFragment = defaultFragment;
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public CharSequence getPageTitle(int position) {

        // Any position other than 1 is titled as the import page, the same fallback getItem uses
        // in its default branch.
        if (position != 1) {
            return "Import Theme";
        }
        return "Default Theme";
    }

    @Override
    public Fragment getItem(int position) {

        switch (position) {
            case 0:
                return importFragment;
            case 1:
                return defaultFragment;
            // While getCount returns 2, positions outside 0 and 1 are not requested; this branch
            // still returns the import fragment.
            default:
                return importFragment;
        }
    }
}
