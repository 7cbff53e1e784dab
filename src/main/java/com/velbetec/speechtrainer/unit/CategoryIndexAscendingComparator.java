/*
 * Orders categories by their index, smallest first. getCategoriesForType in UnitProvider sorts its
 * result with it.
 */
package com.velbetec.speechtrainer.unit;

import com.velbetec.speechtrainer.unit.builders.Category;

import java.util.Comparator;

class CategoryIndexAscendingComparator implements Comparator<Category>
	{
		final UnitProvider.UnitProviderImpl provider;

		CategoryIndexAscendingComparator(UnitProvider.UnitProviderImpl unitProviderImpl)
		{
			this.provider = unitProviderImpl;
		}

		@Override
		public int compare(Category o1, Category o2)
		{
			// Compares with > and < instead of returning a difference, so no subtraction can
			// overflow into a wrong sign.
			if (o1.getIndex() > o2.getIndex())
				return 1;
			else if (o1.getIndex() < o2.getIndex())
				return -1;
			else
				return 0;
		}
	
}
