package com.velbetec.speechtrainer.sp_base.entities.state;

/**
 * The different states of a category
 */
public enum CategoryState {
    /**
     * States a category can be shown in.
     */
    OPEN_STATE, CLOSED_STATE, SHOP_STATE, OFFERING_STATE,
}
