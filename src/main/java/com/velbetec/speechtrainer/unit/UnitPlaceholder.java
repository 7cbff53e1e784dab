/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.velbetec.speechtrainer.unit;

class UnitPlaceholder
{
}
