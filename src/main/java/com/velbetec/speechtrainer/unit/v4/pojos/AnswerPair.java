package com.velbetec.speechtrainer.unit.v4.pojos;

import java.io.Serializable;

/**
 * Two answers kept together as a result, in the order the caller gives them.
 */
public class AnswerPair<T> implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * T must itself be Serializable for a pair to be serialized.
	 */
	public final T first;
	public final T second;

	public AnswerPair(T first, T second) {
		this.first = first;
		this.second = second;
	}
}
