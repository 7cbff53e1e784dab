package com.velbetec.speechtrainer;

/**
 * Marker interface for classes that take part in the application initialization.
 */
public interface Initializable {


}
