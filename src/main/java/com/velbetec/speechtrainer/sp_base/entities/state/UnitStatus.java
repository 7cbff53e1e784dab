/*
 * Lists the five download and access states a unit can report.
 */
package com.velbetec.speechtrainer.sp_base.entities.state;

public enum UnitStatus {
    NONE, ACCESSIBLE, DOWNLOADABLE, IN_DOWNLOAD_PROGRESS, INACCESSIBLE,
}
