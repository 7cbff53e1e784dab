/*
 * Declares an empty package-private class with no members or behavior.
 */
package com.velbetec.speechtrainer.worker;

class EmptyMarker {
}
