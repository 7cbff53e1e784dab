/*
 * Declares a data source that only passes its database helper up to AbstractDao and adds no
 * members of its own while implementing AccountTag.
 */
package com.velbetec.speechtrainer.sp_new_client.storage;

import com.velbetec.speechtrainer.core.BaseDatabaseHelper;
import com.velbetec.speechtrainer.session3.authentication.AccountTag;
import com.velbetec.speechtrainer.sp_new_client.userdata.base.AbstractDao;

public class DefaultUnitsDataSource extends AbstractDao implements AccountTag {

    public DefaultUnitsDataSource(final BaseDatabaseHelper databaseHelper) {
        super(databaseHelper);
    }
}
