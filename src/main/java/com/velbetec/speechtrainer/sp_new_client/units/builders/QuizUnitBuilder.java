/*
 * Builds a QuizNode from a unit's listen and quiz items. The constructor starts the unit download
 * through UnitProvider. The AbstractUnitBuilder base consumes the queue from createQueue, listen
 * first and then quiz, and passes each item to onConsumed, which keeps it in a field. build reads
 * both fields to create the subtitle file and the quiz, so both items must have been consumed
 * before build is called.
 */
package com.velbetec.speechtrainer.sp_new_client.units.builders;

import com.velbetec.speechtrainer.TrainerApplication;
import com.velbetec.speechtrainer.unit.Quiz;
import com.velbetec.speechtrainer.unit.QuizNode;
import com.velbetec.speechtrainer.unit.SubtitleFile;
import com.velbetec.speechtrainer.unit.Unit;
import com.velbetec.speechtrainer.unit.UnitProvider;
import com.velbetec.speechtrainer.unit.builders.AbstractUnitBuilder;
import com.velbetec.speechtrainer.unit.builders.ListenItem;
import com.velbetec.speechtrainer.unit.builders.QuizItem;
import com.velbetec.speechtrainer.unit.builders.UnitItem;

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

public class QuizUnitBuilder extends AbstractUnitBuilder {
    
	/**
	 * These fields are filled by onConsumed and stay null until their item type has been consumed.
	 */
	protected QuizItem quizItem = null;
	protected ListenItem listenItem = null;


	public QuizUnitBuilder(Unit ownerMetadata) {
		super(ownerMetadata);
		// The download is requested for the owner's id as soon as the builder is created.
		UnitProvider.getInstance().startDownload(ownerMetadata.id, 0, null);	
	}

	@Override
	public Object build() throws PersistenceException, NodeException, IOException,
			ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException,  ParseException, ParserConfigurationException, XMLStreamException, SAXException,
			XmlPullParserException {
		
		
		
		// Unlike the lesson builder, there is no null check here: the listen item's data is always
		// resolved against the unit directory.
		SubtitleFile subtitle = new SubtitleFile(unit.getDirectory(),this.listenItem.getData());
		
		// readResource turns the quiz item's data into a Quiz object.
		Quiz quiz = super.readResource(Quiz.class, this.quizItem.getData());
		return new QuizNode(this.unit,quiz,subtitle);
	}

	@Override
	protected void onConsumed(UnitItem consumed) {
		// Item types other than listen and quiz are ignored.
		if (consumed instanceof ListenItem) 
			this.listenItem = (ListenItem)consumed;
		else if (consumed instanceof QuizItem) 
			this.quizItem = (QuizItem)consumed;
	}
	

	@Override
	protected Queue<UnitItem> createQueue() {
		// Listen is queued before quiz, and the LinkedList keeps that order.
		Queue<UnitItem> queue = new LinkedList<UnitItem>();
		queue.add(new ListenItem());
		queue.add(new QuizItem());
		return queue;
	}

}
