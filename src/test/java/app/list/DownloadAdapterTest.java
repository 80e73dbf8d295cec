/*
 * Tests DownloadAdapter's sections through the view type of each position, its click handling and
 * the binding of reused rows. The DownloadInfo lists use keys made of a prefix and an index: a0,
 * a1 and so on for active rows, f0 and so on for finished ones. A click is imitated by handing
 * onClick a bare View that carries the control's id. Selection lives in BaseDownloadHolder's
 * static selectedKeys, which is why setUp clears it before each test.
 */
package app.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import com.briteria.wink.request.DownloadInfo;
import com.briteria.wink.request.SimpleURLResource;
import com.privirio.R;
import com.privirio.bean.MediaResource;
import com.privirio.bean.Video;
import com.privirio.tools.VideoSource;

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
 * all" selects every finished row, then none. Rows: a reused row shows what its new download has.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadAdapterTest {
    private Activity activity;
    private DownloadAdapter adapter;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        adapter = new DownloadAdapter(activity, null);
        // selectedKeys is static, so keys from an earlier test would otherwise carry over.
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

    /**
     * The adapter's onClick is reached with only the view's id set, so the id alone decides what
     * happens.
     */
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
        // Seven active and two finished rows make only seven positions before show all. Position 5
        // already holds f0, while getSectionCount(0) still counts all 7 active rows.
        assertEquals(Arrays.asList(1, 2, 2, 2, 3, 4, 5), viewTypes());
        assertEquals("f0", adapter.getItemAt(5).getKey());
        assertEquals(7, adapter.getSectionCount(0));

        click(R.id.vItemClick);
        // After show all there are nine positions, and a6 sits at position 6, so every active row
        // is listed.
        assertEquals(Arrays.asList(1, 2, 2, 2, 2, 2, 2, 4, 5), viewTypes());
        assertEquals("a6", adapter.getItemAt(6).getKey());
    }

    @Test
    public void fewActiveRowsShowAllAndNoActiveRowsStartWithTheFinishedHeader() {
        adapter.setActiveItems(infos("a", 1));
        adapter.setCompletedItems(infos("f", 1));
        assertEquals(Arrays.asList(1, 4), viewTypes());
        // A null active list removes every active row, leaving one position.
        adapter.setActiveItems(null);
        assertEquals(Arrays.asList(4), viewTypes());
    }

    @Test
    public void selectAllSelectsEveryFinishedRowThenNone() {
        adapter.setCompletedItems(infos("f", 3));
        // One key is selected beforehand. The first select-all still ends with all three finished
        // keys, not with f1 switched off.
        BaseDownloadHolder.toggleKey("f1");

        click(R.id.vClickToLayout);
        assertEquals(3, BaseDownloadHolder.selectedKeys.size());
        assertTrue(BaseDownloadHolder.selectedKeys.containsKey("f0"));

        // The second click clears the selection entirely.
        click(R.id.vClickToLayout);
        assertTrue(BaseDownloadHolder.selectedKeys.isEmpty());
    }

    @Test
    public void menuOfARowWithoutItsDownloadOpensNothing() {
        // The test makes no assertion and passes as long as the click throws nothing.
        click(R.id.ivMoreAction);
    }

    @Test
    public void aRowReusedFromALinkDownloadShowsTheMediaDurationAndTypeIcon() {
        BaseDownloadHolder holder = adapter.onCreateViewHolder(new FrameLayout(activity), 5);
        DownloadInfo link = new DownloadInfo();
        link.setResource(new SimpleURLResource());
        // The holder is first bound to a plain link download, and the media download is then bound
        // to the same holder.
        holder.bindInfo(link);

        Video video = new Video(VideoSource.tiktok);
        video.duration = "00:15";
        DownloadInfo media = new DownloadInfo();
        media.setResource(new MediaResource(video, "video/mp4", "http://vm.tiktok.com/media/1.mp4"));
        holder.bindInfo(media);
        // The duration and the type icon must be visible for the media row, whatever the earlier
        // binding set.
        assertEquals(View.VISIBLE, holder.itemView.findViewById(R.id.tvPlayDuration).getVisibility());
        assertEquals(View.VISIBLE, holder.itemView.findViewById(R.id.ivMediaType).getVisibility());
    }
}
