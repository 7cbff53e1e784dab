/*
 * Rebuilds a trigger action from a Bundle: its message type, its pattern and a numbered list of
 * nested actions, each recreated through StorageUtils.createAction with the given context and
 * service. toBundle writes the count and the bundles ACTION_0, ACTION_1, ... back in list order,
 * so a stored trigger restores with its actions in the same order.
 */
package mobilepay.lib;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import payment.lib.model.Action;
import payment.lib.model.ServiceInfo;

/**
 * A trigger of a carrier payment: when a message of its type ("mt": an SMS the phone receives)
 * contains its pattern, its actions run.
 */
public final class PurchaseOption extends Action {
    private final String type;
    private final String pattern;
    private final List<Action> actions = new ArrayList<Action>();

    public PurchaseOption(Context context, ServiceInfo serviceInfo, Bundle data) {
        super("trigger", data);
        type = data.getString("com.fortumo.android.bundle.TRIGGER_TYPE");
        pattern = data.getString("com.fortumo.android.bundle.PATTERN");
        // A missing count reads as 0 and gives a trigger with no actions; a count of 2 reads the
        // keys ACTION_0 and ACTION_1.
        int count = data.getInt("com.fortumo.android.bundle.ACTION_COUNT", 0);
        for (int i = 0; i < count; i++) {
            actions.add(StorageUtils.createAction(context, serviceInfo, data.getBundle("com.fortumo.android.bundle.ACTION_" + i)));
        }
    }

    @Override
    public Bundle toBundle() {
        Bundle b = super.toBundle();
        b.putString("com.fortumo.android.bundle.TRIGGER_TYPE", type);
        b.putString("com.fortumo.android.bundle.PATTERN", pattern);
        b.putInt("com.fortumo.android.bundle.ACTION_COUNT", actions.size());
        for (int i = 0; i < actions.size(); i++) {
            b.putBundle("com.fortumo.android.bundle.ACTION_" + i, actions.get(i).toBundle());
        }
        return b;
    }

    public String getType() {
        return type;
    }

    public String getPattern() {
        return pattern;
    }

    public int getActionCount() {
        return actions.size();
    }

    /**
     * Throws IndexOutOfBoundsException for an index outside 0 to getActionCount() - 1.
     */
    public Action getAction(int index) {
        return actions.get(index);
    }
}
