/*
 * Four fixed age-group values, with NOT_SET standing for no group.
 */
package com.velbetec.speechtrainer;

public enum AgeGroup
{
	KID,
	TEEN,
	ADULT,
	NOT_SET
}
