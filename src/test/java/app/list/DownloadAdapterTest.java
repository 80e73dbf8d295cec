package app.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.briteria.wink.request.DownloadInfo;
import com.privirio.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.download.holder.BaseDownloadHolder;

/**
 * The list's sections: more than five active rows collapse to five until "show all", and "select
 * all" selects every finished row, then none.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadAdapterTest {
    private Activity activity;
    private DownloadAdapter adapter;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        adapter = new DownloadAdapter(activity, null);
        BaseDownloadHolder.clearSelectedKeys();
    }

    private static List<DownloadInfo> infos(String prefix, int count) {
        List<DownloadInfo> list = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            DownloadInfo info = new DownloadInfo();
            info.setKey(prefix + i);
            list.add(info);
        }
        return list;
    }

    private void click(int id) {
        View view = new View(activity);
        view.setId(id);
        adapter.onClick(view);
    }

    private List<Integer> viewTypes() {
        List<Integer> types = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            types.add(adapter.getItemViewType(i));
        }
        return types;
    }

    @Test
    public void moreThanFiveActiveRowsCollapseUntilShowAll() {
        adapter.setActiveItems(infos("a", 7));
        adapter.setCompletedItems(infos("f", 2));
        assertEquals(Arrays.asList(1, 2, 2, 2, 3, 4, 5), viewTypes());
        assertEquals("f0", adapter.getItemAt(5).getKey());
        assertEquals(7, adapter.getSectionCount(0));

        click(R.id.vItemClick);
        assertEquals(Arrays.asList(1, 2, 2, 2, 2, 2, 2, 4, 5), viewTypes());
        assertEquals("a6", adapter.getItemAt(6).getKey());
    }

    @Test
    public void fewActiveRowsShowAllAndNoActiveRowsStartWithTheFinishedHeader() {
        adapter.setActiveItems(infos("a", 1));
        adapter.setCompletedItems(infos("f", 1));
        assertEquals(Arrays.asList(1, 4), viewTypes());
        adapter.setActiveItems(null);
        assertEquals(Arrays.asList(4), viewTypes());
    }

    @Test
    public void selectAllSelectsEveryFinishedRowThenNone() {
        adapter.setCompletedItems(infos("f", 3));
        BaseDownloadHolder.toggleKey("f1");

        click(R.id.vClickToLayout);
        assertEquals(3, BaseDownloadHolder.selectedKeys.size());
        assertTrue(BaseDownloadHolder.selectedKeys.containsKey("f0"));

        click(R.id.vClickToLayout);
        assertTrue(BaseDownloadHolder.selectedKeys.isEmpty());
    }
}
