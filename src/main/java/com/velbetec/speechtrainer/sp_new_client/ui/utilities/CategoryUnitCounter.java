package com.velbetec.speechtrainer.sp_new_client.ui.utilities;

import android.content.Context;

import billing.plans.PurchasePlan2;

import com.velbetec.speechtrainer.TrainerApplication;
import com.velbetec.speechtrainer.unit.Unit;
import com.velbetec.speechtrainer.unit.builders.Category;
import com.velbetec.speechtrainer.unit.UnitProvider;

import java.util.List;

/**
 * A simple class for packaging functionality used to display the number of units per category.
 */
public class CategoryUnitCounter {

    /**
     * Counts the number units for a certain category
     * @param c is the category
     * @return the number of units for category {@code c}
     */
    public int countUnits(Category c) {
        int count = 0;
        // A category with no lesson list counts as zero units.
        List<Unit> lessons = UnitProvider.getInstance().getUnitsForCategory(c);
        if(lessons != null) {
            count = lessons.size();
        }
        return count;
    }

    /**
     * Returns the smallest purchase plan that contains the given category.
     * @param category is the category we're looking for
     * @param ctx is passed to the storage when reading the plans
     * @return a PurchasePlan2 object or {@code null} if not found.
     */
    public PurchasePlan2 findSmallestPlan(Category category, Context ctx) {
        // Returns null when there are no plans or none contains the category.
        PurchasePlan2[] plans = TrainerApplication.getStorage().getPurchasePlans(ctx);
        PurchasePlan2 result = null;
        if(plans != null && plans.length > 0) {
            long catId = category.getId();
            for(PurchasePlan2 plan : plans) {
                if(plan.hasCategory(catId)) {
                    // Smallest means fewest category ids. The strict comparison keeps the earliest
                    // plan on a tie.
                    if(result == null || result.categories.length > plan.categories.length) {
                        result = plan;
                    }
                }
            }
        }

        return result;
    }

}
