package app.list;

import android.content.Context;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.m;

import com.privirio.fragment.MainFragment;
import com.privirio.fragment.MeFragment;

import java.util.HashMap;
import java.util.Map;

public class MainPagerAdapter extends m {
    /**
     * Fragments keyed by page position. The map size is the page count c() reports.
     */
    private Map<Integer,Fragment> fragments = new HashMap<>();
    public Context context;
    public MainPagerAdapter(FragmentActivity fragmentActivity) {
        super(fragmentActivity.getSupportFragmentManager());
        // Both pages are created up front, so c() starts at 2.
        fragments.put(0,new MainFragment());
        fragments.put(1,new MeFragment());
        this.context = fragmentActivity;
    }

    @Override
    public void a(ViewGroup container, int position, Object object) {
        super.a(container, position, object);
        // Dropping the entry also lowers the count c() returns.
        fragments.remove(position);
    }

    @Override
    public int c() {
        return fragments.size();
    }

    @Override
    public Object f(ViewGroup container, int position) {
        Fragment fragment = (Fragment) super.f(container, position);
        // Keeps the fragment super.f returned, so m() hands out the instance actually in use.
        fragments.put(position,fragment);
        return fragment;
    }

    @Override
    public Fragment m(int position) {
        // Positions at or past the map size give null.
        if (fragments.size()>position){
            return fragments.get(position);
        }
        return null;
    }

}
