package com.taldavo.android.member.util

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.annotation.StringRes
import com.taldavo.android.member.R
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.snackbar.Snackbar.SnackbarLayout

/**
 * Display custom SnackBars
 */
object SnackBarUtil {

    /**
     * Builds a [Snackbar] which can be displayed anywhere
     *
     * @param context a [Context] needed to obtain various resources and services
     * @param container Any view over which a snackBar is displayed
     * @param stringId the [StringRes] id to be used for the text inside the snackBar
     * @param duration how long to display the message
     */
    fun buildSnackbar(
        context: Context,
        container: View,
        @StringRes stringId: Int,
        duration: Int = Snackbar.LENGTH_LONG
    ): Snackbar {
        // The text starts empty; the inflated custom layout supplies what is shown.
        val snackbar = Snackbar.make(container, "", duration)
        val horizontalMargin = context.resources.getDimension(R.dimen.confirmation_snack_bar_side_margins).toInt()
        val verticalMargin = context.resources.getDimension(R.dimen.confirmation_snack_bar_bottom_margin).toInt()
        val bannerHeight = context.resources.getDimension(R.dimen.confirmation_snack_bar_height)

        // With a null root, the layout's own root params are ignored, and addView gives it default
        // params.
        val snackbarLayout = LayoutInflater.from(context).inflate(R.layout.confirmation_snackbar_layout, null)

        snackbar.view.setBackgroundColor(Color.BLACK)
        snackbar.view.background = context.getDrawable(R.drawable.round_edges)

        with(snackbar.view as SnackbarLayout) {
            // The cast requires FrameLayout.LayoutParams on the snackbar view; any other params
            // type throws ClassCastException. Margins and height are pixel values from
            // getDimension, truncated by toInt.
            val layoutParams: FrameLayout.LayoutParams = layoutParams as FrameLayout.LayoutParams
            layoutParams.setMargins(horizontalMargin, 0, horizontalMargin, verticalMargin)
            layoutParams.height = bannerHeight.toInt()
            layoutParams.width = FrameLayout.LayoutParams.MATCH_PARENT
            this.layoutParams = layoutParams
            // At index 0 the custom layout is searched first, so the findViewById calls below find
            // its views ahead of any default views with the same id.
            this.addView(snackbarLayout, 0)
        }

        // Tapping the action view only dismisses; no action is set through setAction.
        snackbar.view.findViewById<TextView>(R.id.snackbar_action).setOnClickListener {
            snackbar.dismiss()
        }
        snackbar.view.findViewById<TextView>(R.id.snackbar_text).setText(stringId)

        return snackbar
    }

    /**
     * Builds and displays a [Snackbar].
     *
     * @param context a [Context] needed to obtain various resources and services
     * @param container Any view over which a snackBar is displayed
     * @param stringId the string id to be used for the text inside the snackBar
     * @param duration how long to display the message
     */
    fun displaySnackBar(
        context: Context,
        container: View,
        @StringRes stringId: Int,
        duration: Int = Snackbar.LENGTH_LONG
    ) {
        // The same stringId serves as both the visible text and the accessibility announcement.
        val snackBar = buildSnackbar(context, container, stringId, duration)
        showSnackBar(context, snackBar, stringId)
    }

    /**
     * Displays the pre-built [Snackbar].
     *
     * @param context a [Context] needed to obtain various resources and services
     * @param snackbar a [Snackbar] to be displayed
     * @param stringId the string id to be used for the text inside the snackBar
     */
    fun showSnackBar(context: Context, snackbar: Snackbar, @StringRes stringId: Int) {
        // The announcement is sent before show and carries this class's canonical name.
        AccessibilityHelper.sendAnnouncementEvent(
            snackbar.view,
            stringId,
            SnackBarUtil::class.java.canonicalName
        )
        snackbar.show()
    }
}
