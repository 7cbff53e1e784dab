/*
 * Shows one category's units as a list, with a header row at position 0 and one row per unit after
 * it, and turns a tap on a row into opening the unit, starting its download, showing a locked hint
 * or starting the shop flow. onCreateView reads the category from the arguments, sets
 * unlockedIndex and builds the adapter. The adapter's constructor fills the shared units list, and
 * the lock and access checks find a unit's index in that list and compare it with unlockedIndex,
 * the category's free-unit count and the purchased plans; subscription accounts follow their own
 * rules. Download progress, completion and error callbacks are filtered to this category's unit
 * ids and posted to the UI thread. The fragment joins the download listeners in onResume and
 * leaves them in onPause, and joins the stats tracker in onActivityCreated and leaves it in
 * onDestroy.
 */
package com.velbetec.speechtrainer.sp_new_client.ui;

import android.app.Fragment;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.TransitionDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.logging.Logger;
import app.tracking.event.Event;
import com.velbetec.speechtrainer.TrainerApplication;
import com.velbetec.speechtrainer.downloadmanager.DownloaderService;
import com.velbetec.speechtrainer.listeners.DownloadCallback;
import com.velbetec.speechtrainer.util.NetworkHelper;
import com.velbetec.speechtrainer.session.SessionStore;
import com.velbetec.speechtrainer.session.SpeakingSessionRecord;
import com.velbetec.speechtrainer.session3.Account;
import com.velbetec.speechtrainer.sync.SyncTask;
import com.velbetec.speechtrainer.sp_new_client.ColorRes;
import com.velbetec.speechtrainer.sp_new_client.DrawableResourceIds;
import com.velbetec.speechtrainer.sp_new_client.LayoutRes;
import com.velbetec.speechtrainer.sp_new_client.R;
import com.velbetec.speechtrainer.sp_new_client.StringResources;
import com.velbetec.speechtrainer.sp_new_client.ViewIds;
import com.velbetec.speechtrainer.sp_new_client.units.LessonUnit;
import com.velbetec.speechtrainer.sp_new_client.storage2.MultiClickListener;
import com.velbetec.speechtrainer.sp_new_client.ui.utilities.CategoryUnitCounter;
import com.velbetec.speechtrainer.sp_new_client.ui.utilities.SentenceHtmlBuilder;
import com.velbetec.speechtrainer.unit.UnitNode;
import com.velbetec.speechtrainer.unit.UnitProvider;
import com.velbetec.speechtrainer.unit.builders.Category;
import com.velbetec.speechtrainer.unit.Unit;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import flow.engine.ads.FlowEngine;
import kotlin.jvm.functions.Function2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CatalogFragment extends Fragment implements DownloadCallback, SyncTask.SyncListener {

    /**
     * Read from the "catalog_type" argument in onCreateView and not read again in this class.
     */
    private String catalogType;
    private CatalogAdapter adapter;
    private Category category;
    /**
     * Session store from the application; it supplies attempt counts, completed counts, the list
     * of active units and live sessions for the lock logic and the row binding.
     */
    private SessionStore progressManager = TrainerApplication.getNetworkClient();

    /**
     * Worked out once, when the fragment object is constructed, so an account-type change while
     * the fragment exists is not picked up.
     */
    private boolean isSubscription = TrainerApplication.getSpeechEngine()
            .getAccountType().equals(Account.AccountType.SUBSCRIPTION);

    /**
     * Type of the first unit in the category, set in onCreateView; isUnitAccessible compares it
     * with "Pronounciation" to let that type past the progress gate.
     */
    private String categoryType;
    /**
     * Number of completed units in the category, as reported by progressManager.countCompleted.
     * The lock checks compare unit indexes against it, so it must be set before the adapter is
     * built.
     */
    private int unlockedIndex;
    ListView unitList;
    /**
     * String form of the id most recently sent to analytics; each handler overwrites it just
     * before logging.
     */
    private String selectedUnitId;
    /**
     * Assigned by the CatalogAdapter constructor and shared with the fragment's checks, which look
     * units up with indexOf, so a unit's index here is its order in the category.
     */
    List<Unit> units;

    /**
     * Stores both values as serializable arguments, so Category must be Serializable; onCreateView
     * reads the type back with getString, which works because a String was stored.
     */
    public static CatalogFragment newInstance(final String catalogType,
            Category category) {
        final CatalogFragment fragment = new CatalogFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("catalog_type", catalogType);
        bundle.putSerializable("activity_category", category);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * The checks run in a fixed order: locked leads to the shop, inaccessible leads to the hint,
     * and anything else is opened. For example, for a non-subscription account with freeUnits 2,
     * unlockedIndex 0 and the category not purchased, the unit at index 1 is not locked (1 < 2),
     * but it is inaccessible (0 < 1), so the hint plays.
     */
    void onUnitClicked(UnitViewHolder holder) {
        Unit unit = holder.unit;
        //start purchase flow
        if (isUnitLocked(unit)) {
            FlowEngine.getInstance().initiateFlow("shop").start(getActivity());
        }
        // locked: hint to complete the previous level
        else if (!isUnitAccessible(unit)) {
            selectedUnitId = String.valueOf(unit.id);
            // Logs the click on a locked item, then plays the locked sound through the hosting
            // activity, which must be an SpUiActivityBase or the cast fails.
            TrainerApplication.getAnalyticsTracker().logCatalog(
                    Event.NavigationClickLockedItem, selectedUnitId, unit.id);
            ((SpUiActivityBase) getActivity())
                    .playSoundOnce(R.raw.locked);
            // The cast only works if the unit_lock resource is a transition drawable.
            // reverseTransition(2500) runs the cross-fade backwards over 2500 ms on the row's
            // status icon.
            TransitionDrawable drawable = (TransitionDrawable) getActivity()
                    .getResources()
                    .getDrawable(DrawableResourceIds.unit_lock);
            holder.status.setImageDrawable(drawable);
            drawable.reverseTransition(2500);

            // The hint text fades in over 100 ms and fades out over 100 ms. fadeOut's start offset
            // is fadeIn's offset (0 by default) plus 4800 ms. setFillAfter keeps each animation's
            // final alpha on the view.
            AlphaAnimation fadeIn = new AlphaAnimation(0.0f, 1.0f);
            AlphaAnimation fadeOut = new AlphaAnimation(1.0f, 0.0f);

            holder.downloadIndicator.setText(getActivity().getString(
                    StringResources.complete_prev_level));
            holder.downloadIndicator.setTextColor(getActivity().getResources().getColor(
                    ColorRes.red));
            holder.downloadIndicator.startAnimation(fadeIn);
            holder.downloadIndicator.startAnimation(fadeOut);
            fadeIn.setDuration(100);
            fadeIn.setFillAfter(true);
            fadeOut.setDuration(100);
            fadeOut.setFillAfter(true);
            fadeOut.setStartOffset(fadeIn.getStartOffset() + 4800);
        }
        //open unit
        else {
            openUnit(unit);
        }
    }

    /**
     * The category counts as bought when its id is among the account's purchased plan ids.
     */
    private boolean isCategoryUnlocked() {
        return TrainerApplication.getSpeechEngine().getPurchasedPlanIds().contains(category.getId());
    }

    /**
     * For subscriptions, a unit is locked only when the account auto-logs in and the unit is not
     * downloaded. Otherwise, a unit that is not in the list is never locked. A unit is open if its
     * index is below freeUnits, if unlockedIndex is below freeUnits, or if the category is bought.
     * For example, with freeUnits 3, unlockedIndex 5, index 4 and no purchase, the unit is locked.
     */
    private boolean isUnitLocked(Unit unit) {
        if (isSubscription) {
            final boolean isDownloaded = unit.isDownloaded();
            if (TrainerApplication.getSpeechEngine().isAutoLogin() && !isDownloaded) {
                return true;
            }
            else {
                return false;
            }
        } else {
            // indexOf depends on Unit's equals, so a unit must match an entry of the adapter's
            // list to be judged by position.
            int index = units.indexOf(unit);
            if (index < 0) {
                return false;
            }
            int progress = unlockedIndex;
            if (index < category.getFreeUnits() || progress < category.getFreeUnits()
                    || isCategoryUnlocked()) {
                return false;
            } else {
                return true;
            }
        }
    }

    /**
     * Checks access again, then branches on the download state. A downloaded unit is recorded and
     * launched. A unit that is not downloaded starts downloading, unless a download is already
     * running. An inaccessible unit only plays the locked sound.
     */
    private void openUnit(Unit unit) {
        if (isUnitAccessible(unit)) {
            if (unit.isDownloaded()) {
                selectedUnitId = String.valueOf(unit.id);
                TrainerApplication.getAnalyticsTracker().logCatalog(
                        Event.NavigationClickLesson, selectedUnitId, unit.id);
                SharedPreferences.Editor spe = PreferenceManager
                        .getDefaultSharedPreferences(getActivity()).edit();
                // The key is the category id as a string and the value is the unit id;
                // onActivityCreated reads this back, with -1 as the default, to scroll to the last
                // opened unit.
                spe.putLong(String.valueOf(category.getId()), unit.id);
                // commit writes synchronously, so the choice is stored before the next stage
                // starts.
                spe.commit();
                Logger.info("CatalogFragment", "Selected unit '%s', ID %d, ctg=%s", unit.name, unit.id, String.valueOf(category.getId()));
                // isNextUnitAccessible returns true only when index + 1 is inside the list, so the
                // get below stays in range. This prefetches the following unit while the user
                // works on this one.
                if (TrainerApplication.getSettings().isAutoDownloadNetworkAvailable(
                        getActivity()) && isNextUnitAccessible(unit)) {
                    Unit nextUnit = units.get(units.indexOf(unit) + 1);
                    UnitProvider.getInstance().startDownload(nextUnit.id,
                            category.getId(),
                            TrainerApplication.getSettings()
                                    .getDirectory());
                }

                TrainerApplication.getNetworkClient().setLessonPath(unit, "1");
                FlowEngine.StageInfo stageInfo = FlowEngine.getInstance().createStageInfo();
                stageInfo.putLongExtra("com.velbetec.speechtrainer.sp.KEY_UNIT_ID", unit.id);
                stageInfo.putLong("com.velbetec.speechtrainer.sp.KEY_CATEGORY_ID", category.getId());
                stageInfo.putStringExtra("com.velbetec.speechtrainer.sp.KEY_CATEGORY_TYPE", unit.type);
                // Starts the lesson stage with unit id, category id and unit type as extras, and
                // request code 1 for the activity result.
                stageInfo.startForResult(getActivity(), 1);
            }

            //not downloaded
            else {
                // A second tap during a download does nothing, so the same unit is never started
                // twice.
                if (UnitProvider.getInstance().isDownloading(unit.id)) {
                    return;
                }

                // Logs whether Wi-Fi is associated, then the unit being requested.
                Logger.info(
                        "CatalogFragment",
                        "We are over %s",
                        (NetworkHelper.isWifiAssociated(getActivity()
                                .getApplicationContext()) ? "Wifi connection"
                                : "mobile network."));
                Logger.info("CatalogFragment",
                        "User requested to download of unit %s with id %d",
                        unit.name, unit.id);
                ((SpUiActivityBase) getActivity())
                        .playSoundOnce(R.raw.download_start);
                selectedUnitId = String.valueOf(unit.id);
                TrainerApplication.getAnalyticsTracker().logCatalog(
                        Event.DownloadStateStarted, selectedUnitId, unit.id);
                UnitProvider.getInstance().startDownload(unit.id,
                        category.getId(),
                        TrainerApplication.getSettings().getDirectory());
                // Redraws the visible rows so that bindUnitRow can show the download state of the
                // unit just queued.
                unitList.invalidateViews();
            }
        }

        // not accessible
        else {

            ((SpUiActivityBase) getActivity()).playSoundOnce(R.raw.locked);
        }
    }
    /**
     * Position 0 is the category header, and positions 1 to n map to units index position minus
     * one. Coverage and star values are cached per unit id the first time a row is bound and
     * reused for the adapter's lifetime.
     */
    class CatalogAdapter extends BaseAdapter {
        final CatalogFragment fragment = CatalogFragment.this;
        /**
         * Category object we are displaying scoped to this adapter
         */
        private Category category;

        /**
         * Concurrent map from unit id to unit, filled in the constructor. The download callbacks
         * read it to ignore ids from other categories before posting to the UI thread.
         */
        private Map<Long, Unit> unitsById;
        /**
         * One-based list positions (the header is 0) of units with no attempts, filled only for
         * subscription accounts; bindUnitRow shows the "new" banner for them.
         */
        private List<Integer> newUnitPositions;

        Function2<? super Boolean, ? super Exception, kotlin.Unit> completionCallback = new NotifyDataChangedCallback(this);
        /**
         * Helper to count units per category
         */
        private CategoryUnitCounter categoryHelper;

        /**
         * Score from the network client per unit id, computed on the first bind and reused after
         * that.
         */
        private Map<Long, Float> coverageCache;
        private Map<Long, Integer> starsCache;

        /**
         * Units must be loaded first, because the id map, the new-position scan and
         * updateUnlockedCount all read them. For example, with a subscription and units A, B, C
         * that have 3, 0 and 0 attempts, newUnitPositions becomes [2, 3].
         */
        private CatalogAdapter(Category category) {
            this.category = category;
            this.categoryHelper = new CategoryUnitCounter();
            coverageCache = new HashMap<Long, Float>();
            starsCache = new HashMap<Long, Integer>();
            units = loadUnits(isSubscription);
            unitsById = new ConcurrentHashMap<Long, Unit>();
            newUnitPositions = new ArrayList<Integer>();
            for (Unit unit : getUnits()) {
                unitsById.put(unit.id, unit);
            }
            if (isSubscription) {
                for (int i = 0; i < getUnits().size(); i++) {
                    final Unit unit = getUnits().get(i);
                    if (progressManager.countAttempts(unit) == 0) {
                        newUnitPositions.add(i + 1);
                    }
                }
            }
            updateUnlockedCount();
        }

        /**
         * Return the unit at position pos; position 0 is the category header.
         */
        private Unit getUnitAt(int pos) {
            // Callers must pass a position of 1 or more. updateUnlockedCount passes a count
            // instead, so it gets the unit at that count minus one.
            return units.get(pos - 1);
        }

        /**
         * Non-subscription accounts get the provider's list as is. For subscriptions, the
         * category's progress entry limits the list: with 10 units, progress 4 gives the first 4,
         * progress 12 gives all 10, a missing entry gives all 10, and progress 0 gives an empty
         * list that shows only the header. subList returns a view over the copied list.
         */
        private List<Unit> loadUnits(boolean isSubscription) {
            final List<Unit> list = UnitProvider.getInstance().getUnitsForCategory(
                    category);
            List<Unit> units = list;
            if (isSubscription) {
                Long progress = TrainerApplication.getSpeechEngine()
                        .getProgressMap().get(category.getId());
                List<Unit> copy = new ArrayList<Unit>(list);
                if (progress != null) {
                    if (progress.intValue() <= copy.size()) {
                        units = copy.subList(0, progress.intValue());
                    } else {
                        units = copy;
                    }
                }
            }
            return units;
        }

        private List<Unit> getUnits() {
            return units;
        }

        private List<Integer> getNewUnitPositions() {
            return newUnitPositions;
        }

        @Override
        public boolean isEnabled(int position) {
            // The header row is not clickable.
            return position > 0;
        }

        @Override
        public boolean areAllItemsEnabled() {
            // Returning false makes ListView ask isEnabled for each position, so the disabled
            // header is respected.
            return false;
        }

        @Override
        public int getCount() {
            // Adds one for the header; with no list at all there is no header either.
            return getUnits() == null ? 0 : getUnits().size() + 1;
        }

        @Override
        public Object getItem(int i) {
            if (i == 0) {
                // The header's item is the Category itself, so callers must check the position
                // before casting to Unit.
                return category;
            } else {
                return getUnitAt(i);
            }
        }

        @Override
        public long getItemId(int i) {
            if (i == 0) {
                return category.getId();
            } else {
                Unit unit = getUnitAt(i);
                return unit.id;
            }
        }

        private void setupHolder(View holder) {
            // Runs once per newly inflated unit row, so recycled rows keep the listeners they
            // already have; the filter and both listeners get this adapter.
            MultiClickListener.installer.attachTo(holder, new TaggedViewFilter(
                            this), 3, new UnitClickListener(this),
                    new TagClickListener(this));
        }

        @Override
        public int getViewTypeCount() {
            // Keeping headers and unit rows in separate view types means a recycled view always
            // matches its position, which is what lets getView cast the tag to UnitViewHolder.
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            return position == 0 ? 0 : 1;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // A recycled view gets its holder back from the tag, so findViewById runs only once
            // per row.
            View v = view;
            final LayoutInflater inflater = getActivity().getLayoutInflater();

            if (i == 0) {
                if (v == null) {

                    // Category header
                    v = inflater.inflate(LayoutRes.catalog_category_item_layout,
                            viewGroup, false);

                }
                bindCategoryHeader(v);
            } else {
                UnitViewHolder holder = null;
                if (v == null) {
                    v = inflater.inflate(LayoutRes.catalog_level_item_layout,
                            viewGroup, false);
                    holder = new UnitViewHolder();
                    holder.stars = (ImageView) v.findViewById(ViewIds.unit_stars);
                    holder.name = (TextView) v.findViewById(ViewIds.unit_name);
                    holder.progress = (ImageView) v.findViewById(ViewIds.unit_progress);
                    holder.status = (ImageView) v.findViewById(ViewIds.unit_status);
                    holder.downloadIndicator = (TextView) v.findViewById(ViewIds.unit_download_indicator);
                    holder.image = (ImageView) v.findViewById(ViewIds.unit_image);
                    holder.sideBanner = (ImageView) v.findViewById(ViewIds.unit_side_banner);
                    holder.coveragePercentage = (TextView) v.findViewById(ViewIds.unit_coverage_percentage);
                    holder.downloadProgress = (ProgressBar) v.findViewById(ViewIds.unit_download_progress_bar);
                    holder.starsFrame = (FrameLayout) v.findViewById(ViewIds.stars_frame_layout);
                    holder.generalStatus = (RelativeLayout) v.findViewById(ViewIds.unit_general_status);
                    holder.teaser = (TextView) v.findViewById(ViewIds.unit_teaser);
                    setupHolder(v);
                    v.setTag(holder);
                } else {
                    holder = (UnitViewHolder) v.getTag();
                }
                bindUnitRow(holder, i);
                // Rows are recycled, so the unit must be set again on every bind; onUnitClicked
                // reads it from the holder.
                holder.unit = getUnitAt(i);
            }
            return v;
        }

        /**
         * Counts how many units, from the start of the list, appear in the store's active list,
         * stopping at the first that does not. For example, with units A, B, C, D, active A, B, D
         * and unlockedIndex 1, the count is 2: the store's category lesson is set to B and
         * unlockedIndex is read again. With unlockedIndex 2 or more, nothing changes.
         */
        protected void updateUnlockedCount() {
            final List<Unit> units = progressManager.listUnits();

            int index = 0;
            while (index < getUnits().size()) {
                if (!units.contains(getUnits().get(index))) {
                    break;
                }
                ++index;
            }

            if (index > unlockedIndex) {
                progressManager.setCategoryLesson(category,
                        getUnitAt(index));
                unlockedIndex = progressManager.countCompleted(category);
            }
        }

        /**
         * Fills the header: the image through Picasso with a placeholder, the colour, the name and
         * description, the coverage badge, the difficulty gauge and one icon per level.
         */
        protected void bindCategoryHeader(View view) {
            TextView txtCategoryName = (TextView) view
                    .findViewById(ViewIds.category_name);
            TextView txtCategoryDescription = (TextView) view
                    .findViewById(ViewIds.category_description);
            TextView txtCategoryAdditionalInfo = (TextView) view
                    .findViewById(ViewIds.category_additional_info);

            TextView txtCoverage = (TextView) view
                    .findViewById(ViewIds.category_coverage);

            ViewGroup leveelsViewGroup = (ViewGroup) view
                    .findViewById(ViewIds.category_difficulty_scale);
            ImageView gaugeArrow = (ImageView) view
                    .findViewById(ViewIds.category_difficulty_gauge_arrow);

            final View bottomLine = view
                    .findViewById(ViewIds.bottom_line);

            ImageView categoryImage = (ImageView) view
                    .findViewById(ViewIds.category_image);

            View buy_button = view
                    .findViewById(ViewIds.buy_button);
            final View coverageBackground = view
                    .findViewById(ViewIds.category_coverage_background);
            Picasso picasso = Picasso.get();
            RequestCreator builder = picasso
                    .load(category.getImageURL());
            builder.placeholder(DrawableResourceIds.shop_ic_openbook);
            builder.into(categoryImage);

            // With no hex colour, 0 is used, which is fully transparent in Android's ARGB ints. A
            // value without "#" gets one, so "3F51B5" becomes "#3F51B5". parseColor throws
            // IllegalArgumentException on a malformed string.
            int categoryColor = 0;
            String colorHex = category.getHexCategoryColor();
            if (!TextUtils.isEmpty(colorHex)) {
                if (!colorHex.startsWith("#"))
                    colorHex = "#" + colorHex;

                categoryColor = Color.parseColor(colorHex);
            }

            txtCategoryName.setText(category.getDisplayName());
            txtCategoryDescription.setText(category.getDescription());

            bottomLine.setBackgroundColor(categoryColor);

            txtCategoryName.setTextColor(categoryColor);

            categoryHelper.countUnits(category);
            TrainerApplication.getNetworkClient().countCategory(category);
            categoryHelper.findSmallestPlan(category, getActivity()
                    .getApplicationContext());
            coverageBackground.setVisibility(View.VISIBLE);
            buy_button.setVisibility(View.INVISIBLE);

            // One integer drives both the background drawable's level and the text; a download
            // progress of 42.7 gives level 42 and "42%".
            final int coverage = (int)TrainerApplication.getUnitStorage().getDownloadProgress(category.getId());
            txtCoverage.getBackground().setLevel(coverage);
            txtCoverage.setText(coverage + "%");

            int startLevel = category.getStartLevel();
            int endLevel = category.getEndLevel();

            // Gauge level is the sum of the start and end levels
            int level = (startLevel + endLevel) * 2
                    / 2;
            gaugeArrow.getDrawable().setLevel(level);

            // The header view may be recycled, so old icons are removed first. Levels are
            // inclusive: start 2 and end 5 add four icons with levels 2, 3, 4 and 5, and end below
            // start adds none.
            leveelsViewGroup.removeAllViews();
            for (int i = startLevel; i <= endLevel; i++) {
                ImageView levelIcon = (ImageView) View.inflate(
                        getActivity(),
                        LayoutRes.catalog_category_difficulty_level,
                        null);

                leveelsViewGroup.addView(levelIcon);
                levelIcon.getDrawable().setLevel(i);
            }
        }

        /**
         * The unit is at position minus one. After the banner, the row takes one of five states:
         * accessible and downloaded; accessible and downloading, which returns early; accessible
         * with live sessions but no unit data; accessible and not started; or closed.
         */
        protected void bindUnitRow(UnitViewHolder holder, final int position) {
            final Unit unit = getUnits().get(position - 1);
            float coverage = 0;
            if (coverageCache.containsKey(unit.id)) {
                coverage = coverageCache.get(unit.id);
            } else {
                coverage = (float) TrainerApplication.getNetworkClient().scoreOf(unit.id);
                coverageCache.put(unit.id, coverage);
            }
            holder.coveragePercentage.setVisibility(View.GONE);
            if (isSubscription) {
                try {
                    // A subscription row gets the "new" banner when its one-based position was
                    // recorded in the constructor.
                    if (newUnitPositions.contains(position)) {
                        holder.sideBanner.setVisibility(View.VISIBLE);
                        holder.sideBanner
                                .setImageResource(DrawableResourceIds.catalog_ic_new);
                    } else {
                        holder.sideBanner.setVisibility(View.INVISIBLE);
                    }
                }catch (Exception e){
                    String error = e.getMessage();
                }
            } else {
                // Looks the unit up in the provider's full list. For non-subscription accounts,
                // loadUnits returns that same list, so the index matches the adapter's. Units
                // below freeUnits get the "free" banner.
                int index = UnitProvider.getInstance().getUnitsForCategory(category).indexOf(unit);
                if (index < category.getFreeUnits()) {

                    holder.sideBanner.setVisibility(View.VISIBLE);
                    holder.sideBanner
                            .setImageResource(DrawableResourceIds.catalogue_ic_free);
                } else {
                    holder.sideBanner.setVisibility(View.INVISIBLE);
                }
            }

            holder.name.setText(unit.name);
            holder.downloadIndicator.setVisibility(View.INVISIBLE);
            holder.stars.setVisibility(View.VISIBLE);
            Picasso picasso = Picasso.get();
            RequestCreator builder = picasso
                    .load(unit.thumbnailUrl);
            builder.placeholder(DrawableResourceIds.unit_missing_image);
            builder.into(holder.image);

            // Subscription accounts pass this check for every unit.
            if (isUnitAccessible(unit)) {
                UnitNode unitInfo = UnitProvider.getInstance().getUnitData(unit.id);
                List<SpeakingSessionRecord> sessions = progressManager
                        .listLiveSessions(unit);
                if (unit.isDownloaded()) {
                    holder.status.setVisibility(View.INVISIBLE);
                    holder.downloadProgress.setVisibility(View.INVISIBLE);

                    if (unitInfo instanceof LessonUnit) {
                        // The score is divided by ten for the progress ring. For example, coverage
                        // 80 gives ring level 8 and the text "80%".
                        float scaledCoverage = coverage / 10F;
                        holder.progress.getDrawable()
                                .setLevel((int) (scaledCoverage));
                        holder.stars.setVisibility(View.VISIBLE);
                        holder.stars
                                .setImageResource(DrawableResourceIds.dashboard_ic_stars);
                        // Stars come from the cache, or are computed once from the lesson data and
                        // stored.
                        Integer value = starsCache
                                .get(unit.id);
                        if (value == null) {
                            value = SentenceHtmlBuilder
                                    .getSentenceScore((LessonUnit) unitInfo);
                            starsCache.put(unit.id, value);
                        }
                        holder.stars.getDrawable().setLevel(value);
                        holder.coveragePercentage.setVisibility(View.VISIBLE);
                        holder.coveragePercentage.setText(String.format("%d%%",
                                (int) (scaledCoverage * 10F)));
                    } else {
                        holder.stars.setVisibility(View.INVISIBLE);
                    }

                    holder.downloadIndicator.setVisibility(View.INVISIBLE);
                    holder.stars.setVisibility(View.VISIBLE);
                    holder.status
                            .setImageResource(DrawableResourceIds.catalogue_ic_arrow);

                } else {

                    // Is downloading?
                    if (UnitProvider.getInstance().isDownloading(unit.id)) {
                        // During a download the percentage and status are hidden. For a queued
                        // unit, progress is clamped to 1..100, so 0 shows "1%" and 130 shows
                        // "100%".
                        holder.coveragePercentage.setVisibility(View.INVISIBLE);
                        holder.coveragePercentage.setText(String.format("%d%%",
                                (int) (coverage / 10F * 10)));
                        holder.status.setVisibility(View.GONE);
                        if (DownloaderService.isQueued(unit.id)) {
                            int progress = Math.max(1,
                                    DownloaderService.getProgress(unit.id));
                            if (progress > 100) {
                                progress = 100;
                            }
                            holder.downloadIndicator.setVisibility(View.VISIBLE);
                            holder.downloadIndicator.setText(String.format("%d%% %s", progress,
                                    getString(StringResources.downloading)));
                            holder.downloadProgress.setVisibility(View.VISIBLE);
                            holder.downloadProgress.setProgress(progress);
                        } else {
                            holder.downloadIndicator.setVisibility(View.VISIBLE);
                            holder.downloadIndicator.setText(getString(StringResources.downloading));
                        }
                        holder.stars.setVisibility(View.GONE);
                        return;
                    }

                    // check for unfinished sessions
                    if (unitInfo == null && sessions.size() > 0) {
                        // Reached when the unit has live sessions but no loaded unit data. For
                        // "SpeakV3" units, the ring is full (level 10) when the store finds a
                        // session; otherwise it follows coverage, so 40 gives level 4.
                        holder.downloadProgress.setVisibility(View.INVISIBLE);
                        if (unit.type.equals("SpeakV3")) {
                            holder.stars.setVisibility(View.VISIBLE);
                            holder.stars.setImageResource(DrawableResourceIds.dashboard_ic_stars);
                            Integer value = starsCache
                                    .get(unit.id);
                            if (value == null) {
                                value = SentenceHtmlBuilder
                                        .getUnitScore(unit);
                                starsCache.put(unit.id, value);
                            }
                            holder.stars.getDrawable().setLevel(value);
                            if(progressManager.findSession(unit) != null)
                                holder.progress.getDrawable().setLevel(10);
                            else
                                holder.progress.getDrawable().setLevel((int) (coverage / 10F));
                        } else {
                            holder.stars.setVisibility(View.INVISIBLE);
                        }
                        holder.downloadIndicator.setVisibility(View.INVISIBLE);
                        holder.stars.setVisibility(View.VISIBLE);
                        holder.status.setVisibility(View.VISIBLE);
                        if(!isUnitAccessible(unit))
                            holder.status.setImageResource(DrawableResourceIds.catalogue_ic_locked_unit);
                        else
                            holder.status.setImageResource(DrawableResourceIds.catalogue_ic_arrow);
                    } else {
                        // display circle without progress
                        holder.progress.getDrawable().setLevel(0);
                        // A unit that is accessible, not downloaded and has no sessions shows an
                        // empty ring, no stars and the open arrow.
                        holder.stars.setVisibility(View.INVISIBLE);
                        holder.status.setVisibility(View.VISIBLE);
                        holder.status
                                .setImageResource(DrawableResourceIds.catalogue_ic_arrow);
                        holder.downloadProgress.setVisibility(View.INVISIBLE);
                    }
                }
            } else {
                // closed lesson
                holder.progress.getDrawable().setLevel(100);
                // Closed units hide the download indicator, the progress bar and the stars, and
                // show the locked icon.
                holder.downloadIndicator.setVisibility(View.INVISIBLE);
                holder.downloadProgress.setVisibility(View.INVISIBLE);
                holder.stars.setVisibility(View.INVISIBLE);
                holder.status.setVisibility(View.VISIBLE);
                holder.status
                        .setImageResource(DrawableResourceIds.catalogue_ic_locked_unit);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle bundle) {
        // unlockedIndex is set before createAdapter, because the adapter constructor's
        // updateUnlockedCount compares against it. Reading categoryType needs the category to have
        // at least one unit. Without a category argument, no adapter or list is set up.
        final View rootView = inflater.inflate(LayoutRes.catalog_tab_layout,
                                               container, false);

        catalogType = getArguments().getString("catalog_type");
        category = (Category) getArguments().getSerializable(
                "activity_category");
        if (category != null) {
            unlockedIndex = progressManager.countCompleted(category);
            adapter = (CatalogAdapter) createAdapter();
            unitList = (ListView) rootView.findViewById(ViewIds.unit_list);
            unitList.setAdapter(adapter);
            Unit unit = category.getUnits().get(0);
            categoryType = unit.type;
        }
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();

        // The list is still null here only if onCreateView skipped it, so it is looked up in the
        // activity's view tree instead.
        if (unitList == null) {
            unitList = (ListView) getActivity().findViewById(
                    ViewIds.unit_list);
            unitList.setAdapter(adapter);

        }
    }

    /**
     * onCreateView casts the result to CatalogAdapter, so an override must return one.
     */
    protected BaseAdapter createAdapter() {
        return new CatalogAdapter(category);
    }
    @Override
    public void onResume() {
        // Joins the download listeners only once an adapter exists, binds the download service if
        // it is not running, and redraws the rows so their download states are current.
        super.onResume();
        if (adapter != null) {
            DownloaderService.addListener(this);
        }
        if (!DownloaderService.isRunning()) {
            ((TrainerApplication) getActivity().getApplication())
                    .bindDownloadService();
        }
        if (unitList != null) {
            unitList.invalidateViews();
        } else {
            unitList = (ListView) getActivity().findViewById(
                    ViewIds.unit_list);
            unitList.setAdapter(adapter);
        }
    }

    @Override
    public void onPause() {
        // Leaves the download listeners only when the application reports a downloader.
        super.onPause();

        if (TrainerApplication.getDownloader() != null) {
            DownloaderService.removeListener(this);
        }
    }

    @Override
    public void onDestroy() {
        // Matches the addListener in onActivityCreated.
        TrainerApplication.getStatsTracker().removeListener(this);
        super.onDestroy();
    }

    /**
     * Subscription accounts always get access. Otherwise a unit must be in the list, must not be
     * past unlockedIndex unless the type is "Pronounciation", and must be free or bought. For
     * example, with freeUnits 2, unlockedIndex 3 and no purchase, index 1 is accessible, index 3
     * passes the gate but is not free, and index 5 fails the gate.
     */
    protected boolean isUnitAccessible(Unit unit) {
        if (isSubscription) {
            return true;
        }

        Account account = TrainerApplication.getSpeechEngine();
        int index = units.indexOf(unit);
        if (index < 0) {
            return false;
        }
        int progress = unlockedIndex;
        if (progress < index && !categoryType.equals("Pronounciation")) {
            return false;
        }
        if (index < category.getFreeUnits()
                || account.getPurchasedPlanIds().contains(category.getId())) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onProgress(long id, int pct) {
        // Ignores ids outside this category and calls that arrive while the fragment is detached,
        // since getActivity is then null.
        if (!adapter.unitsById.containsKey(id) || getActivity() == null) {
            return;
        }

        getActivity().runOnUiThread(new ProgressRefreshRunnable(this, pct));
    }

    @Override
    public void onFinished(long id) {
        // Logs the finished download before posting the UI update with the unit id.
        if (!adapter.unitsById.containsKey(id) || getActivity() == null) {
            return;
        }

        selectedUnitId = String.valueOf(id);
        TrainerApplication.getAnalyticsTracker()
                .logCatalog(Event.DownloadStateFinished, selectedUnitId, id);
        getActivity().runOnUiThread(new DownloadCompleteRunnable(this, id));
    }

    @Override
    public void onError(long id, Exception error) {
        // Logs the failure, writes the message to the debug log, then posts the error to the UI
        // thread.
        if (!adapter.unitsById.containsKey(id) || getActivity() == null) {
            return;
        }

        selectedUnitId = String.valueOf(id);
        TrainerApplication.getAnalyticsTracker().logCatalog(Event.DownloadStateFailed, selectedUnitId, id);
        Logger.debug("CatalogFragment", "Unit download failed error message was:\n" + error.getMessage());
        getActivity().runOnUiThread(new DownloadErrorRunnable(this, error));
    }

    @Override
    public void onSyncFinished(boolean success) {
        // Only a successful sync redraws the list, and only while attached.
        if(success && getActivity() != null)
            getActivity().runOnUiThread(new ListInvalidateRunnable(this));
    }

    /**
     * Walks the units in order and skips inaccessible ones. It picks the first unit that is not
     * downloaded, not downloading and not in the active list, and stops at the first downloaded
     * unit that is not active. For example, with A active and B not downloaded and inactive, B is
     * downloaded; with B downloaded and inactive, nothing starts.
     */
    protected void startNextDownload() {
        List<Unit> units = adapter.getUnits();
        SessionStore session = TrainerApplication.getNetworkClient();
        Unit next = null;
        for (Unit unit : units) {
            if (!isUnitAccessible(unit)) {
                continue;
            }
            boolean notActive = !session.listUnits().contains(unit);
            if (!unit.isDownloaded()
                    && !UnitProvider.getInstance().isDownloading(unit.id) && notActive) {
                next = unit;
                break;
            }
            // a downloaded unit that is not active yet ends the search
            if (unit.isDownloaded() && notActive) {
                break;
            }
        }

        if (next != null) {
            selectedUnitId = String.valueOf(next.id);
            TrainerApplication.getAnalyticsTracker().logCatalog(
                    Event.DownloadStateStarted, selectedUnitId, next.id);
            UnitProvider.getInstance().startDownload(next.id,
                    category.getId(),
                    TrainerApplication.getSettings().getDirectory());
        }
    }

    /**
     * Since i is index + 1, the test passes only for the unit at unlockedIndex, when a following
     * unit exists and is free or bought. For example, with unlockedIndex 2, freeUnits 5 and at
     * least 4 units, the unit at index 2 returns true and the unit at index 1 returns false.
     */
    public boolean isNextUnitAccessible(Unit unit) {
        int index = units.indexOf(unit);
        int i = index + 1;
        if (i < units.size()) {
            int progress = unlockedIndex;

            if (progress + 1 == i
                    && (i < category.getFreeUnits() || isCategoryUnlocked())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Subscription accounts scroll to the first new unit if there is one, otherwise to the
        // last opened unit saved by openUnit, otherwise to position 1. The scroll is posted so it
        // runs after the list has laid out.
        if(category != null) {
            TrainerApplication.getStatsTracker().addListener(this);
            if (TrainerApplication.getSpeechEngine().getAccountType()
                    .equals(Account.AccountType.SUBSCRIPTION)) {
                final List<Integer> newLessons = adapter.getNewUnitPositions();
                ListView lv = unitList;
                int pos = 1;

                if (newLessons != null && newLessons.size() > 0) {
                    pos = newLessons.get(0);
                } else {
                    long id = PreferenceManager
                            .getDefaultSharedPreferences(getActivity())
                            .getLong(String.valueOf(category.getId()), -1);
                    if (id != -1) {
                        // Adds one for the header row; a saved unit at index 4 scrolls to position
                        // 5.
                        pos = category.indexOfUnitId(id) + 1;
                    }
                }
                lv.post(new ListSmoothScrollRunnable(this, lv, pos));
            }

            // Automatic downloads start only when the setting is on and the network allows
            // auto-download.
            if (TrainerApplication.getSettings().isAutoDownloadUnitsEnabled()
                    && TrainerApplication.getSettings().isAutoDownloadNetworkAvailable(getActivity())) {
                startNextDownload();
            }
        }
    }

    /**
     * Holds a row's view references, found once when the row is inflated, plus the unit bound
     * last; onUnitClicked reads that unit.
     */
    static class UnitViewHolder {
        ImageView stars;
        TextView name;
        ImageView progress;
        ImageView status;
        TextView downloadIndicator;
        ImageView image;
        ImageView sideBanner;
        TextView coveragePercentage;
        ProgressBar downloadProgress;
        FrameLayout starsFrame;
        RelativeLayout generalStatus;
        TextView teaser;
        Unit unit;
    }
}
