package com.velbetec.speechtrainer.sp_new_client;

/**
 * NONE is a value apart from the three request outcomes.
 */
public enum PermissionState {

    NOT_REQUESTED,
    GRANTED,
    DENIED,
    NONE
}
