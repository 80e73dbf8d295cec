/*
 * Guards the list of locked finished downloads behind a pattern, with a month-and-day birthday
 * used to reset it. onCreate reads the stored pattern hash under "video_locks". If one exists the
 * user must match it; otherwise a new pattern is entered twice and a birthday chosen, which saves
 * both and unlocks. Each completed pattern is hashed by PatternCodec, then compared or recorded,
 * and cleared a second later. Unlocking swaps the lock layout for the setup layout and loads the
 * locked items, which reload on every ListRefreshEvent until onDestroy unregisters.
 */
package com.privirio.lock;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.menu.ActionMenuPopup;
import app.menu.VideoActionHelper;

import app.base.log.Logger;
import app.base.event.ListRefreshEvent;

import com.google.android.gms.common.util.CollectionUtils;
import com.privirio.common.ToastUtils;
import com.privirio.lock.patternlocker.PatternCodec;
import com.privirio.lock.patternlocker.PatternView;
import com.privirio.tools.DownloadTaskManager;
import com.privirio.tools.PrefUtils;
import com.privirio.view.DatePickerView;
import com.privirio.view.PopupHelper;
import com.privirio.wink.notify.EventBus;
import com.privirio.wink.notify.EventListener;
import com.tiktokvideodownloader.freedownloader.nowatermark.R;
import com.briteria.wink.request.DownloadInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Pattern lock over the finished downloads hidden in the lock, with a month/day "birthday" as a
 * fallback to reset the pattern.
 */
public class VideoLockActivity extends AppCompatActivity implements DatePickerView.OnSelectListener, View.OnClickListener,
        PatternView.OnPatternListener,
        EventListener<ListRefreshEvent> {

    private DatePickerView monthPicker;
    private DatePickerView dayPicker;

    private PatternView patternView;
    private TextView titleText;
    private TextView confirmButton;

    private LinearLayout hintLayout;
    private RelativeLayout setupLayout;
    private RelativeLayout lockLayout;
    private RelativeLayout emptyLayout;

    private ImageView closeButton;
    private ImageView menuButton;
    private TextView titleView;

    private RecyclerView recyclerView;
    /**
     * True while the pickers check the stored birthday; false while they set a new one during
     * first setup.
     */
    private boolean isBirthdayVerify = false;

    /**
     * savedPassword holds the stored pattern hash; isPatternVerify is true when a stored pattern
     * exists and must be matched, not created.
     */
    private LockListAdapter listAdapter;
    /**
     * Month strings "01" to "12" and each month's padded day list, both from LockDates. Day lists
     * are sorted in place as months are picked.
     */
    private List<String> monthList;
    private LinkedHashMap<String, ArrayList<String>> birthdayData;

    private String savedPassword;
    private String inputPassword = "";
    private boolean isPatternVerify = false;

    private void bindViews() {
        monthPicker = findViewById(R.id.month_picker_view);
        dayPicker = findViewById(R.id.day_picker_view);
        hintLayout = findViewById(R.id.pattern_hint);
        patternView = findViewById(R.id.pattern_view);
        titleText = findViewById(R.id.tv_top_text);
        confirmButton = findViewById(R.id.tv_confirm_verify);
        setupLayout = findViewById(R.id.setup_layout_container);
        lockLayout = findViewById(R.id.layout_lock_content);
        emptyLayout = findViewById(R.id.layout_empty_view);
        recyclerView = findViewById(R.id.recycler_view);

        // Only the month picker passes itself as the view, so onSelected can tell a month change
        // (non-null view) from a day change (null).
        monthPicker.setOnSelectListener(monthPicker, this);
        dayPicker.setOnSelectListener(null, this);
        patternView.setOnPatternListener(this);

        TextView verifyButton = findViewById(R.id.tv_birthday_verify);
        verifyButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);

        closeButton = findViewById(R.id.close_button);
        titleView = findViewById(R.id.tv_title);
        menuButton = findViewById(R.id.menu_button);

        // The menu stays hidden until unlock, so its pattern and birthday options need a passed
        // check first.
        menuButton.setVisibility(View.GONE);

        closeButton.setOnClickListener(this);
        menuButton.setOnClickListener(this);
        menuButton.setImageResource(R.drawable.more);
    }

    private void initPickers() {
        monthList = LockDates.getMonths();
        birthdayData = LockDates.getMonthDays();

        monthPicker.setMaxTextSize(getResources().getDimension(R.dimen.de_pickerview_textsize_max));
        monthPicker.setMinTextSize(getResources().getDimension(R.dimen.de_pickerview_textsize_min));
        dayPicker.setMaxTextSize(getResources().getDimension(R.dimen.de_pickerview_textsize_max));
        dayPicker.setMinTextSize(getResources().getDimension(R.dimen.de_pickerview_textsize_min));

        monthPicker.setData(monthList);
        monthPicker.setSelected(0);
        // The day picker starts with the days of the first month string.
        dayPicker.setData(birthdayData.get(monthList.get(0)));
        dayPicker.setSelected(0);

        listAdapter = new LockListAdapter(this);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(listAdapter);
    }

    /**
     * Resets both pickers to the first month and its first day. The padded strings sort like
     * numbers, so the first entry is "01".
     */
    private void refreshDayPicker() {
        Collections.sort(monthList);
        monthPicker.setSelected(0);

        List<String> days = birthdayData.get(monthList.get(0));
        Collections.sort(days);
        dayPicker.setData(days);
        dayPicker.setSelected(0);
    }

    /**
     * Shows the menu and swaps the lock screen for the list; both menu actions reverse this swap.
     */
    private void unlock() {
        menuButton.setVisibility(View.VISIBLE);

        lockLayout.setVisibility(View.GONE);
        setupLayout.setVisibility(View.VISIBLE);

        refreshLockedItems();
    }

    private void refreshLockedItems() {
        // Shows the finished downloads hidden in the lock, with the empty view when there are none.
        List<DownloadInfo> videoList = DownloadTaskManager.getInstance().getFinishedLockedList();
        emptyLayout.setVisibility(CollectionUtils.isEmpty(videoList) ? View.VISIBLE : View.GONE);

        listAdapter.setItems(videoList);
        listAdapter.notifyDataSetChanged();

        PopupHelper.dismissPopup();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock_video);

        bindViews();

        titleView.setText(R.string.hide_video);

        initPickers();

        savedPassword = PrefUtils.get(this, "video_locks", "");
        isPatternVerify = !TextUtils.isEmpty(savedPassword);
        // True means verify against the stored pattern, false means create a new one.
        showPatternMode(isPatternVerify);

        EventBus.getInstance().register(ListRefreshEvent.class, this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getInstance().unregister(ListRefreshEvent.class, this);
    }

    @Override
    public void onEvent(ListRefreshEvent event) {
        refreshLockedItems();
    }

    @Override
    public void onPatternStart() {
        Logger.d("ComboViewActivity", "onPatternStart");
        // Starting a new pattern leaves Wrong mode, so an earlier error colour does not carry
        // over.
        patternView.setDisplayMode(PatternView.DisplayMode.Correct);
    }

    private void showPatternMode(boolean isVerifyMode) {
        patternView.clearPattern();
        if (isVerifyMode) {
            titleText.setText(getString(R.string.enter_unlock_pattern));
            confirmButton.setVisibility(View.VISIBLE);
        } else {
            titleText.setText(getString(R.string.create_lock_pin));
            confirmButton.setVisibility(View.GONE);
        }
        patternView.setVisibility(View.VISIBLE);

        hintLayout.setVisibility(View.GONE);
    }

    @Override
    public void onPatternCleared() {
        Logger.d("ComboViewActivity", "onPatternCleared");
    }

    @Override
    public void onPatternCellAdded(List<PatternView.PatternCell> pattern) {
        Logger.d("ComboViewActivity", "pattern cell added  : %s",
                pattern.size());
    }

    /**
     * Cancels any pending clear before posting a new one, so only the latest completion clears the
     * pattern, one second after it.
     */
    protected void scheduleHide() {
        cancelHide();
        this.patternView.postDelayed(this.hideRunnable, 1000);
    }

    protected void cancelHide() {
        this.patternView.removeCallbacks(this.hideRunnable);
    }

    private final Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            VideoLockActivity.this.patternView.clearPattern();
        }
    };

    @Override
    public void onPatternComplete(List<PatternView.PatternCell> pattern) {
        // Only the hash is compared and stored in this class, never the raw cells.
        inputPassword = PatternCodec.patternHashString(pattern);
        Logger.d("ComboViewActivity", "curPassWord pattern completed");

        // A wrong pattern in verify mode shows an error and keeps verify mode on for the next try.
        if (isPatternVerify) {
            if (inputPassword.equals(savedPassword)) {
                unlock();
            } else {
                ToastUtils.showToast(this, R.string.wrong_password, false);
                patternView.setDisplayMode(PatternView.DisplayMode.Wrong);
            }
        } else {
            handlePatternInput();
        }

        scheduleHide();
    }

    /**
     * First entry of a new pattern. Null or empty means the next completed pattern counts as the
     * first entry; it is reset to "" whenever creation restarts.
     */
    String firstInput;

    /**
     * The first pattern is held and the second must equal it. After a mismatch firstInput is kept,
     * so with first A and then B the user sees an error, and a following A succeeds. A match with
     * no stored pattern moves on to the birthday step, where the pattern is saved. A match when a
     * pattern already exists saves it and unlocks at once.
     */
    private void handlePatternInput() {
        if (TextUtils.isEmpty(firstInput)) {
            firstInput = inputPassword;
            titleText.setText(getString(R.string.confirm_lock_pattern));
        } else {
            if (firstInput.equals(inputPassword)) {
                if (TextUtils.isEmpty(savedPassword)) {
                    showBirthdayInput();
                    refreshDayPicker();
                } else {
                    PrefUtils.put(this, "video_locks", inputPassword);
                    unlock();
                }
            } else {
                ToastUtils.showToast(this, R.string.wrong_password_content, false);
                patternView.setDisplayMode(PatternView.DisplayMode.Wrong);
            }
        }
    }

    @Override
    public void onSelected(View view, String text) {
        Logger.d("ComboViewActivity", "select text is : %s", text);

        if (view != null) {
            // A newly picked month replaces the day list and selects its first day; picking "02"
            // loads "01" to "28".
            List<String> days = birthdayData.get(text);
            Collections.sort(days);
            dayPicker.setData(days);
            dayPicker.setSelected(0);
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.tv_birthday_verify) {
            // Month and day are joined, so "03" and "15" give "0315". The two-digit padding keeps
            // this unambiguous, since "1"+"12" and "11"+"2" would both give "112".
            String birthday = monthPicker.getSelectText() + dayPicker.getSelectText();
            if (isBirthdayVerify) {
                String localBirthday = PrefUtils.get(this, "lock_birthday", "");
                // A matching birthday clears the verify flag and firstInput and restarts pattern
                // creation. Because savedPassword is still set, the confirmed new pattern is then
                // saved and the list unlocked.
                if (birthday.equals(localBirthday)) {
                    isBirthdayVerify = false;
                    firstInput = "";
                    isPatternVerify = false;
                    showPatternMode(false);
                } else {
                    ToastUtils.showToast(this, R.string.wrong_birthday, false);
                }
            } else {
                // First setup path: stores the birthday, then the pattern hash held in
                // inputPassword, which is the pattern just confirmed in handlePatternInput.
                PrefUtils.put(this, "lock_birthday", birthday);
                if (TextUtils.isEmpty(savedPassword)) {
                    PrefUtils.put(this, "video_locks", inputPassword);
                }
                // Updated in memory so later pattern creation takes the save-and-unlock branch
                // instead of asking for a birthday again.
                savedPassword = inputPassword;

                unlock();
            }
        } else if (view.getId() == R.id.tv_confirm_verify) {
            // Visible only in verify mode, this button switches the pickers to checking the stored
            // birthday instead of setting one.
            isBirthdayVerify = true;
            showBirthdayInput();
        } else if (view.getId() == R.id.menu_button) {
            showMenu(view);
        } else if (view.getId() == R.id.close_button){
            finish();
        }
    }

    /**
     * Menu item 0 restarts pattern creation directly. Item 1 asks for the stored birthday first,
     * which on success also leads to a new pattern. Both bring the lock layout back over the list.
     */
    private void showMenu(View view) {
        new VideoActionHelper(this).showPopupMenu(view, 1,
                new VideoActionHelper.ItemClickListener() {
                    @Override
                    public void onItemClick(ActionMenuPopup popup, int pos) {
                        if (pos == 0) {
                            isPatternVerify = false;
                            firstInput = "";
                            showPatternMode(false);
                        } else if (pos == 1) {
                            isBirthdayVerify = true;
                            showBirthdayInput();
                            refreshDayPicker();
                        }

                        lockLayout.setVisibility(View.VISIBLE);
                        setupLayout.setVisibility(View.GONE);
                    }
                });
    }

    /**
     * Hides the pattern view and confirm button and shows hintLayout. The pickers keep their last
     * month and day unless refreshDayPicker is also called.
     */
    private void showBirthdayInput() {
        titleText.setText(getString(R.string.create_lock_birthday));
        confirmButton.setVisibility(View.GONE);
        patternView.setVisibility(View.GONE);
        hintLayout.setVisibility(View.VISIBLE);
    }
}
