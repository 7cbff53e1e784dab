package app.rest;

/**
 * Defines operations for checking whether a model object is valid before
 * making a server call.
 *
 */
public interface Validatable {
	/**
	 * Checks whether the model object is valid meaning, whether all attributes
	 * exist and contain acceptable values for being sent to the server.
	 * 
	 * @return true if the object is valid, false otherwise
	 */
	public boolean isValid();
}
