/*
 * Unit builder that yields nothing. It ignores consumed items, returns null instead of a queue,
 * and build returns null instead of a unit.
 */
package com.velbetec.speechtrainer.sp_new_client.units.builders;

import com.velbetec.speechtrainer.unit.Unit;
import com.velbetec.speechtrainer.unit.builders.AbstractUnitBuilder;
import com.velbetec.speechtrainer.unit.builders.UnitItem;

import java.util.Queue;

public class NullUnitBuilder extends AbstractUnitBuilder {

	public NullUnitBuilder(Unit metadata) {
		super(metadata);
	}

	@Override
	protected void onConsumed(UnitItem consumed) {
	}
	
	@Override
	protected Queue<UnitItem> createQueue() {
		return null;
	}

	@Override
	public Object build() {
		return null;
	}

}
