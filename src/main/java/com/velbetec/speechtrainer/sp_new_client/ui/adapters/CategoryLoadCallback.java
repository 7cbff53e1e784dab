package com.velbetec.speechtrainer.sp_new_client.ui.adapters;

/**
 * Load completion listener for the unit list adapter. Refreshes the list on success.
 */
class CategoryLoadCallback implements d.c.a.b_2<Boolean, Exception, d.c_2> {

	final UnitListAdapter adapter;

	CategoryLoadCallback(UnitListAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public d.c_2 a(Boolean resultData, Exception exception) {
		// The list is refreshed only on success; a false result or an exception leaves it
		// unchanged. resultData must not be null.
		if (!resultData.booleanValue()) {
			return null;
		}

		adapter.notifyDataSetChanged();
		return null;
	}

}
