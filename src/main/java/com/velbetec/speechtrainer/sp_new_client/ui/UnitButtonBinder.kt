/*
 * Controls one unit's button: hides it when branding hides quiz buttons outside test units,
 * enables it only once the unit is downloaded, marks it selected when a session summary exists and
 * sets its background drawable level to that session's answer percentage.
 */
package com.velbetec.speechtrainer.sp_new_client.ui

import android.view.View
import com.velbetec.speechtrainer.TrainerApplication
import com.velbetec.speechtrainer.branding.ProjectBranding
import com.velbetec.speechtrainer.unit.Unit
import java.util.Locale

class UnitButtonBinder(private val unit: Unit, private val view: View?) {

    fun shouldShow(): Boolean {
        if (view == null) {
            return false
        }
        val branding: ProjectBranding = TrainerApplication.getBranding()
        if (branding.isQuizButtonHiddenInNonTestUnits) {
            val unitName = unit.name.lowercase(Locale.getDefault())
            // For example, "Unit Test 2" matches via " test", while "Contest" and a bare "Test"
            // match neither pattern and stay hidden.
            return unitName.contains(" test") || unitName.contains("test ")
        }
        return true
    }

    fun update() {
        if (view == null) return
        updateVisibility()
        // Hidden buttons keep their previous enabled, selected and level state.
        if (shouldShow().not()) return
        val downloaded = unit.isDownloaded()
        view.isEnabled = downloaded
        if (downloaded) {
            val summary = TrainerApplication.getNetworkClient().findSession(unit)
            view.isSelected = summary != null
            summary?.let {
                // Gives 0 to 100. For example, 3 of 4 answered gives 75. With total 0 it gives 0
                // (0/0) or Int.MAX_VALUE.
                val percentage = (it.answers * 100.0f / it.questions).toInt()
                view.background?.level = percentage
            }
        }
    }

    fun updateVisibility() {
        view ?: return
        // INVISIBLE keeps the button's layout space.
        view.visibility = if (shouldShow()) View.VISIBLE else View.INVISIBLE
    }

}
