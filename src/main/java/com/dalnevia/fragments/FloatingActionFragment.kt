/*
 * Shows a floating action button in one of two modes, driven by the two callbacks handed to the
 * view model: a cinema starts countdown mode and an order starts prepare-now mode. configure picks
 * the mode from currentState, the setup methods set label, click handler and state on the UI
 * thread, then showFloatingActionButton spins the frame in and chains into showExpandedButton,
 * which widens and slides it. The close icon runs the animated dismiss, while reset snaps back at
 * once; both return to UNUSED and cancel the dismiss timer. Callbacks are ignored unless a
 * listener was passed to the secondary constructor and onDestroy has not cleared it.
 */
package com.dalnevia.fragments

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.dalnevia.Language
import com.dalnevia.R
import com.dalnevia.models.Order
import com.dalnevia.models.cinema.Cinema
import com.dalnevia.utils.AnalyticsEvent
import com.dalnevia.utils.AnimatorUtils
import com.dalnevia.utils.LayoutUtils
import com.dalnevia.viewModels.FloatingActionFragmentViewModel
import java.util.Timer
import kotlin.concurrent.timerTask

class FloatingActionFragment() : Fragment(R.layout.fragment_floating_action) {
    /**
     * A null cinema is dropped, and both callbacks do nothing while listener is null, which is the
     * case with the no-arg constructor or after onDestroy.
     */
    private val floatingViewModel = FloatingActionFragmentViewModel(
            { cinema ->
                cinema?.let {
                    if (listener != null) {
                        configure(cinema = it)
                    }
                }
            },
            { order -> if (listener != null) configure(order = order) }
    )
    private lateinit var buttonFrame: FrameLayout
    private lateinit var buttonCloseImageView: ImageView
    private lateinit var buttonLabel: TextView
    private lateinit var buttonIconImageView: ImageView
    private lateinit var rootView: View
    private var listener: FloatingActionClickListener? = null
    /**
     * Read by configure to decide whether a reset is needed and by showExpandedButton to choose
     * the target width.
     */
    private var currentState = UsageState.UNUSED
    /**
     * Keeps checkPrepareNow to one call per fragment instance, even though onStart runs on every
     * return to the foreground.
     */
    private var isFirstLoad = true
    /**
     * Holds only the most recent order's timer; each cancel site clears that one.
     */
    private var dismissTimer: Timer? = null

    constructor(listener: FloatingActionClickListener) : this() {
        this.listener = listener
    }

    /**
     * UNUSED means hidden or collapsed, COUNTDOWN shows a cinema, PREPARE_NOW shows an order.
     */
    private enum class UsageState {
        COUNTDOWN, PREPARE_NOW, UNUSED
    }

    /** Lifecycle Methods **/
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        rootView = view
        setupViews(rootView = view)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Observers are detached and the listener cleared so late view-model callbacks hit the
        // listener check and stop there.
        floatingViewModel.destroyObservers()
        listener = null
        dismissTimer?.cancel()
    }

    /** Checks the prepare now call on the first load only **/
    override fun onStart() {
        super.onStart()
        if (isFirstLoad) {
            floatingViewModel.checkPrepareNow()
            isFirstLoad = false
        }
    }

    /** View setup methods **/
    private fun setupViews(rootView: View) {
        buttonFrame = rootView.findViewById(R.id.floating_action_button_outer_frame)
        // Starting hidden and fully transparent lets showFloatingActionButton fade the frame in
        // from nothing.
        buttonFrame.visibility = View.GONE
        buttonFrame.alpha = 0f
        buttonCloseImageView = rootView.findViewById(R.id.floating_action_button_close_image_view)
        buttonCloseImageView.alpha = 0f
        buttonCloseImageView.setOnClickListener {
            dismissFloatingActionButton()
        }
        buttonLabel = rootView.findViewById(R.id.floating_action_button_label)
        buttonIconImageView = rootView.findViewById(R.id.floating_action_button_icon_image_view)
    }

    private fun configure(cinema: Cinema?) {
        when {
            // An order on screen takes priority, so a cinema arriving in PREPARE_NOW is ignored; a
            // second cinema during COUNTDOWN resets first and re-runs the entry animation.
            cinema != null && currentState == UsageState.PREPARE_NOW -> return
            cinema != null -> {
                if (currentState == UsageState.COUNTDOWN) {
                    resetFloatingActionButton()
                }
                setupCountdown(cinema = cinema)
            }
        }
    }

    private fun configure(order: Order?) {
        if (order != null) {
            // An order replaces either mode, and resetting first also cancels any earlier order's
            // timer before a new one is stored.
            if (currentState != UsageState.UNUSED) {
                resetFloatingActionButton()
            }
            setUpOrder(order = order)
        }
    }

    private fun setupCountdown(cinema: Cinema) {
        // The view-model callbacks may arrive off the main thread; if the fragment has no activity
        // the whole update is skipped.
        activity?.runOnUiThread {
            currentState = UsageState.COUNTDOWN
            buttonIconImageView.visibility = View.VISIBLE
            buttonCloseImageView.visibility = View.VISIBLE
            buttonLabel.text = resources.getString(R.string.floating_action_countdown_label)
            buttonFrame.setOnClickListener {
                listener?.onClickCountdown(cinema)
            }
            showFloatingActionButton()
        }
    }

    private fun setUpOrder(order: Order) {
        activity?.runOnUiThread {
            currentState = UsageState.PREPARE_NOW
            AnalyticsEvent.track(null, context, "VOX_Prepare_Now_Shown", null)
            buttonIconImageView.visibility = View.GONE
            buttonCloseImageView.visibility = View.GONE
            buttonLabel.text = resources.getString(R.string.floating_action_prepare_now_label)
            buttonFrame.setOnClickListener {
                listener?.onClickPrepare(order)
            }
            // The timer thread is non-daemon, so it stays alive until cancel in dismiss, reset or
            // onDestroy; each new order replaces the reference, which is why configure(order)
            // resets first when the state is not UNUSED.
            dismissTimer = Timer(
                    "order_dismiss_timer",
                    false
            ).apply {
                // The task runs on the timer thread, and reset hops back to the UI thread itself;
                // showtime is passed as the delay in milliseconds, and java.util.Timer rejects a
                // negative delay with IllegalArgumentException.
                schedule(timerTask {
                    resetFloatingActionButton()
                },
                        order.showtime
                )
            }
            showFloatingActionButton()
        }
    }

    private fun showFloatingActionButton() {
        activity?.runOnUiThread {
            buttonFrame.visibility = View.VISIBLE
            // Rotates a full turn and scales to 2x over 500 ms, then the end action widens the
            // pill.
            buttonFrame.animate()
                    .rotation(360f)
                    .scaleX(2f)
                    .scaleY(2f)
                    .setDuration(500)
                    .alpha(1f)
                    .withEndAction {
                        showExpandedButton(animation = true)
                    }
        }
    }

    private fun showExpandedButton(animation: Boolean) {
        activity?.runOnUiThread {
            buttonFrame.visibility = View.VISIBLE
            val screenWidth = getScreenWidth()
            val animationTime: Long = if (animation) 1200L else 0L
            val labelAnimationTime: Long = if (animation) 1500L else 0L
            // Example with a 1080 px root width and a 16 px generic_margin: countdown width is 540
            // - 32 = 508 and offset 270 + 16 = 286; for prepare-now, a 200 px label with 20 px
            // padding on each side gives width 240 and offset 120 + 16 = 136.
            val newWidth = when (currentState) {
                UsageState.COUNTDOWN -> ((screenWidth / 2) - (resources.getDimension(R.dimen.generic_margin) * 2))
                else -> (buttonLabel.paint.measureText(buttonLabel.text.toString())
                        + buttonLabel.paddingEnd + buttonLabel.paddingStart)
            }
            val offset = when (currentState) {
                UsageState.COUNTDOWN -> (screenWidth / 4) + resources.getDimension(R.dimen.generic_margin)
                else ->
                    ((buttonLabel.paint.measureText(buttonLabel.text.toString())
                            + buttonLabel.paddingEnd + buttonLabel.paddingStart) / 2) + resources.getDimension(R.dimen.generic_margin)
            }
            AnimatorUtils.slideViewHorizontally(buttonFrame, offset, animationTime)
            AnimatorUtils.setViewWidth(
                    buttonFrame,
                    buttonFrame.width.toFloat(),
                    newWidth,
                    animationTime
            )
            // The label is dropped 50 px instantly so the delayed step below can slide it back up
            // while fading it in.
            buttonLabel.animate().setDuration(0).translationY(50f)
            if (currentState == UsageState.COUNTDOWN) {
                val params = FrameLayout.LayoutParams(buttonIconImageView.layoutParams)
                // Pins the icon to the start edge with a 25 px margin, replacing its previous
                // layout params.
                params.gravity = Gravity.START or Gravity.CENTER_VERTICAL
                when {
                    Language.rtl() -> params.rightMargin = 25
                    else -> params.leftMargin = 25
                }
                params.leftMargin = 25
                buttonIconImageView.layoutParams = params
                buttonCloseImageView.animate().setDuration(animationTime).alpha(1f)
            }
            // The label appears only after the width and slide animations have had time to finish;
            // with animation false both delays are zero.
            Handler(Looper.getMainLooper()).postDelayed({
                buttonLabel.animate().setDuration(labelAnimationTime).alpha(1f).translationY(0f)
            }, animationTime)
        }
    }

    /**
     * Animated counterpart of reset: the label and close icon fade, the frame narrows to 25 dp and
     * slides, and one second later it shrinks and fades out.
     */
    private fun dismissFloatingActionButton() {
        activity?.runOnUiThread {
            currentState = UsageState.UNUSED
            dismissTimer?.cancel()
            dismissTimer?.purge()
            buttonLabel.animate().setDuration(500).translationY(-50f).alpha(0f)
            buttonCloseImageView.animate().setDuration(1000).alpha(0f)
            AnimatorUtils.setViewWidth(
                    buttonFrame,
                    buttonFrame.width.toFloat(),
                    LayoutUtils.convertDpToPixel(25f, context).toFloat(),
                    1000
            )
            AnimatorUtils.slideViewHorizontally(
                    buttonFrame,
                    LayoutUtils.convertDpToPixel(25f, context).toFloat(),
                    1000
            )
            Handler(Looper.getMainLooper()).postDelayed({
                buttonFrame.animate()
                        .rotation(0f)
                        .scaleX(0.5f)
                        .scaleY(0.5f)
                        .setDuration(500)
                        .alpha(0f)
                        .withEndAction {
                            // After fading, the frame is parked near the right edge, 50 dp in from
                            // the root width, which is where reset also leaves it.
                            AnimatorUtils.slideViewHorizontally(
                                    buttonFrame,
                                    rootView.width - LayoutUtils.convertDpToPixel(50f, context).toFloat(),
                                    0
                            )
                        }
            }, 1000)
        }
    }

    /**
     * Unlike dismiss this applies every change with zero duration; it is also called from the
     * timer thread, which is why everything runs through runOnUiThread.
     */
    internal fun resetFloatingActionButton() {
        activity?.runOnUiThread {
            currentState = UsageState.UNUSED
            dismissTimer?.cancel()
            dismissTimer?.purge()
            buttonFrame.alpha = 0f
            buttonCloseImageView.alpha = 0f
            buttonLabel.alpha = 0f
            AnimatorUtils.setViewWidth(
                    buttonFrame,
                    buttonFrame.width.toFloat(),
                    LayoutUtils.convertDpToPixel(25f, context).toFloat(),
                    0
            )
            // Scale 0.5 here matches the dismissed end state, so the next show animation always
            // starts from the same size.
            buttonFrame.animate().setDuration(0).scaleX(0.5f).scaleY(0.5f)
            AnimatorUtils.slideViewHorizontally(
                    buttonFrame,
                    rootView.width - LayoutUtils.convertDpToPixel(50f, context).toFloat(),
                    0
            )
        }
    }

    /** Dimensions **/
    private fun getScreenWidth(): Float = rootView.width.toFloat()
}
