/*
 * Orders categories by ascending index with a three-way comparison. getSortedCategories in
 * UnitProvider sorts the shared category list with it in place.
 */
package com.velbetec.speechtrainer.unit;

import com.velbetec.speechtrainer.unit.builders.Category;

import java.util.Comparator;

class CategoryIndexComparator implements Comparator<Category>
{
	final UnitProvider.UnitProviderImpl provider;

	CategoryIndexComparator(UnitProvider.UnitProviderImpl unitProviderImpl)
	{
		this.provider = unitProviderImpl;
	}

	@Override
	public int compare(Category o1, Category o2)
	{
		// Equal indexes give 0, and Collections.sort is stable, so such categories keep their
		// earlier relative order.
		if (o1.getIndex() > o2.getIndex())
			return 1;
		else if (o1.getIndex() < o2.getIndex())
			return -1;
		else
			return 0;
	}
}
