/*
 * Shows a full-screen in-call screen that redraws itself from the CallState updates that
 * CallMonitor emits while the activity is resumed. Each update sets the status text, the timer,
 * which buttons are visible and a looping background animator, and a RINGING update can also start
 * a thread that blinks the torch. The background is either a theme video from the app's external
 * files directory or a plain ImageView, depending on a stored flag. An Rx interval counts the
 * seconds of an ACTIVE call. On DISCONNECTED those seconds are subtracted from the stored
 * "total_credits", and the activity finishes three seconds later. The speaker and mute buttons
 * switch audio through AudioManager, or through CallService.instance above API 28, and the
 * caller's number is matched against the phone contacts to show a name.
 */
package com.quabetec.myphoto.themedialer.actvities

import android.animation.ValueAnimator
import android.content.Context
import android.database.Cursor
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.hardware.camera2.CameraManager
import android.media.AudioManager
import android.media.MediaPlayer
import android.os.Build
import android.os.Bundle
import android.provider.ContactsContract
import android.telecom.CallAudioState
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.graphics.ColorUtils
import call.CallMonitor
import call.CallState
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.i18n.phonenumbers.PhoneNumberUtil
import com.quabetec.myphoto.themedialer.R
import com.quabetec.myphoto.themedialer.callservice.CallService
import com.quabetec.myphoto.themedialer.util.DialerUtils
import com.quabetec.myphoto.themedialer.util.PreferenceHelper
import com.universalvideoview.UniversalMediaController
import com.universalvideoview.UniversalVideoView
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.disposables.Disposables
import java.io.File
import java.util.concurrent.TimeUnit

class CallActivity : AppCompatActivity() {
    /**
     * Set in onCreate and read by toggleMicrophone and toggleSpeaker; touching it before onCreate
     * throws UninitializedPropertyAccessException.
     */
    lateinit var manager : AudioManager
    /**
     * Created in onCreate before any read; supplies the theme, loop-video and flash flags.
     */
    lateinit var tinyDB : PreferenceHelper

    /**
     * Starts empty, so a dispose before the first onResume does nothing. It is replaced on each
     * onResume and disposed on each onPause, so updateView is only driven while the activity is
     * resumed.
     */
    private var callUpdates: Disposable = Disposables.empty()

    /**
     * Starts disposed because startTimer reads a disposed handle as "no timer running". An initial
     * handle that is not yet disposed would make the first startTimer return without starting
     * anything.
     */
    private var timerSubscription : Disposable = Disposables.disposed()
    /**
     * Holds a handle from the tick source started in startTimer; while it runs, a repeated ACTIVE
     * update (the current state comes again on every resume) keeps it.
     */
    private var callSeconds : Long = 0

    /** The background animator of the current state; the next state's animator replaces it. */
    private var stateAnimator: ValueAnimator? = null

    private var layoutParams = RelativeLayout.LayoutParams(
        ViewGroup.LayoutParams.WRAP_CONTENT,
        ViewGroup.LayoutParams.WRAP_CONTENT)


    /**
     * Sets the window flags before super.onCreate and setContentView, so the layout is laid out
     * full-screen from its first pass.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_call)

        hideSystemUi()

        tinyDB = PreferenceHelper(this)

        // The video branch runs only when the stored theme flag reads true; any other value falls
        // to the plain background.
        if(tinyDB.getBoolean(DialerUtils.KEY_CALLER_THEME_ENABLED) == true){
            val videoContainer = findViewById<RelativeLayout>(R.id.videoContainer)
            videoContainer.visibility = View.VISIBLE
            findViewById<ImageView>(R.id.background).visibility = View.GONE

            // The path is the external files directory, a separator, the applied theme name and
            // ".mp4". For example, theme "waves" gives <filesDir>/waves.mp4.
            val videoFilePath = getExternalFilesDir(null).toString() + File.separator + tinyDB.getString(DialerUtils.KEY_APPLIED_THEME).toString() + ".mp4"
            val videoFile = File(videoFilePath)

            // The controller is attached before the path is set and before start() is called
            // below.
            findViewById<UniversalVideoView>(R.id.videoView).setMediaController(findViewById<UniversalMediaController>(
                R.id.mediaController))
            findViewById<UniversalVideoView>(R.id.videoView).setVideoPath(videoFile.absolutePath)
            findViewById<UniversalVideoView>(R.id.videoView).requestFocus()
            findViewById<UniversalVideoView>(R.id.videoView).setVideoViewCallback(object : UniversalVideoView.VideoViewCallback {
                override fun onPause(mediaPlayer: MediaPlayer) {
                }

                override fun onScaleChange(isFullscreen: Boolean) {
                }

                override fun onBufferingStart(mediaPlayer: MediaPlayer) {
                    Log.i("ApplyVideoTheme","->OnBufferingStart")
                }

                override fun onBufferingEnd(mediaPlayer: MediaPlayer) {
                    Log.i("ApplyVideoTheme","->OnBufferingEnd")
                }

                // Looping is read from preferences each time playback starts, so a changed setting
                // applies on the next start.
                override fun onStart(mediaPlayer: MediaPlayer) {
                    //to play media in loop
                    findViewById<UniversalVideoView>(R.id.videoView).setLooping(tinyDB.getBoolean(resources.getString(R.string.key_loop_video)))

                }
            })
            findViewById<UniversalVideoView>(R.id.videoView).start()
            findViewById<UniversalVideoView>(R.id.videoView).setOnCompletionListener { mp ->
                //on video Completion
                Log.d("TAG", "onCompletion ")
            }
        }
        else{
            findViewById<ImageView>(R.id.background).visibility = View.VISIBLE
            findViewById<RelativeLayout>(R.id.videoContainer).visibility = View.GONE
            // Without a video theme, the plain background view has to be visible, because the
            // state animators in updateView paint onto it.
            findViewById<ImageView>(R.id.background).setBackgroundColor(Color.parseColor("#6200EE"))
        }

        // Runs after hideSystemUi and assigns systemUiVisibility rather than OR-ing into it, so
        // afterwards only the hide-navigation flag remains set.
        hideNavigationBar()

        manager = getSystemService(AUDIO_SERVICE) as AudioManager

        // Both buttons act directly on the call through CallMonitor; updateView decides when each
        // is visible.
        findViewById<FloatingActionButton>(R.id.hangupButton).setOnClickListener { CallMonitor.hangup() }
        findViewById<FloatingActionButton>(R.id.answerButton).setOnClickListener { CallMonitor.answer() }
        findViewById<Button>(R.id.speakerButton).setOnClickListener { toggleSpeaker() }
        findViewById<Button>(R.id.muteButton).setOnClickListener{toggleMicrophone()}

        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL)

        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)

    }

    /**
     * Disposing here stops updateView from running while the activity is not in the foreground.
     * The video is paused only if it is playing; the view is looked up as nullable.
     */
    override fun onPause() {
        super.onPause()
        callUpdates.dispose()

        val videoView : UniversalVideoView?= findViewById<UniversalVideoView>(R.id.videoView)
        if (videoView != null && videoView.isPlaying) {
            videoView.pause()
        }
    }

    /**
     * Each resume makes a new subscription, which passes every emitted CallState to updateView.
     * Errors are logged through doOnError before they reach the subscriber.
     */
    override fun onResume() {
        callUpdates = CallMonitor
            .getUpdateObservable()
            .doOnEach { notification ->  Log.i("CallActivity", "updated call: $notification")}
            .doOnError { e -> Log.e("CallActivity", "Error processing call", e) }
            .subscribe(this::updateView)
        super.onResume()
    }
    /**
     * Stops the infinite background animator so it no longer updates the background view after
     * destruction.
     */
    override fun onDestroy() {
        stateAnimator?.cancel()
        super.onDestroy()
    }

    /**
     * These flags are added before super.onStart so the screen shows over the lock screen,
     * dismisses the keyguard and turns the display on.
     */
    override fun onStart() {
        window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED or
                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD or
                WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON)
        super.onStart()
    }

    private fun hideNavigationBar() {
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
    }

    /**
     * Hides both the status and navigation bars, lays content out behind them, and uses immersive
     * mode so the bars come back only when the user swipes.
     */
    private fun hideSystemUi() {
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or     // hide nav bar
                View.SYSTEM_UI_FLAG_FULLSCREEN or         // hide status bar
                View.SYSTEM_UI_FLAG_IMMERSIVE
    }

    /**
     * Idempotent: while a timer is running, repeated ACTIVE updates return here without restarting
     * it. Interval ticks arrive off the main thread, so observeOn moves them to the main thread
     * because onTimerTick writes to a view.
     */
    private fun startTimer(){
        if (!timerSubscription.isDisposed) return
        timerSubscription = Observable
            .interval(1, TimeUnit.SECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(this::onTimerTick)
    }

    /**
     * After this, a later startTimer begins a fresh interval whose ticks count again from zero and
     * overwrite callSeconds.
     */
    private fun stopTimer() {
        timerSubscription.dispose()
    }


    /**
     * callSeconds is what the DISCONNECTED branch of updateView subtracts from the stored
     * credits.
     */
    private fun onTimerTick(time: Long){
        // interval's first tick, one second into the call, is 0.
        callSeconds = time + 1
        Log.d("disposableTime",callSeconds.toString())
        // For example, tick 3724 sets callSeconds to 3725, which is shown as "01:02:05".
        findViewById<TextView>(R.id.callTimer).text = formatDuration(callSeconds)
    }

    /**
     * Splits seconds into h:m:s. %02d is a minimum width, so 360000 seconds gives "100:00:00";
     * hours are not capped.
     */
    private fun formatDuration(duration: Long): String{
        val hours = duration / 3600
        val minutes = (duration % 3600) /60
        val seconds = duration % 60
        return String.format("%02d:%02d:%02d", hours, minutes, seconds)
    }

    /**
     * Volatile because FlashBlinker reads and flips it on its own thread while stopFlashing reads
     * it on the main thread.
     */
    @Volatile private var torchOn = false
    /**
     * This and torchCameraId are filled only in the RINGING branch when the flash preference is
     * on. If either is still null, the !! inside flashOn or flashOff throws within the try, the
     * exception is printed, and torchOn is still flipped.
     */
    private var cameraManager: CameraManager? = null
    private var torchCameraId : String? = null

    /**
     * Read from the FlashBlinker thread to decide which way to toggle.
     */
    fun isFlashOn(): Boolean {
        return torchOn
    }

    /**
     * Acts only when the torch is marked on. Since torchOn is true here, !torchOn passes false to
     * setTorchMode.
     */
    private fun flashOff(){
        if(torchOn){
            try {
                cameraManager!!.setTorchMode(torchCameraId!!, !torchOn)
            }catch (e:Exception){
                e.printStackTrace()
            }
            Log.i("flash blinking->", "OFF")
            torchOn = false
        }
    }

    /**
     * Acts only when the torch is marked off, so !torchOn passes true to setTorchMode.
     */
    private fun flashOn(){
        if(!torchOn){
            try {
                cameraManager!!.setTorchMode(torchCameraId!!, !torchOn)
            }catch (e:Exception){
                e.printStackTrace()
            }
            Log.i("flash blinking->", "ON")
            torchOn = true
        }
    }

    /**
     * Toggles the torch count*2 times with a delayMillis sleep after each toggle, which gives
     * count full on/off cycles. With 20 and 300 ms that is 40 toggles over about 12 seconds. An
     * interrupt during sleep throws InterruptedException, which the catch prints, and the thread
     * ends.
     */
    class FlashBlinker(private val count : Int, private val activity : CallActivity, private val delayMillis: Long): Thread(){
        override fun run() {
            try {
                for(i in 0 until count*2) {
                    if (activity.isFlashOn()) {
                        activity.flashOff()
                    } else {
                        activity.flashOn()
                    }
                    sleep(delayMillis)
                }
            }catch (e:Exception){
                e.printStackTrace()
            }
        }
    }

    private var blinker : FlashBlinker? = null

    /**
     * Also called on each repeated RINGING update, which restarts the 20 blink cycles from the
     * current torch state.
     */
    private fun startBlinkThread(delay: Long, count : Int){
        // A blink thread from an earlier RINGING update ends, so one thread drives the torch.
        blinker?.interrupt()
        blinker = FlashBlinker(count, this, delay)
        blinker!!.start()
    }

    /**
     * Runs in a fixed order: timer and credits first, then status, background animator, texts, and
     * finally button visibility.
     */
    private fun updateView(state: CallState) {
        when (state.state) {
            // The timer starts on the first ACTIVE update this activity receives.
            CallState.State.ACTIVE -> startTimer()
            CallState.State.DISCONNECTED -> {
                // Reads the stored credits (default 0) and subtracts the seconds of the call. For
                // example, 600 credits and a 125-second call leave 475, while 100 credits leave
                // -25.
                var remainingCredits = (com.quabetec.myphoto.themedialer.util.PrefUtils.getInt(this,"total_credits", 0) - callSeconds).toInt()
                com.quabetec.myphoto.themedialer.util.PrefUtils.putInt(this,"total_credits", remainingCredits)
                stopTimer()
            }
            else -> {}
        }

        val callStatus = findViewById<TextView>(R.id.callStatus)
        // While ACTIVE, the status text gives way to the timer, which is shown below.
        callStatus.visibility = if (state.state == CallState.State.ACTIVE) View.GONE else View.VISIBLE

        // The old animator is cancelled before a new one is assigned, so only one animator writes
        // the background at a time.
        stateAnimator?.cancel()
        // Each state sets an animator from 0 to 1 that repeats forever and blends the background
        // between two fixed colours. Cycles are 2500 ms for RINGING, DIALING and ACTIVE and 1000
        // ms for the rest. With the default restart mode, the colour jumps back to its start value
        // at each repeat.
        when (state.state) {
            CallState.State.RINGING -> {
                val valueAnimator = ValueAnimator.ofFloat(0f, 1f)
                valueAnimator.duration = 2500L
                valueAnimator.addUpdateListener { animation ->
                    findViewById<ImageView>(R.id.background).setBackgroundColor(
                        ColorUtils.blendARGB(
                            Color.parseColor("#89000000"),
                            Color.parseColor("#42000000"),
                            animation.animatedFraction
                        )
                    )
                }
                valueAnimator.repeatCount = ValueAnimator.INFINITE
                valueAnimator.start()
                stateAnimator = valueAnimator
                // The first camera ID is used for the torch. If the list is empty or the lookup
                // fails, the exception is printed and torchCameraId stays as it was.
                if(tinyDB.getBoolean(resources.getString(R.string.key_enable_flash))){
                    cameraManager = getSystemService(Context.CAMERA_SERVICE) as CameraManager
                    try {
                        torchCameraId = cameraManager!!.cameraIdList[0]
                    }
                    catch (e: Exception){
                        e.printStackTrace()
                    }
                    Log.i("flash blinking->","blink enabled")
                    startBlinkThread(300L, 20)
                }
            }

            CallState.State.CONNECTING ->{
                val valueAnimator = ValueAnimator.ofFloat(0f, 1f)
                valueAnimator.duration = 1000L
                valueAnimator.addUpdateListener { animation ->
                    findViewById<ImageView>(R.id.background).setBackgroundColor(
                        ColorUtils.blendARGB(
                            Color.parseColor("#de000000"),
                            Color.parseColor("#8a000000"),
                            animation.animatedFraction
                        )
                    )
                }
                valueAnimator.repeatCount = ValueAnimator.INFINITE
                valueAnimator.start()
                stateAnimator = valueAnimator
            }
            CallState.State.DIALING ->{
                val valueAnimator = ValueAnimator.ofFloat(0f, 1f)
                valueAnimator.duration = 2500L
                valueAnimator.addUpdateListener { animation ->
                    findViewById<ImageView>(R.id.background).setBackgroundColor(
                        ColorUtils.blendARGB(
                            Color.parseColor("#89000000"),
                            Color.parseColor("#42000000"),
                            animation.animatedFraction
                        )
                    )
                }
                valueAnimator.repeatCount = ValueAnimator.INFINITE
                valueAnimator.start()
                stateAnimator = valueAnimator
            }
            CallState.State.DISCONNECTED -> {
                val valueAnimator = ValueAnimator.ofFloat(0f, 1f)
                valueAnimator.duration = 1000L
                valueAnimator.addUpdateListener { animation ->
                    findViewById<ImageView>(R.id.background).setBackgroundColor(
                        ColorUtils.blendARGB(
                            Color.parseColor("#de000000"),
                            Color.parseColor("#8a000000"),
                            animation.animatedFraction
                        )
                    )
                }
                valueAnimator.repeatCount = ValueAnimator.INFINITE
                valueAnimator.start()
                stateAnimator = valueAnimator
            }
            CallState.State.ACTIVE -> {
                val valueAnimator = ValueAnimator.ofFloat(0f, 1f)
                valueAnimator.duration = 2500L
                valueAnimator.addUpdateListener { animation ->
                    findViewById<ImageView>(R.id.background).setBackgroundColor(
                        ColorUtils.blendARGB(
                            Color.parseColor("#de000000"),
                            Color.parseColor("#8a000000"),
                            animation.animatedFraction
                        )
                    )
                }
                valueAnimator.repeatCount = ValueAnimator.INFINITE
                valueAnimator.start()
                stateAnimator = valueAnimator
            }
            CallState.State.UNKNOWN -> {
                val valueAnimator = ValueAnimator.ofFloat(0f, 1f)
                valueAnimator.duration = 1000L
                valueAnimator.addUpdateListener { animation ->
                    findViewById<ImageView>(R.id.background).setBackgroundColor(
                        ColorUtils.blendARGB(
                            Color.parseColor("#de000000"),
                            Color.parseColor("#8a000000"),
                            animation.animatedFraction
                        )
                    )
                }
                valueAnimator.repeatCount = ValueAnimator.INFINITE
                valueAnimator.start()
                stateAnimator = valueAnimator
            }
        }

        // UNKNOWN shows an empty status rather than hiding the view.
        findViewById<TextView>(R.id.callStatus).text = when (state.state) {
            CallState.State.RINGING -> "Incoming call"
            CallState.State.CONNECTING -> "Connecting…"
            CallState.State.DIALING -> "Calling…"
            CallState.State.DISCONNECTED -> "Finished call"
            CallState.State.ACTIVE -> "In Call"
            CallState.State.UNKNOWN -> ""
        }

        val callTimer = findViewById<TextView>(R.id.callTimer)
        // The timer is shown only during ACTIVE, the state in which startTimer runs.
        callTimer.visibility = if (state.state == CallState.State.ACTIVE) View.VISIBLE else View.GONE

        val hangupButton = findViewById<FloatingActionButton>(R.id.hangupButton)
        // The hangup button is hidden once the call is over, so it cannot act on a finished call.
        hangupButton.visibility = if (state.state == CallState.State.DISCONNECTED) View.GONE else View.VISIBLE

        if (state.state == CallState.State.DISCONNECTED) {
            // The finish is posted on the button's handler with a 3000 ms delay so "Finished call"
            // stays on screen briefly. Each DISCONNECTED update posts its own finish.
            hangupButton.postDelayed({ finish() }, 3000)
        }

        val callerName = findViewById<TextView>(R.id.callerName)
        // With no number, the text becomes "Unknown", and that text is then what the contact
        // lookup below searches for.
        callerName.text = state.number ?: "Unknown"

        val contactName = findViewById<TextView>(R.id.contactName)
        // The lookup runs on every update and scans all phone rows, so its cost grows with the
        // size of the contact list.
        contactName.text = lookupContactName(this, callerName.text.toString())

        val answerButton = findViewById<FloatingActionButton>(R.id.answerButton)
        // Answer is offered only while the call is ringing.
        answerButton.visibility = if (state.state == CallState.State.RINGING) View.VISIBLE else View.GONE

        var answerButtons = findViewById<LinearLayout>(R.id.answerButtons)
        // Only ACTIVE enables the mute and speaker buttons and only DISCONNECTED hides the row;
        // other states leave the row as it was.
        if (state.state == CallState.State.ACTIVE) {
            answerButtons.visibility= View.VISIBLE

            val muteButton = findViewById<Button>(R.id.muteButton)
            muteButton.isEnabled = true
            muteButton.isClickable = true
            muteButton.alpha = 1.0f

            val speakerButton = findViewById<Button>(R.id.speakerButton)
            speakerButton.isEnabled = true
            speakerButton.isClickable = true
            speakerButton.alpha = 1.0f
            // A call answered while the torch is blinking ends the blinking and turns it off.
            stopFlashing()

        } else if (state.state == CallState.State.DISCONNECTED) {
            answerButtons.visibility = View.GONE
        }
    }

    /**
     * Interrupt first, then join, so the main thread waits until the blink thread has exited.
     * After that, the thread cannot turn the torch back on after flashOff runs. If the thread has
     * already ended, join returns at once.
     */
    private fun stopFlashing() {
        // The interrupt ends the blink thread's sleep and so its loop.
        blinker?.interrupt()
        blinker?.join()
        if(torchOn) {
            flashOff()
        }
    }

    /**
     * The context argument is not used; the drawable comes from this activity's resources.
     */
    fun getDrawableOf (id :Int, context : Context): Drawable {
        return resources.getDrawable(id,null)
    }


    /**
     * Chooses a direction from AudioManager's current mute state and chooses the audio mode from
     * whether a wired headset is reported. Above API 28, the new mute state goes through
     * CallService.instance, which does nothing when there is no instance, and AudioManager's mute
     * flag is left unset. The result sets isMuted for the icon update at the end.
     */
    fun toggleMicrophone(){
        var isMuted = true
        var micTag = "dialer_Mic"
        Log.i("sample dialer update","muteMicrophone")
        if (manager.isWiredHeadsetOn) {
            micTag = "dialer_Mic_Head"
            if (manager.isMicrophoneMute) {
                manager.mode = AudioManager.MODE_IN_COMMUNICATION
                // In the headset branch, unmuting sets isWiredHeadsetOn to true and muting sets it
                // to false.
                manager.isWiredHeadsetOn = true
                if(Build.VERSION.SDK_INT > Build.VERSION_CODES.P){
                    CallService.instance?.setMuted(false)
                }
                else {
                    manager.isMicrophoneMute = false
                }
                isMuted = false
            } else {
                manager.mode = AudioManager.MODE_IN_COMMUNICATION
                manager.isWiredHeadsetOn = false
                if(Build.VERSION.SDK_INT > Build.VERSION_CODES.P){
                    CallService.instance?.setMuted(true)
                }
                else {
                    manager.isMicrophoneMute = true
                }

                isMuted = true
            }
        } else {
            if (manager.isMicrophoneMute) {
                manager.mode = AudioManager.MODE_NORMAL
                if(Build.VERSION.SDK_INT > Build.VERSION_CODES.P){
                    CallService.instance?.setMuted(false)
                }
                else {
                    manager.isMicrophoneMute = false
                }
                isMuted = false
            } else {
                manager.mode = AudioManager.MODE_NORMAL
                if(Build.VERSION.SDK_INT > Build.VERSION_CODES.P){
                    CallService.instance?.setMuted(true)
                }
                else {
                    manager.isMicrophoneMute = true
                }
                isMuted = true
            }
        }
        // Muted shows ic_mic_on in the primary colour, and unmuted shows ic_mic_off in white.
        if(isMuted){
            val muteDrawable = getDrawableOf(R.drawable.ic_mic_on,this)
            val muteButton = findViewById<Button>(R.id.muteButton)
            muteButton.setCompoundDrawablesWithIntrinsicBounds(null,muteDrawable,null,null)
            muteButton.setTextColor(resources.getColor(R.color.colorPrimary))
            Log.i(micTag,"on")
        }
        else{
            val muteDrawable = getDrawableOf(R.drawable.ic_mic_off,this)
            val muteButton = findViewById<Button>(R.id.muteButton)
            muteButton.setCompoundDrawablesWithIntrinsicBounds(null,muteDrawable,null,null)
            muteButton.setTextColor(resources.getColor(R.color.White))
            Log.i(micTag,"off")
        }
    }


    /**
     * Mirrors toggleMicrophone, but keys on isSpeakerphoneOn. Above API 28, turning the speaker
     * off routes audio to ROUTE_WIRED_OR_EARPIECE and turning it on routes to ROUTE_SPEAKER
     * through CallService.instance; below that, AudioManager's speakerphone flag is set.
     */
    fun toggleSpeaker(){
        var isSpeakerOn = true
        var speakerTag = "dialer_Speaker"
        Log.i("dialer_update", "enableSpeaker")
        if (manager.isWiredHeadsetOn) {
            speakerTag = "dialer_Headset_speaker"

            if (manager.isSpeakerphoneOn) {
                manager.mode = AudioManager.MODE_IN_COMMUNICATION
                manager.isWiredHeadsetOn = true

                if(Build.VERSION.SDK_INT > Build.VERSION_CODES.P){
                    CallService.instance?.setAudioRoute(CallAudioState.ROUTE_WIRED_OR_EARPIECE)
                }
                else {
                    manager.isSpeakerphoneOn = false
                }
                isSpeakerOn = false
            } else {
                manager.mode = AudioManager.MODE_IN_COMMUNICATION
                manager.isWiredHeadsetOn = false
                if(Build.VERSION.SDK_INT > Build.VERSION_CODES.P){
                    CallService.instance?.setAudioRoute(CallAudioState.ROUTE_SPEAKER)
                }
                else {
                    manager.isSpeakerphoneOn = true
                }
                isSpeakerOn = true
            }
        } else {

            if (manager.isSpeakerphoneOn) {
                manager.mode = AudioManager.MODE_NORMAL
                if(Build.VERSION.SDK_INT > Build.VERSION_CODES.P){
                    CallService.instance?.setAudioRoute(CallAudioState.ROUTE_WIRED_OR_EARPIECE)
                }
                else {
                    manager.isSpeakerphoneOn = false
                }
                isSpeakerOn = false
            } else {
                manager.mode = AudioManager.MODE_NORMAL
                if(Build.VERSION.SDK_INT > Build.VERSION_CODES.P){
                    CallService.instance?.setAudioRoute(CallAudioState.ROUTE_SPEAKER)
                }
                else {
                    manager.isSpeakerphoneOn = true
                }
                isSpeakerOn = true
            }
        }

        // Speaker on shows ic_speaker_phone in the primary colour, and speaker off shows
        // ic_speaker_on in white.
        if(isSpeakerOn){
            val speakerOnDrawable = getDrawableOf(R.drawable.ic_speaker_phone,this)
            val speakerButton = findViewById<Button>(R.id.speakerButton)
            speakerButton.setCompoundDrawablesWithIntrinsicBounds(null,speakerOnDrawable,null,null)
            speakerButton.setTextColor(resources.getColor(R.color.colorPrimary))
            Log.i(speakerTag,"on")
        }
        else{
            val speakerOnDrawable = getDrawableOf(R.drawable.ic_speaker_on,this)
            val speakerButton = findViewById<Button>(R.id.speakerButton)
            speakerButton.setCompoundDrawablesWithIntrinsicBounds(null,speakerOnDrawable,null,null)
            speakerButton.setTextColor(resources.getColor(R.color.White))
            Log.i(speakerTag,"off")
        }
    }

    /**
     * A leading '+' drops the country code: "+911234567890" and "+11234567890" both become
     * "1234567890" (a number that can't be read drops two digits). The result must then equal a
     * stored NUMBER exactly, with no other normalisation.
     */
    fun lookupContactName(context: Context, phoneNumber: String): String? {
        var phoneNumber = phoneNumber
        if (phoneNumber.isNotEmpty() && phoneNumber[0] == '+')
            // The number of characters stripped after the '+' is the length of the parsed country
            // code. For example, "+44…" has country code 44, so three characters are removed.
            // Parsing with a null region works only for numbers that start with '+', which this
            // branch requires.
            phoneNumber = phoneNumber.substring(1 + runCatching {
                PhoneNumberUtil.getInstance().parse(phoneNumber, null).countryCode.toString().length }.getOrDefault(2))

        val contentResolver = context.contentResolver
        val columns =
            arrayOf(ContactsContract.PhoneLookup.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER)
        // NUMBER is passed as the selection with no arguments. A null cursor returns an empty
        // string, which differs from the "Unknown" returned when nothing matches.
        val cursor: Cursor = contentResolver.query(
            ContactsContract.CommonDataKinds.Phone.CONTENT_URI, columns ,
            ContactsContract.CommonDataKinds.Phone.NUMBER, null, null
        ) ?: return ""

        val count = cursor.getCount()
        // Walks every row in order, and the first row whose NUMBER equals the stripped number
        // wins. Its display name is returned, and the cursor is closed through also before the
        // return.
        for (i in 0..count - 1) {
            cursor.moveToPosition(i)//move the cursor to index -before cursor.getString()
            val nameIndex : Int = cursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME)
            val numberIndex : Int = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)
            val number = cursor.getString(numberIndex)
            if(phoneNumber==number){
                return cursor.getString(nameIndex).also { cursor.close() }
            }
        }
        cursor.close()
        // Reached only when no row matches; callers therefore see a name, "" or "Unknown".
        return "Unknown"
    }
}
