/*
 * Builds a LessonUnit from items that the ItemQueueBuilder base consumes in turn. createQueue
 * fixes which items are expected, and onConsumed stores each consumed item in its field. build
 * then turns the stored data into a subtitle file, a dialog tree, a quiz and a vocabulary. The
 * constructor starts the unit download through UnitProvider. build tolerates a missing or empty
 * listen item, yielding a null subtitle, but reads the dialog, quiz and vocabulary items directly,
 * so those must have been consumed first.
 */
package com.velbetec.speechtrainer.sp_new_client.units.builders;

import android.text.TextUtils;

import com.velbetec.speechtrainer.TrainerApplication;
import com.velbetec.speechtrainer.sp_new_client.units.LessonUnit;
import com.velbetec.speechtrainer.unit.DeviceTree;
import com.velbetec.speechtrainer.unit.Quiz;
import com.velbetec.speechtrainer.unit.SubtitleFile;
import com.velbetec.speechtrainer.unit.Unit;
import com.velbetec.speechtrainer.unit.UnitProvider;
import com.velbetec.speechtrainer.unit.Vocabulary;
import com.velbetec.speechtrainer.unit.builders.InteractiveDialogItem;
import com.velbetec.speechtrainer.unit.builders.ItemQueueBuilder;
import com.velbetec.speechtrainer.unit.builders.ListenItem;
import com.velbetec.speechtrainer.unit.builders.QuizItem;
import com.velbetec.speechtrainer.unit.builders.StringVerifierItem;
import com.velbetec.speechtrainer.unit.builders.UnitItem;
import com.velbetec.speechtrainer.unit.builders.VocabularyItem;

import org.simpleframework.xml.core.PersistenceException;
import org.simpleframework.xml.stream.NodeException;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.text.ParseException;
import java.util.LinkedList;
import java.util.Queue;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.stream.XMLStreamException;

import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Builds a {@link LessonUnit} from its listen, interactive dialog ({@link DeviceTree}), quiz and vocabulary items
 */
public class LessonUnitBuilder extends ItemQueueBuilder {

	/**
	 * These two fields are set by onConsumed and read by build; the listen and interactive items
	 * live in inherited fields.
	 */
	protected QuizItem quizItem = null;
	protected VocabularyItem vocabularyItem = null;
	
	/**
	 * Creates the builder and starts the download of the unit
	 * @param metadata the meta-data of the {@link Unit} to be created
	 */
	public LessonUnitBuilder(Unit metadata){
		super(metadata);

		// The download is requested for this unit id as soon as the builder exists, before any
		// item is consumed.
		UnitProvider.getInstance().startDownload(metadata.id, 0, null);	
	}
	
	@Override
	public Object build() throws PersistenceException, NodeException, IOException,
			ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException, ParseException, ParserConfigurationException, XMLStreamException,
			SAXException, XmlPullParserException {
		// A null listen item or empty listen data gives a null subtitle instead of a SubtitleFile.
		SubtitleFile subtitle = listenItem != null && !TextUtils.isEmpty(listenItem.getData()) ? new SubtitleFile(unit.getDirectory(),listenItem.getData()) : null;
		// The dialog tree is built from the interactive item's data together with the unit
		// directory.
		DeviceTree deviceTree = new DeviceTree(this.interactiveItem.getData(),unit.getDirectory());
		// readResource turns each item's data into the requested class, first for the quiz and
		// then for the vocabulary.
		Quiz quiz = super.readResource(Quiz.class, this.quizItem.getData());
		Vocabulary vocabulary = super.readResource(Vocabulary.class, this.vocabularyItem.getData());
		return new LessonUnit(unit,subtitle,deviceTree,quiz,vocabulary);
	}
	
	@Override
	protected void onConsumed(UnitItem consumed) {
		// Items are dispatched by type. A StringVerifierItem matches no branch, so consuming it
		// stores nothing here.
		if (consumed instanceof ListenItem) 
			listenItem = (ListenItem)consumed;
		else if (consumed instanceof InteractiveDialogItem) 
			interactiveItem = (InteractiveDialogItem)consumed;
		else if (consumed instanceof QuizItem) 
			this.quizItem = (QuizItem)consumed;
		else if (consumed instanceof VocabularyItem) 
			this.vocabularyItem = (VocabularyItem)consumed;
	}
	
	@Override
	protected Queue<UnitItem> createQueue() {
		// A LinkedList keeps insertion order, so items leave the queue in the order they are added
		// below.
		Queue<UnitItem> queue = new LinkedList<UnitItem>();
		// Items are consumed in this order: dialog, listen, quiz, vocabulary, strings.
		queue.add(new InteractiveDialogItem());
		queue.add(new ListenItem());
		queue.add(new QuizItem());
		queue.add(new VocabularyItem());
		// The string verifier item is queued last, after every item that build reads.
		queue.add(new StringVerifierItem());
		return queue;
	}
	
}
