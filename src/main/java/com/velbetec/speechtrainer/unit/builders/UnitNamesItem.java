/*
 * Strings item whose file name is a full URL under the remote strings prefix, so
 * UnitBuilder.fetchUrl loads it over HTTP.
 */
package com.velbetec.speechtrainer.unit.builders;

import com.velbetec.speechtrainer.TrainerApplication;

public class UnitNamesItem extends StringsItem {
    public UnitNamesItem(String locale) {
        // The file name is fixed whatever the locale; the locale only becomes unitName.
        super(locale, TrainerApplication.getSettings().getRemoteStringsUrlPrefix() + "/UnitNames-vi.xml");
    }

    public UnitNamesItem(String locale, long unitId) {
        // For unit 42 and locale "fr", gives prefix + "/42/Strings-fr.xml".
        super(locale, TrainerApplication.getSettings().getRemoteStringsUrlPrefix() + "/" + unitId + "/" + getStringsFileName(locale));
    }
}
