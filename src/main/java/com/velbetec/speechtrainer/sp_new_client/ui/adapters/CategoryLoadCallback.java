package com.velbetec.speechtrainer.sp_new_client.ui.adapters;

/**
 * Load completion listener for the unit list adapter. Refreshes the list on success.
 */
class CategoryLoadCallback implements kotlin.jvm.functions.Function2<Boolean, Exception, kotlin.Unit> {

	final UnitListAdapter adapter;

	CategoryLoadCallback(UnitListAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public kotlin.Unit invoke(Boolean resultData, Exception exception) {
		// The list is refreshed only on success; a false result or an exception leaves it
		// unchanged. resultData must not be null.
		if (!resultData.booleanValue()) {
			return null;
		}

		adapter.notifyDataSetChanged();
		return null;
	}

}
