/*
 * Shows an ad image and a progress bar while a ProgressTracker advances. A ProgressListener is
 * told when the ad is pressed, or when the tracker is complete and a display countdown has run
 * out. When "arg.progress" is in the args, init replaces the constructor's views, tracker, record
 * and timer task with values taken from the layout and the map. A Timer posts a message to the
 * SyteVo slot SLOT_TIMER every 100 ms, which reaches onTimer through slotHandled.
 * complete(tracker) and onTimer each check the other's condition, so onFinished fires from
 * whichever happens last. onStop cancels the timer, detaches the tracker and unregisters the slot.
 */
package com.sytevo.lantian.vhaiw.ui

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.AnimationDrawable
import android.view.View
import android.view.WindowManager
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import com.sytevo.lantian.sdk.DownloadManager
import com.sytevo.lantian.sdk.SyteVo
import com.sytevo.lantian.sdk.ProgressTracker
import com.sytevo.lantian.sdk.R
import com.sytevo.lantian.sdk.SlotListener
import com.sytevo.lantian.sdk.YQConstants
import com.sytevo.lantian.vhaiw.ads.AdRecord
import java.io.File
import java.util.Timer
import java.util.TimerTask

class MOProgressForm(activity: QWActivity?, args: HashMap<String, Any>, ivIcon: ImageView, adButton: ImageButton, rl: RelativeLayout, adTitle: TextView, progressBar: ProgressBar, progress: ProgressTracker?, info: AdRecord?, timerTask: TimerTask) : ActivityDialog(activity!!), YQConstants, ProgressTracker.ChangeListener, DownloadManager.DownloadListener, SlotListener {
    private var thread: Thread? = null

    private var ivIcon: ImageView = ivIcon
    private var adButton: ImageButton = adButton//广告图点击
    private var rl: RelativeLayout = rl
    private var adTitle: TextView = adTitle
    private var progressBar: ProgressBar = progressBar
    private var progress: ProgressTracker? = progress
    private var timerTask: TimerTask = timerTask
    private var info: AdRecord? = info

    private var listener: ProgressListener? = null
    private var isComplete: Boolean = false
    /**
     * Remaining countdown, lowered by 100 on each tick. Zero means no countdown is pending, and
     * complete(tracker) checks for exactly that.
     */
    private var seconds: Int = 0
    private var timer: Timer? = null

    init {
        setContentView(R.layout.mosdk_platform_progress)
        var o: Any? = args["arg.listener"]
        if (null != o)
            // The cast throws if the value is not a ProgressListener.
            listener = o as ProgressListener
        //图片,播放进度布局,标题
        o = args["arg.progress"]
        if (null != o) {
            val tracker = o as ProgressTracker
            this.progress = tracker
            // Reading the state now catches a tracker that finished before the dialog was built.
            isComplete = tracker.isComplete
            val record = args["arg.info"] as AdRecord?
            if (null != record) this.info = record
            this.ivIcon = findViewById(R.id.mosdk_id_img)
            val anim: AnimationDrawable = this.ivIcon.background as AnimationDrawable
            anim.start()
            val button: ImageButton = findViewById(R.id.mosdk_id_ad)
            // record!! throws when "arg.progress" is present but "arg.info" is not.
            button.setBackgroundColor(record!!.bgColor)
            button.contentDescription = record.desc
            button.setOnClickListener(object:View.OnClickListener{
                override fun onClick(view: View?) {
                    onAdPressed();
                }
            })
            this.adButton = button
            this.adTitle = findViewById(R.id.mosdk_tv_title)
            this.progressBar = findViewById(R.id.mosdk_progress_bar)
            this.rl = findViewById(R.id.mosdk_title_bar)
            // Registers for updates and then pushes the current values at once, so the bar does
            // not wait for the next change.
            tracker.listener = this
            changed(tracker)
            //计时器配置
            val sdk: SyteVo = SyteVo.getInstance()
            // The slot is registered before the timer starts, so the first tick already has a
            // receiver.
            sdk.slotRegister(SLOT_TIMER, this)
            this.timerTask = object : TimerTask() {
                override fun run() {
                    // Ticks are routed through the SyteVo slot, so onTimer runs via slotHandled.
                    sdk.slotMessage(SLOT_TIMER, HashMap())
                }
            }
            val duration: Int = record.duration
            if (duration > 0) {
                // Values below 100 are raised to 100. A duration of 50 gives one tick. A duration
                // of 250 ticks through 150, 50 and -50, and ends on the third tick.
                seconds = if (100 > duration) 100 else duration
                timer = Timer(true)
                timer!!.schedule(this.timerTask, 100, 100)
            } else {
                // With no countdown the dialog finishes at once if the tracker is already
                // complete. Otherwise seconds stays 0, so complete(tracker) finishes it later.
                if (isComplete) complete()
            }
            //下载
            val file: File? = DownloadManager.resolveStorageFile(context, 63, "", record.digest)
            if (file != null && file.exists() && !file.isDirectory) {
                setImage(file)
            } else {
                sdk.transfer.startDownload(context, record.image, 127, this)
            }
            //窗口大小
            val resize:() -> Unit = {
                val window = getWindow()!!
                val params: WindowManager.LayoutParams = window.getAttributes()
                params.width = record.width
                params.height = record.height
                window.setAttributes(params)
            }
            resize()
            this.rl.setVisibility(View.INVISIBLE)
        }
    }


    override fun changed(tracker: ProgressTracker?) {
        // A null tracker throws here.
        progressBar.setMax(tracker!!.total)
        progressBar.setProgress(tracker.current)
        adTitle.setText(tracker.text)
    }


    fun clearTimer() {
        timer?.let {
            it.cancel()
            timer = null
        }
        // Resetting to zero lets a later complete(tracker) finish immediately instead of deferring
        // to a timer that no longer exists.
        seconds = 0
    }

    override fun complete(tracker: ProgressTracker?) {
        isComplete = true
        rl.setVisibility(View.INVISIBLE)
        progressBar.setVisibility(View.INVISIBLE)
        // The countdown is still running, so onTimer calls complete() once it reaches zero.
        if (seconds > 0) return
        if (null != info) complete()
    }

    /*
     * 完成
     */
    private fun complete() {
        // Nothing happens without both a record and a listener.
        if (null == info) return
        if (null == listener) return
        listener!!.onFinished(this, info!!)
    }


    /*
     * 广告显示按钮
     */
    fun onAdPressed() {
        if (null == info) return
        if (null == listener) return
        listener!!.onAdClick(this, info!!)
    }

    override fun onStart() {
        super.onStart()
    }

    override fun onStop() {
        val thread = this.thread
        if(thread != null && thread.isAlive){
            thread.interrupt()
        }
        clearTimer()
        progress?.listener = null
        SyteVo.getInstance().slotUnregister(SLOT_TIMER)
        super.onStop()
    }

    fun onTimer() {
        // With seconds at 100, one tick takes it to 0, which stops the timer. It then finishes
        // only if the tracker is already complete, and otherwise complete(tracker) does it later.
        seconds -= 100
        if (seconds > 0) return
        clearTimer()
        if (!isComplete) return
        complete()
    }

    override fun requested(context: Context?, url: String?, file: File?, digest: String?) {
        if(null == file)return
        // info!! throws if no record was set.
        val info:AdRecord = info!!
        val expected = info.digest
        // A downloaded file whose digest differs from the record's is deleted and not shown. A
        // null digest skips the check.
        if(null != digest && digest != expected){
            file.delete()
            return
        }
        setImage(file)
    }

    fun setImage(file: File?) {
        if(null == file)return
        // If the file cannot be decoded, b is null and the loading icon stays visible.
        val b: Bitmap? = BitmapFactory.decodeFile(file.getAbsolutePath())
        if (null != b) {
            adButton.setImageBitmap(b)
            ivIcon.setVisibility(View.INVISIBLE)
        }
    }

    override fun slotHandled(slot: String?, data: Map<String, Any>?) {
        when(slot){
            // Other slot names are ignored.
            SLOT_TIMER->onTimer()
        }
    }


    interface ProgressListener {
        fun onAdClick(form: MOProgressForm?, info: AdRecord?)

        fun onFinished(form: MOProgressForm?, info: AdRecord?)
    }


    companion object {
        private const val SLOT_TIMER:String = "slot.progress.timer"
    }

}
