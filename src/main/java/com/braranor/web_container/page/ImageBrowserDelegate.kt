/*
 * Shows a full-screen image browser over a list of URLs or local paths, paging through them in a
 * ViewPager whose PhotoView pages load through Glide. show and hide fade the container in or out
 * on the UI thread. A page-change listener keeps the counter text and currentImgUrl on the visible
 * page. Tapping a page hides the browser. Long-pressing opens a dialog that saves the image or
 * opens ScanQRcodeActivity with it, reading currentImgUrl from the delegate.
 */
package com.braranor.web_container.page

import android.animation.Animator
import android.animation.ValueAnimator
import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.bumptech.glide.Glide
import com.luck.picture.lib.photoview.PhotoView
import com.offline.function.commlib.R
import com.braranor.web_container.core.ContainerLogPrintHelper
import com.braranor.web_container.util.ImageSaveUtil
import com.braranor.web_container.view.MyViewPagerFixed

class ImageBrowserDelegate(
    private val viewPager: MyViewPagerFixed,
    private val tvTag: TextView,
    private val clImgBrowner: ConstraintLayout,
    private val activity: Activity
) {

    /**
     * Shared with SamplePagerAdapter, so the long-press dialog acts on the page that is currently
     * shown.
     */
    private var currentImgUrl: String = ""

    /**
     * 显示图片浏览器
     */
    fun show(start: Int, imgList: List<String>) {
        activity.runOnUiThread {
            // An empty list is ignored, and the browser stays as it was.
            if (imgList.isEmpty()) return@runOnUiThread
            currentImgUrl = imgList[0]
            initViewpager(start, imgList)
            animationImgBrowner(View.VISIBLE)
        }
    }

    /**
     * 隐藏图片浏览器
     *
     * @return 是否隐藏了图片浏览器
     */
    fun hide(): Boolean {
        // Also returns true while the container is still fading out, because GONE is set only when
        // the 300 ms animation ends.
        return if (clImgBrowner.visibility == View.VISIBLE) {
            activity.runOnUiThread { animationImgBrowner(View.GONE) }
            true
        } else {
            false
        }
    }

    private fun initViewpager(start: Int, imgList: List<String>) {
        // The counter is one-based: start 2 with five images shows 3/5.
        tvTag.text = "${start + 1}/${imgList.size}"
        // Clearing first stops listeners from earlier show calls, each bound to an older list,
        // from firing alongside the new one.
        viewPager.clearOnPageChangeListeners()
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            override fun onPageSelected(position: Int) {
                tvTag.text = "${position + 1}/${imgList.size}"
                currentImgUrl = imgList[position]
            }
        })
        // A new adapter is set on each show, so the pages reflect the new list.
        viewPager.adapter = SamplePagerAdapter(imgList, activity, this)
        viewPager.currentItem = start
    }

    private fun animationImgBrowner(mode: Int) {
        // Fades alpha from 0 to 1 for VISIBLE, and from 1 to 0 for any other mode.
        val animator =
            if (mode == View.VISIBLE) ValueAnimator.ofFloat(0F, 1F)
            else ValueAnimator.ofFloat(1F, 0F)
        animator.apply {
            addUpdateListener {
                clImgBrowner.alpha = it.animatedValue as Float
            }
            interpolator = LinearInterpolator()
            duration = 300
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationRepeat(animation: Animator?) {
                }

                override fun onAnimationEnd(animation: Animator?) {
                    if (mode != View.VISIBLE) {
                        clImgBrowner.visibility = View.GONE
                    }
                }

                override fun onAnimationCancel(animation: Animator?) {
                }

                // Visibility switches on at the start, so the fade-in can be seen, and switches
                // off only at the end of a fade-out.
                override fun onAnimationStart(animation: Animator?) {
                    if (mode == View.VISIBLE) {
                        clImgBrowner.visibility = View.VISIBLE
                    }
                }
            })
        }.start()
    }


    class SamplePagerAdapter(
        private val imgList: List<String>,
        val activity: Activity,
        val delegate: ImageBrowserDelegate
    ) : PagerAdapter() {

        private fun showDialog(activity: Activity, currentImgUrl: String) {
            // Posted to the main looper, so the dialog is built on the UI thread.
            Handler(Looper.getMainLooper()).post {
                val view =
                    LayoutInflater.from(activity)
                        .inflate(R.layout.dialog_on_img_long_click, null, false)
                val tvSave = view.findViewById<View>(R.id.tv_save_img)
                val tvScan = view.findViewById<View>(R.id.tv_scan_img)
                val vLine = view.findViewById<View>(R.id.v_line)

                val dialog = AlertDialog.Builder(activity)
                    .setView(view)
                    .create()

                dialog.window!!.setBackgroundDrawableResource(android.R.color.transparent)
                dialog.show()
                val isLocalRes = isLocalRes(currentImgUrl)
                // Local images have nothing to download, so the save option and its divider are
                // hidden.
                if (isLocalRes) {
                    tvSave.visibility = View.GONE
                    vLine.visibility = View.GONE
                }
                tvSave.setOnClickListener { v ->
                    ContainerLogPrintHelper.d("tvSave", currentImgUrl)
                    ImageSaveUtil.download(currentImgUrl)
                    dialog.dismiss()
                }

                tvScan.setOnClickListener { v ->
                    ContainerLogPrintHelper.d("tvScan", currentImgUrl)
                    val action = { url: String ->
                        val intent = Intent(activity, ScanQRcodeActivity::class.java)
                        val bundle = Bundle()
                        bundle.putString("imgPath", url)
                        intent.putExtras(bundle)
                        //TODO 无论图片有没有二维码都要跳转进去
                        activity.startActivity(intent)
                    }
                    // A local path is opened at once. A remote URL is first passed to
                    // ImageSaveUtil.download, with action as its callback.
                    if (isLocalRes) {
                        action(currentImgUrl)
                    } else {
                        ImageSaveUtil.download(currentImgUrl, action)
                    }
                    // The dialog closes right away, without waiting for the download.
                    dialog.dismiss()
                }
            }
        }

        override fun instantiateItem(container: ViewGroup, position: Int): View {
            val photoView = PhotoView(container.context)
            // Shows a loading drawable as the thumbnail and a placeholder while the image loads,
            // and an error drawable if loading fails.
            Glide.with(activity)
                .load(imgList[position])
                .thumbnail(Glide.with(activity).load(R.drawable.glide_loading))
                .placeholder(R.drawable.picture_image_placeholder)
                .error(R.drawable.picture_icon_data_error)
                .into(photoView)
            container.addView(photoView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT)
            photoView.setOnClickListener {
                delegate.animationImgBrowner(View.GONE)
            }
            photoView.setOnLongClickListener {
                // Reads currentImgUrl at the moment of the press, and onPageSelected keeps it on
                // the visible page. Returning false leaves the long click unconsumed.
                showDialog(activity, delegate.currentImgUrl)
                return@setOnLongClickListener false
            }

            return photoView
        }

        internal fun isLocalRes(url: String) = !url.startsWith("http://") && !url.startsWith("https://")

        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            // instantiateItem returns the view itself as the page key, so the key can be removed
            // directly.
            container.removeView(`object` as View)
        }

        override fun getCount(): Int {
            return imgList.size
        }

        override fun isViewFromObject(view: View, `object`: Any): Boolean {
            return view === `object`
        }
    }
}
