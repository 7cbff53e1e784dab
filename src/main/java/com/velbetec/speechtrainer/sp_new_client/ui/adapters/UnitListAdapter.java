/*
 * Lists the units of one category and routes taps on them. The constructor picks which slice of
 * the category's units this list shows and how many leading positions count as free.
 * isLockedPosition turns that into a per-row lock, which both updateBadges and onUnitClicked read.
 * Rows are UnitViewHolder instances kept in the row's tag, so a recycled view is rebound rather
 * than rebuilt. Unlocked taps start the unit's flow stage with the unit and category ids; locked
 * taps open the shop flow.
 */
package com.velbetec.speechtrainer.sp_new_client.ui.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.velbetec.speechtrainer.TrainerApplication;
import com.velbetec.speechtrainer.sp_base.entities.UnitAccess;
import com.velbetec.speechtrainer.sp_base.entities.state.UnitStatus;
import com.velbetec.speechtrainer.sp_new_client.DrawableResourceIds;
import com.velbetec.speechtrainer.sp_new_client.LayoutRes;
import com.velbetec.speechtrainer.sp_new_client.ViewIds;
import com.velbetec.speechtrainer.sp_new_client.units.LessonUnit;
import com.velbetec.speechtrainer.sp_new_client.storage.SqliteScoresRepository;
import com.velbetec.speechtrainer.sp_new_client.storage2.MultiClickListener;
import com.velbetec.speechtrainer.sp_new_client.ui.views.CustomProgressMeter;
import com.velbetec.speechtrainer.sp_new_client.ui.views.CustomTextView;
import com.velbetec.speechtrainer.storage.SettingsDatabase;
import com.velbetec.speechtrainer.unit.Unit;
import com.velbetec.speechtrainer.unit.UnitNode;
import com.velbetec.speechtrainer.unit.UnitProvider;
import com.velbetec.speechtrainer.unit.builders.Category;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import app.analytics.AnalyticsApi;
import app.tracking.event.Event;
import flow.engine.ads.FlowEngine;

import java.util.HashMap;
import java.util.List;

public class UnitListAdapter extends BaseAdapter {
    /**
     * Value passed with every catalog analytics event below.
     */
    private static final Long DEFAULT_VALUE = 1L;
    Activity activity;
    private List<Unit> units;
    private Category category;
    private boolean limited;
    /**
     * True only when the constructor was asked to show all units while not limited; it then
     * unlocks every position.
     */
    private boolean showAll = false;

    private boolean pronunciationCategory;

    /**
     * Positions below this count are free; it stays 0 unless the list is limited.
     */
    private int freeCount = 0;

    kotlin.jvm.functions.Function2<? super Boolean, ? super Exception, kotlin.Unit> resultCallback = new CategoryLoadCallback(this);

    /**
     * Star score per unit id, filled on first display and kept for the adapter's lifetime, since
     * nothing in this class clears it.
     */
    private HashMap<Long, Integer> starLevels;

    public UnitListAdapter(Category category, Activity activity, boolean limited, boolean showAllUnits) {
        this.category = category;
        this.activity = activity;
        starLevels = new HashMap<>();

        List<Unit> thisCatUnits = category.getUnits();
        // The category needs at least one unit; whether its first one is pronunciation-type hides
        // the progress meter for the whole list.
        pronunciationCategory = thisCatUnits.get(0).isPronunciationType();

        this.limited = limited;

        // The free count is capped at the unit count, e.g. 5 free units in a 3-unit category gives
        // 3.
        int visibleSize = category.getFreeUnits() > thisCatUnits.size() ? thisCatUnits.size() : category.getFreeUnits();
        if (this.limited) {
            // The limited list holds only the units after the free ones, e.g. indices 3 to 9 of 10
            // with 3 free, and freeCount remembers that 3.
            units = thisCatUnits.subList(visibleSize, category.getUnits().size());
            freeCount = visibleSize;
        } else {
            if (showAllUnits) {
                showAll = true;
                units = category.getUnits();
            } else {
                units = category.getUnits().subList(0, visibleSize);
            }
        }
    }

    private void openShop() {
        FlowEngine.getInstance().initiateFlow("shop").start(this.activity);
    }

    /**
     * Uses request code 1 here, while category taps start their flows with 0. The unit id and type
     * go in as extras, and the category id goes in through putLong.
     */
    private void openUnit(Unit item) {
        FlowEngine.StageInfo stageInfo = FlowEngine.getInstance().createStageInfo();
        stageInfo.putLongExtra("com.velbetec.speechtrainer.sp.KEY_UNIT_ID", item.id);
        stageInfo.putLong("com.velbetec.speechtrainer.sp.KEY_CATEGORY_ID", this.category.getId());
        stageInfo.putStringExtra("com.velbetec.speechtrainer.sp.KEY_CATEGORY_TYPE", item.type);
        stageInfo.startForResult(this.activity, 1);
    }

    @Override
    public int getCount() {
        return units.size();
    }

    @Override
    public Unit getItem(int position) {
        return units.get(position);
    }

    @Override
    public long getItemId(int position) {
        return getItem(position).id;
    }

    @Override
    public View getView(int position, View v, ViewGroup parent) {
        UnitViewHolder holder;
        if (v == null) {
            holder = new UnitViewHolder(parent);
        } else {
            // Reused views carry their holder in the tag set by the UnitViewHolder constructor.
            holder = (UnitViewHolder) v.getTag();
        }
        holder.bind(position);
        return holder.rootView;
    }

    /**
     * Each branch logs to analytics and then opens the unit when its position is unlocked, or the
     * shop when it is locked; a status other than these three does nothing.
     */
    final void onUnitClicked(Unit item, int position) {
        SettingsDatabase dataStore = TrainerApplication.getDataStore();
        AnalyticsApi tracker = TrainerApplication.getAnalyticsTracker();
        UnitStatus unitStatus = UnitAccess.getStatusForUnit(item, this.units);
        String unitId = String.valueOf(item.id);
        Event event;
        boolean isLockedPosition = isLockedPosition(position);
        switch (unitStatus) {
            case IN_DOWNLOAD_PROGRESS:
                // This status opens the unit only after the lock check, like the others.
                if (!isLockedPosition) {
                    event = Event.ClickLesson;
                    tracker.logCatalog(event, item.name, DEFAULT_VALUE);
                    openUnit(item);
                    break;
                }
                tracker.logCatalog(Event.ClickLockedItem, item.name, DEFAULT_VALUE);
                openShop();
                break;
            case DOWNLOADABLE:
                if (!isLockedPosition) {
                    // The first-lesson event is logged, and the category id stored as true, only
                    // when the store already holds true under the unit id; either way the unit
                    // then opens.
                    if (dataStore.getBooleanOrDefault(unitId, false)) {
                        dataStore.putBooleanValue(this.category.getId().toString(), true);
                        event = Event.ClickLesson_first;
                        tracker.logCatalog(event, item.name, DEFAULT_VALUE);
                    }
                    openUnit(item);
                    break;
                }
                tracker.logCatalog(Event.ClickLockedItem, item.name, DEFAULT_VALUE);
                openShop();
                break;
            case ACCESSIBLE:
                if (!isLockedPosition) {
                    event = Event.ClickLesson;
                    tracker.logCatalog(event, item.name, DEFAULT_VALUE);
                    openUnit(item);
                    break;
                }
                tracker.logCatalog(Event.ClickLockedItem, item.name, DEFAULT_VALUE);
                openShop();
                break;
        }
    }

    private boolean isLockedPosition(int position) {
        // Example: with showAll false and freeCount 3, positions 0 to 2 are unlocked and 3 onward
        // are locked.
        return !this.showAll && position >= this.freeCount;
    }

    /**
     * Holds one row's views and its current unit and position; it is built once per inflated row
     * and rebound for each position it is recycled to.
     */
    class UnitViewHolder {
        final UnitListAdapter adapter = UnitListAdapter.this;
        int rowHeight;
        Unit unit;
        int position;
        private final CustomTextView nameView;
        private final ImageView stripView;
        private final ImageView lockIcon;
        private final ImageView freeBadge;
        private final CustomProgressMeter progressMeter;
        final View rootView;
        private final ImageView starsView;


        private UnitViewHolder(ViewGroup parent) {
            // -1 marks that no row height is recorded yet.
            this.rowHeight = -1;
            LayoutInflater mInflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.rootView = mInflater.inflate(LayoutRes.unit_item_layout, parent, false);
            this.nameView = (CustomTextView) this.rootView.findViewById(ViewIds.unit_name);
            this.stripView = (ImageView) this.rootView.findViewById(ViewIds.strip_image);
            this.lockIcon = (ImageView) this.rootView.findViewById(ViewIds.unit_lock_icon);

            this.freeBadge = (ImageView) this.rootView.findViewById(ViewIds.free_badge);
            this.progressMeter = (CustomProgressMeter) this.rootView.findViewById(ViewIds.progress);
            this.starsView = (ImageView) this.rootView.findViewById(ViewIds.unit_stars);

            // Click listeners are attached once here and receive the holder, not a unit, so
            // rebinding does not reattach them.
            initListeners();
            this.rootView.setTag(this);
        }

        /**
         * Updates the lock icon, progress meter, stars and free badge of the bound unit.
         */
        private void updateBadges() {
            // All four indicators are hidden first, because a recycled row may still show those of
            // its previous unit.
            this.lockIcon.setVisibility(View.INVISIBLE);
            this.progressMeter.setVisibility(View.INVISIBLE);
            this.freeBadge.setVisibility(View.INVISIBLE);
            this.starsView.setVisibility(View.INVISIBLE);

            boolean downloaded = this.unit.isDownloaded();
            boolean lockedPosition = isLockedPosition(this.position);
            UnitNode unitNode = UnitProvider.getInstance().getUnitData(this.unit.id);
            // Stars show only when the network client's id list contains this unit and its
            // position is unlocked.
            boolean emptyName = TrainerApplication.getNetworkClient().listIds().contains(unit.id)
                    && !lockedPosition;

            if (emptyName) { // scored and unlocked units show stars
                Integer score = starLevels.get(unit.id);
                if (score == null) {
                    int scoreCount;
                    // The count passed with the attempt score is the dialog count plus one for a
                    // downloaded lesson, 10 for other downloaded units, and 32 otherwise.
                    if (downloaded) {
                        scoreCount = (unitNode instanceof LessonUnit)
                                ? SqliteScoresRepository.dialogCount((LessonUnit) unitNode) + 1
                                : 10;
                    } else {
                        scoreCount = 32;
                    }
                    // The score is rounded up and clamped to 0 to 3, e.g. 2.1 becomes 3 and 4.5
                    // becomes 3; the result is the star drawable's level.
                    score = (int) Math.ceil(TrainerApplication.getNetworkClient().scoreOfAttempt(unit.id, scoreCount));

                    if (score < 0)
                        score = 0;

                    if (score > 3)
                        score = 3;

                    starLevels.put(unit.id, score);
                }
                this.starsView.getDrawable().setLevel(score);
                this.starsView.setVisibility(View.VISIBLE);
            } else {
                if (downloaded) {
                    // Without a LessonUnit the meter gets 9 empty bars. A lesson gets dialogCount
                    // + 1 bars with attempts capped at dialogCount, e.g. 4 dialogs and 7 attempts
                    // give 4 of 5 bars filled.
                    int total = 9;
                    int progress = 0;
                    if (unitNode instanceof LessonUnit) {
                        LessonUnit lesson = (LessonUnit) unitNode;
                        total = SqliteScoresRepository.dialogCount(lesson) + 1;
                        progress = TrainerApplication.getNetworkClient().countAttempts(unit);

                        int maxDialogs = SqliteScoresRepository.dialogCount(lesson);

                        if (maxDialogs < progress)
                            progress = maxDialogs;
                    }

                    // The meter is made visible only for unlocked rows outside pronunciation
                    // categories.
                    if (!lockedPosition && !UnitListAdapter.this.pronunciationCategory) {
                        progressMeter.setBars(total);
                        progressMeter.setProgress(progress);
                        progressMeter.setVisibility(View.VISIBLE);
                    }
                }

                if (lockedPosition)
                    this.lockIcon.setVisibility(View.VISIBLE);
            }

            // The free badge marks unlocked rows only while showAll is off.
            if (!lockedPosition && !UnitListAdapter.this.showAll)
                this.freeBadge.setVisibility(View.VISIBLE);
        }

        /**
         * Called when this view is bound to a new data item.
         * @param position the position of the new data item
         */
        private void bind(int position) {

            Unit unit = UnitListAdapter.this.getItem(position);
            if (unit == null) return;

            this.position = position;
            this.unit = unit;

            String unitName = this.unit.name;

            // Numbering is one-based, e.g. position 2 shows as 3.Greetings.
            this.nameView.setText(String.format("%d.%s", this.position + 1, unitName));

            // Limited lists skip updateBadges and hide the stars entirely.
            if (!UnitListAdapter.this.limited) {
                updateBadges();
            } else
                this.starsView.setVisibility(View.GONE);

            loadStripImage();
            addLayoutListener();
        }

        /**
         * Every bind adds a new ImageHeightLayoutListener. The isAlive check matters because
         * adding to a dead ViewTreeObserver throws IllegalStateException.
         */
        private void addLayoutListener() {
            ViewTreeObserver vto = this.rootView.getViewTreeObserver();
            if (!vto.isAlive())
                return;
            vto.addOnGlobalLayoutListener(new ImageHeightLayoutListener(this));
        }

        private void initListeners() {
            MultiClickListener.installer.attachTo(this.rootView, new ViewTagFilter(this), 3,
                    new ItemLaunchClickListener(UnitViewHolder.this),
                    new ItemActionClickListener(UnitViewHolder.this));
        }

        private void loadStripImage() {
            // An empty URL returns before Picasso is called, so the strip view keeps whatever it
            // showed before.
            final String imageUrl = unit.stripImageUrl.trim();
            if (imageUrl.isEmpty()) return;
            RequestCreator picassoRequestCreator= Picasso.get().load(imageUrl);
            picassoRequestCreator.placeholder(DrawableResourceIds.catalog_placeholder);
            picassoRequestCreator.into(stripView);
        }
    }
}
