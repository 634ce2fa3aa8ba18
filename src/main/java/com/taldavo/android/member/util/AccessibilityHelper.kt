/*
 * Pushes a spoken announcement of a string resource to accessibility services, and does nothing
 * when the service is missing or switched off.
 */
package com.taldavo.android.member.util

import android.content.Context
import android.view.View
import android.view.accessibility.AccessibilityEvent
import android.view.accessibility.AccessibilityManager
import androidx.annotation.StringRes

/**
 * Accessibility announcements.
 */
object AccessibilityHelper {

    /**
     * Announces the string to accessibility services, as an event of the given class, when they are on.
     */
    fun sendAnnouncementEvent(view: View, @StringRes stringId: Int, className: String?) {
        // getSystemService may return null, hence the nullable cast and the check below.
        val manager = view.context.getSystemService(Context.ACCESSIBILITY_SERVICE) as AccessibilityManager?
        if (manager == null || !manager.isEnabled) {
            return
        }
        val event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_ANNOUNCEMENT)
        event.className = className
        event.packageName = view.context.packageName
        // The text is resolved from the view's context, so it follows that context's locale.
        event.text.add(view.context.getString(stringId))
        manager.sendAccessibilityEvent(event)
    }
}
