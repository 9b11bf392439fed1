/*
 * Feeds ViewPager2 one fragment per tab, built beforehand and kept in two parallel lists that
 * addFragment fills together, so the same index matches a fragment and its title.
 */
package unnamed;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * One page a tab, in the order the tabs were added.
 */
public class TabPagerAdapter extends FragmentStateAdapter {
    private final List<Fragment> fragments = new ArrayList<>();
    private final List<String> titles = new ArrayList<>();

    public TabPagerAdapter(FragmentManager fragmentManager, Lifecycle lifecycle) {
        super(fragmentManager, lifecycle);
    }

    public void addFragment(Fragment fragment, String title) {
        fragments.add(fragment);
        titles.add(title);
    }

    @Override
    public Fragment createFragment(int position) {
        // Returns the same instance that was added, not a new one, so each position always shows
        // that fragment.
        return fragments.get(position);
    }

    @Override
    public int getItemCount() {
        // The page count is the number of fragments added so far.
        return fragments.size();
    }
}
