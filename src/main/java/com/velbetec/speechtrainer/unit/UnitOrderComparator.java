package com.velbetec.speechtrainer.unit;

import java.util.Comparator;

/**
 * Comparator to sort units: free units first, then by level, then by sort value
 */
class UnitOrderComparator implements Comparator<Unit>
{
	final UnitProvider.UnitProviderImpl provider;

	UnitOrderComparator(UnitProvider.UnitProviderImpl unitProviderImpl)
	{
		this.provider = unitProviderImpl;
	}

	@Override
	public int compare(Unit o1, Unit o2)
	{
		if (o1.id == o2.id)
			return 0;
		// if one is free and the other one is not, the free one comes first
		else if (o1.free && !o2.free)
			return -1;
		else if (!o1.free && o2.free)
			return 1;

		// Plain subtraction works because levelValue is in 0..4. The sortValue subtraction could
		// overflow only for values near the int limits.
		int levelComparison = o1.levelValue - o2.levelValue;
		if (levelComparison == 0)
		{
			// same level, use the sort value (also from the server)
			return o1.sortValue - o2.sortValue;
		}
		else
		{
			return levelComparison;
		}
	}

}
