/*
 * Builds an ordered queue of unit items from the unit's flags and keeps the last consumed listen
 * and dialog items.
 */
package com.velbetec.speechtrainer.unit.builders;

import com.velbetec.speechtrainer.unit.Unit;

import java.util.LinkedList;
import java.util.Queue;

public abstract class ItemQueueBuilder extends AbstractUnitBuilder {

	public ItemQueueBuilder(Unit unit) {
		super(unit);
	}

	/**
	 * Stays null until onConsumed receives a ListenItem.
	 */
	protected ListenItem listenItem = null;
	protected InteractiveDialogItem interactiveItem = null;

	protected void onConsumed(UnitItem item) {
		if (item instanceof ListenItem) {
			listenItem = (ListenItem) item;
		}
		if (item instanceof InteractiveDialogItem) {
			interactiveItem = (InteractiveDialogItem) item;
		}
	}

	protected Queue createQueue() {
		Queue q = new LinkedList();
		// Adds one of two items here, chosen by interactiveDialog.
		if (unit.metronome) {
			if (unit.interactiveDialog)
				q.add(new InteractiveDialogItem());
			else
				q.add(new SentencePronunciationUnitItem());
		}

		if (unit.showQuiz)
			q.add(new QuizItem());
		if (unit.showListen && !unit.localized)
			q.add(new ListenItem());

		// Added unconditionally, so the queue is never empty and ends with the verifier.
		q.add(new StringVerifierItem());

		return q;
	}
}
