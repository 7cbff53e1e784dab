/*
 * Factory that SpeechTrainerConfig registers under the "Pronounciation" key; create builds a fresh
 * QuizUnitBuilder around the unit on every call, while the configuration passed in is only stored
 * on the field.
 */
package com.velbetec.speechtrainer.sp_new_client;

import com.velbetec.speechtrainer.sp_new_client.units.builders.QuizUnitBuilder;
import com.velbetec.speechtrainer.unit.Unit;
import com.velbetec.speechtrainer.unit.builders.ItemCursor;
import com.velbetec.speechtrainer.unit.builders.UnitBuilderRegistry;

class PronounciationBuilderFactory implements UnitBuilderRegistry.BuilderFactory {

	final SpeechTrainerConfig config;

	PronounciationBuilderFactory(SpeechTrainerConfig config) {
		this.config = config;
	}

	@Override
	public ItemCursor create(Unit unit) {
		return new QuizUnitBuilder(unit);
	}
}
