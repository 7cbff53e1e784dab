/*
 * Gives the registry a builder factory for app start and end entries: each create call wraps the
 * given unit in a new NullUnitBuilder and never reads the stored configuration.
 */
package com.velbetec.speechtrainer.sp_new_client;

import com.velbetec.speechtrainer.sp_new_client.units.builders.NullUnitBuilder;
import com.velbetec.speechtrainer.unit.Unit;
import com.velbetec.speechtrainer.unit.builders.ItemCursor;
import com.velbetec.speechtrainer.unit.builders.UnitBuilderRegistry;

class AppStartEndBuilderFactory  implements UnitBuilderRegistry.BuilderFactory {

	final SpeechTrainerConfig config;

	AppStartEndBuilderFactory(SpeechTrainerConfig config) {
		this.config = config;
	}

	@Override
	public ItemCursor create(Unit unit) {
		return new NullUnitBuilder(unit);
	}
}
