package com.velbetec.speechtrainer.session3.authentication;

/**
 * A marker interface.
 */
public interface AccountTag {

}
