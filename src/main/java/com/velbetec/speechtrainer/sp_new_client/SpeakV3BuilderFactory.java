/*
 * Factory registered for SpeakV3 units; instead of constructing a builder itself, create hands the
 * unit to LessonUnit.createBuilder and returns whatever cursor that call produces.
 */
package com.velbetec.speechtrainer.sp_new_client;

import com.velbetec.speechtrainer.sp_new_client.units.LessonUnit;
import com.velbetec.speechtrainer.unit.Unit;
import com.velbetec.speechtrainer.unit.builders.ItemCursor;
import com.velbetec.speechtrainer.unit.builders.UnitBuilderRegistry;

class SpeakV3BuilderFactory implements UnitBuilderRegistry.BuilderFactory {

	final SpeechTrainerConfig config;

	SpeakV3BuilderFactory(SpeechTrainerConfig config) {
		this.config = config;
	}

	@Override
	public ItemCursor create(Unit unit) {
		return LessonUnit.createBuilder(unit);
	}
}
