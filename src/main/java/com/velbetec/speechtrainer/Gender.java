/*
 * User gender choices; AppConfiguration returns NOT_SET when nothing is stored.
 */
package com.velbetec.speechtrainer;

public enum Gender {
    MALE, FEMALE, NOT_SET
}
