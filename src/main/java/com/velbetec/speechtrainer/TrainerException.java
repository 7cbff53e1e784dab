package com.velbetec.speechtrainer;

/**
 * Just redirects to the RuntimeException with a message and a cause, but has a 'speaking' name in the code 
 *
 */
public class TrainerException extends RuntimeException {

	/**
	 * Unchecked, so callers are not forced to declare or catch it.
	 */
	public TrainerException(String message, Throwable inner) {
		super(message, inner);
	}

}
