package com.velbetec.speechtrainer.sp_base.entities;

import com.velbetec.speechtrainer.TrainerApplication;
import com.velbetec.speechtrainer.downloadmanager.DownloaderService;
import com.velbetec.speechtrainer.session3.Account.AccountType;
import com.velbetec.speechtrainer.sp_base.entities.state.UnitStatus;
import com.velbetec.speechtrainer.unit.Unit;
import com.velbetec.speechtrainer.unit.UnitProvider;
import com.velbetec.speechtrainer.unit.builders.Category;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * This class will be in charge to give us the relevant info about
 * whether the current user has access to a unit or not, and what kind of access is this.
 */
public class UnitAccess {

    // Shared instance
    private static UnitAccess mInstance = new UnitAccess();

    /**
     * Read once when the class is loaded, so a license that expires or is renewed later is not
     * seen by these checks.
     */
    private static boolean mLicenseIsValid = !TrainerApplication.getSpeechEngine().isAutoLogin();
    private AccountType mLicenseType = TrainerApplication.getSpeechEngine().getAccountType();

    /**
     * Returns the access status of the given unit for the current user.
     */
    public static UnitStatus getStatusForUnit(Unit unit) {

        UnitStatus unitStatus = UnitStatus.NONE;

        // A valid license opens every unit; otherwise only units flagged free are accessible.
        boolean isAccessible = mLicenseIsValid || unit.free;
        boolean isDownloaded = unit.isDownloaded();
        // A queued download wins over every other state, so a unit already on disk but queued
        // again still reads as in progress.
        if (DownloaderService.isQueued(unit.id)) {
            unitStatus = UnitStatus.IN_DOWNLOAD_PROGRESS;
        } else if (isDownloaded && isAccessible) {
            unitStatus = UnitStatus.ACCESSIBLE;
        } else if (isDownloaded && !isAccessible) {
            unitStatus = UnitStatus.INACCESSIBLE;
        } else if (!isDownloaded && isAccessible) {
            // A unit neither downloaded nor accessible falls through all branches and stays NONE.
            unitStatus = UnitStatus.DOWNLOADABLE;
        }

        return unitStatus;
    }

    /**
     * Same as {@link #getStatusForUnit(Unit)}, but units contained in sampleUnits are accessible as well.
     */
    public static UnitStatus getStatusForUnit(Unit unit, List<Unit> sampleUnits) {

        UnitStatus unitStatus = UnitStatus.NONE;

        // Membership in sampleUnits uses List.contains, so it relies on how Unit defines equals.
        boolean isAccessible = mLicenseIsValid || unit.free || sampleUnits.contains(unit);
        boolean isDownloaded = unit.isDownloaded();
        if (DownloaderService.isQueued(unit.id)) {
            unitStatus = UnitStatus.IN_DOWNLOAD_PROGRESS;
        } else if (isDownloaded && isAccessible) {
            unitStatus = UnitStatus.ACCESSIBLE;
        } else if (isDownloaded && !isAccessible) {
            unitStatus = UnitStatus.INACCESSIBLE;
        } else if (!isDownloaded && isAccessible) {
            unitStatus = UnitStatus.DOWNLOADABLE;
        }

        return unitStatus;
    }

    /**
     * Return the list of units the user can access from this category
     */
    public static List<Unit> getUnitsForUser(Category category) {

        // Identifying if the user is subscriber
        boolean isSubscriber = TrainerApplication.getSpeechEngine().getAccountType().equals(AccountType.SUBSCRIPTION);
        List<Unit> units = UnitProvider.getInstance().getUnitsForCategory(category);
        // Only subscription accounts are cut to the per-category limit; every other account type
        // gets the full list.
        if (isSubscriber) {
            List<Unit> finalUnits = new ArrayList<Unit>(units);

            // If we have a limit for units in this category, cut the list to it
            Long maxFreeUnitsPerCategory = TrainerApplication.getSpeechEngine().getProgressMap().get(category.getId());
            if (maxFreeUnitsPerCategory != null) {
                // A limit larger than the list leaves it whole; a limit of 3 on 5 units keeps the
                // first 3.
                if (maxFreeUnitsPerCategory.intValue() <= finalUnits.size())
                    finalUnits = finalUnits.subList(0, maxFreeUnitsPerCategory.intValue());

                // The cut list is a view backed by the copy, never by the provider's own list.
                return finalUnits;
            }
        }

        return units;
    }

    /**
     * Call this method to know whether this category is "bought" or not.
     *
     * @param category to check if it is locked or not
     * @return true if the category is accessible and false if it is locked
     */
    public static boolean isCategoryOpen(Category category) {

        Set<Long> licensedCategories = TrainerApplication.getSpeechEngine().getPurchasedPlanIds();
        // Both a valid license and a licensed category id are needed; an expired license locks
        // every category.
        return (mLicenseIsValid && licensedCategories.contains(category.getId()));
    }

    /**
     * This method tells what was the last unit we stopped on in the category.
     *
     * @param category to check the progress for
     * @return the last practiced unit
     */
    public int getLastDoneUnit(Category category) {

        return TrainerApplication.getNetworkClient().countCompleted(category);
    }
}
