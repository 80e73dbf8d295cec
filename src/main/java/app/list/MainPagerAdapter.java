package app.list;

import android.content.Context;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentPagerAdapter;

import com.privirio.fragment.MainFragment;
import com.privirio.fragment.MeFragment;

import java.util.HashMap;
import java.util.Map;

public class MainPagerAdapter extends FragmentPagerAdapter {
    /**
     * Fragments keyed by page position. The map size is the page count getCount() reports; a
     * destroyed page keeps its entry, so the count stays stable.
     */
    private Map<Integer,Fragment> fragments = new HashMap<>();
    public Context context;
    public MainPagerAdapter(FragmentActivity fragmentActivity) {
        super(fragmentActivity.getSupportFragmentManager());
        // Both pages are created up front, so getCount() starts at 2.
        fragments.put(0,new MainFragment());
        fragments.put(1,new MeFragment());
        this.context = fragmentActivity;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        // Keeps the fragment super.instantiateItem returned, so getItem() hands out the instance actually in use.
        fragments.put(position,fragment);
        return fragment;
    }

    @Override
    public Fragment getItem(int position) {
        // Positions at or past the map size give null.
        if (fragments.size()>position){
            return fragments.get(position);
        }
        return null;
    }

}
