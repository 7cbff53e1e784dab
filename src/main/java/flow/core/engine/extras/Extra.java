package flow.core.engine.extras;

import android.content.Intent;

import flow.engine.ads.interceptors.FlowInterceptor;
import flow.engine.ads.types.ExtraType;

/**
 * An extra declared to the engine: when a stage is launched, the value the launching activity
 * received under this key is handed on to the next stage with its type.
 */
public class Extra implements FlowInterceptor {

    private final String key;
    private final ExtraType type;

    public Extra(String key, ExtraType type) {
        this.key = key;
        this.type = type;
    }

    @Override
    public void intercept(Intent intentFrom, Intent intentTo) {
        // Nothing is copied without a source intent, when the key is absent, or when the target
        // already holds it, so values already set on the target win.
        if (intentFrom == null || !intentFrom.hasExtra(key) || intentTo.hasExtra(key)) {
            return;
        }
        switch (type) {
            case STRING:
                intentTo.putExtra(key, intentFrom.getStringExtra(key));
                break;
            case INT:
                // hasExtra was checked, so 0 applies only when the value is stored under another
                // type.
                intentTo.putExtra(key, intentFrom.getIntExtra(key, 0));
                break;
            case BOOLEAN:
                intentTo.putExtra(key, intentFrom.getBooleanExtra(key, false));
                break;
            case DOUBLE:
                intentTo.putExtra(key, intentFrom.getDoubleExtra(key, 0));
                break;
            case LONG:
                intentTo.putExtra(key, intentFrom.getLongExtra(key, 0));
                break;
        }
    }
}
