/*
 * Holds a named screen action and the list of actions it owns. From a Bundle it recreates each
 * numbered nested action through StorageUtils.createAction, and toBundle writes them back as
 * ACTION_COUNT and ACTION_0, ACTION_1, ... in list order.
 */
package mobilepay.lib;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import payment.lib.model.Action;
import payment.lib.model.ServiceInfo;

/**
 * A screen of the library (its name picks it: the service's confirmation text with accept and
 * cancel) whose actions run when the user accepts.
 */
public final class UiPredefinedAction extends Action {
    private final List<Action> actions;

    public UiPredefinedAction(String name, List<Action> actions) {
        super("ui_predefined", name);
        // The given list is kept as it is, not copied, and getActions returns that same list, so a
        // change made by either side shows in the action.
        this.actions = actions;
    }

    public UiPredefinedAction(Context context, ServiceInfo serviceInfo, Bundle data) {
        super("ui_predefined", data);
        actions = new ArrayList<Action>();
        int count = data.getInt("com.fortumo.android.bundle.ACTION_COUNT", 0);
        for (int i = 0; i < count; i++) {
            actions.add(StorageUtils.createAction(context, serviceInfo, data.getBundle("com.fortumo.android.bundle.ACTION_" + i)));
        }
    }

    @Override
    public Bundle toBundle() {
        Bundle b = super.toBundle();
        b.putInt("com.fortumo.android.bundle.ACTION_COUNT", actions.size());
        for (int i = 0; i < actions.size(); i++) {
            b.putBundle("com.fortumo.android.bundle.ACTION_" + i, actions.get(i).toBundle());
        }
        return b;
    }

    public List<Action> getActions() {
        return actions;
    }
}
