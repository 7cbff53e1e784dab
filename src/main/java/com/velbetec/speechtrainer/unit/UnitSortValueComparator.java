/*
 * Orders units by ascending sortValue. getUnitsForCategory sorts each category's unit list in
 * place with it.
 */
package com.velbetec.speechtrainer.unit;

import java.util.Comparator;

class UnitSortValueComparator implements Comparator<Unit>
{

	final UnitProvider.UnitProviderImpl provider;

	UnitSortValueComparator(UnitProvider.UnitProviderImpl unitProviderImpl)
	{
		super();
		this.provider = unitProviderImpl;
	}

	@Override
	public int compare(Unit o1, Unit o2)
	{
		// Equal sort values give 0, so the stable Collections.sort keeps those units in their
		// existing order.
		return o1.sortValue - o2.sortValue;
	}

}
