/*
 * Factory for unit start and end entries; like its app-level counterpart, create returns a new
 * NullUnitBuilder wrapping the unit and never reads the configuration kept on the field.
 */
package com.velbetec.speechtrainer.sp_new_client;

import com.velbetec.speechtrainer.sp_new_client.units.builders.NullUnitBuilder;
import com.velbetec.speechtrainer.unit.Unit;
import com.velbetec.speechtrainer.unit.builders.ItemCursor;
import com.velbetec.speechtrainer.unit.builders.UnitBuilderRegistry;

class UnitStartEndBuilderFactory  implements UnitBuilderRegistry.BuilderFactory {

	final SpeechTrainerConfig config;

	UnitStartEndBuilderFactory(SpeechTrainerConfig config) {
		this.config = config;
	}

	@Override
	public ItemCursor create(Unit unit) {
		return new NullUnitBuilder(unit);
	}
}
