package payment.lib.model;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * One step of a payment flow described by the billing server (a request, an SMS to send, a prompt,
 * ...), with its named fields. It is kept in a Bundle across screen changes.
 */
public abstract class Action {
    /**
     * Written under the TYPE key; each subclass passes a fixed type so a restored bundle maps back
     * to it.
     */
    private final String type;
    private final String name;
    private final List<ActionField> fields = new ArrayList<ActionField>();

    /** A named value of an action, with whether it is required and the pattern it must match. */
    public static class ActionField {
        private final String name;
        private final String value;
        private final boolean required;
        private final Pattern pattern;

        public ActionField(String name, String value, boolean required, Pattern pattern) {
            this.name = name;
            this.value = value;
            this.required = required;
            this.pattern = pattern;
        }

        public final String getName() {
            return name;
        }

        public final String getValue() {
            return value;
        }

        public final boolean isRequired() {
            return required;
        }

        public final Pattern getPattern() {
            return pattern;
        }
    }

    protected Action(String type, String name) {
        this.type = type;
        this.name = name;
    }

    /** Restores the name and fields written by toBundle. */
    protected Action(String type, Bundle data) {
        // The keys must match those toBundle writes; a bundle without a count restores no fields.
        this(type, data.getString("com.fortumo.android.bundle.NAME"));
        int count = data.getInt("com.fortumo.android.bundle.FIELD_COUNT", 0);
        // Every key carries the same index i, so one index is one field, restored in its saved
        // order.
        for (int i = 0; i < count; i++) {
            // No regex key means the field had no pattern; only the regex text is kept, so compile
            // flags are not restored.
            String regex = data.getString("com.fortumo.android.bundle.FIELD_REGEX_" + i);
            fields.add(new ActionField(data.getString("com.fortumo.android.bundle.FIELD_NAME_" + i),
                data.getString("com.fortumo.android.bundle.FIELD_VALUE_" + i),
                data.getBoolean("com.fortumo.android.bundle.FIELD_REQUIRED_" + i),
                regex == null ? null : Pattern.compile(regex)));
        }
    }

    public final String getName() {
        return name;
    }

    /** Adds the field, in place of a field of the same name. */
    public final void addField(ActionField field) {
        // Replacing keeps names unique, but the new field goes to the end, so a replace changes
        // the order.
        ActionField old = getField(field.getName());
        if (old != null) fields.remove(old);
        fields.add(field);
    }

    public final ActionField getField(String name) {
        for (ActionField field : fields) {
            // A field with a null name never matches, so such fields are never replaced and may
            // repeat.
            if (field.getName() != null && field.getName().equals(name)) return field;
        }
        return null;
    }

    /**
     * The live list, not a copy: changes by the caller change the action.
     */
    public final List<ActionField> getFields() {
        return fields;
    }

    /** The action as a Bundle; StorageUtils.createAction makes it again from its type. */
    public Bundle toBundle() {
        Bundle b = new Bundle();
        b.putString("com.fortumo.android.bundle.TYPE", type);
        b.putString("com.fortumo.android.bundle.NAME", name);
        // The count goes first so the reader knows how many indexed keys follow.
        b.putInt("com.fortumo.android.bundle.FIELD_COUNT", fields.size());
        for (int i = 0; i < fields.size(); i++) {
            ActionField field = fields.get(i);
            b.putString("com.fortumo.android.bundle.FIELD_NAME_" + i, field.getName());
            b.putString("com.fortumo.android.bundle.FIELD_VALUE_" + i, field.getValue());
            b.putBoolean("com.fortumo.android.bundle.FIELD_REQUIRED_" + i, field.isRequired());
            // The regex key is left out for a field without a pattern, which is how the reader
            // tells the two apart.
            if (field.getPattern() != null) b.putString("com.fortumo.android.bundle.FIELD_REGEX_" + i, field.getPattern().pattern());
        }
        return b;
    }
}
