/*
 * Parcelable settings for the unit menu flow; only the stay-on-menu result code is written to and
 * read from the parcel, while the other getters return fixed values.
 */
package com.velbetec.speechtrainer.sp_new_client.ui.unit_menu

import android.os.Parcel
import android.os.Parcelable

data class UnitFlowConfig(private val stayOnUnitMenuScreen_resultCode: Int) : Parcelable {

    fun isAnimationEnabled(): Boolean = true
    fun stayOnUnitMenuResultCode(): Int = stayOnUnitMenuScreen_resultCode
    fun doubleAnswerIndex(): Int = 8

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Must stay in step with createFromParcel, which reads back this single int.
        parcel.writeInt(stayOnUnitMenuScreen_resultCode)
    }

    //region branch
    fun branch_extrasKey(): String = "BRANCH"
    //endregion

    companion object {
        private const val noneActivityResultCode = -69518

        /**
         * Extras key for passing a UnitFlowConfig.
         */
        const val extrasKey: String =
            "com.velbetec.speechtrainer.sp_new_client.ui.unit_menu.UnitFlowConfig"

        /**
         * Instance used when no result code is supplied, built with the private constant above.
         */
        val default: UnitFlowConfig = UnitFlowConfig(noneActivityResultCode)

        @JvmField
        val CREATOR = object : Parcelable.Creator<UnitFlowConfig> {
            override fun createFromParcel(parcel: Parcel): UnitFlowConfig {
                return UnitFlowConfig(parcel.readInt())
            }

            override fun newArray(size: Int): Array<UnitFlowConfig?> {
                // Filled with nulls, as the Parcelable.Creator contract allows.
                return arrayOfNulls(size)
            }
        }
    }
}
