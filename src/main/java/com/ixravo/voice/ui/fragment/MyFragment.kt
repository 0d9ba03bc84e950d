/*
 * Shows the account area and the switch for the float. It watches LoginBean.liveData to swap
 * between the login entry and the user name and to show or hide the VIP entry, and it sends other
 * taps to their screens. Turning the switch on passes three checks in order: VIP status, the sound
 * recording permission, then the overlay permission from API 26. Only when all three pass does it
 * call FloatManager.showFloat. The permission request, the overlay settings screen and
 * OpenFloatActivity all use OPEN_FLOAT_CODE, so both result callbacks check again through
 * canShowFloat and either show the float or turn the switch back off.
 */
package com.ixravo.voice.ui.fragment

import android.Manifest
import android.app.AlertDialog
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.View
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.ixravo.voice.R
import com.ixravo.voice.floatview.FloatManager
import com.ixravo.voice.ui.CollectActivity
import com.ixravo.voice.ui.OpenFloatActivity
import com.ixravo.voice.ui.SettingActivity
import com.renlalio.baselibrary.ReportDialog
import com.renlalio.baselibrary.bean.LoginBean
import com.renlalio.baselibrary.feedback.SendFeedbackActivity
import com.renlalio.baselibrary.ui.AboutActivity
import com.renlalio.baselibrary.ui.LoginActivity
import com.renlalio.baselibrary.ui.OpenMemberActivity
import kotlinx.android.synthetic.main.fragment_my.view.*

class MyFragment : Fragment(R.layout.fragment_my) {
    // Lazy, so the dialog is built on the first tap, when requireActivity() has an activity.
    private val reportDialog by lazy {
        ReportDialog(requireActivity())
    }


    companion object {
        /**
         * One request code serves the permission request and both started activities, so each
         * result handler must work for all of them.
         */
        private const val OPEN_FLOAT_CODE = 111
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The observer is tied to the view's lifecycle and runs on each value; null is the
        // logged-out state.
        LoginBean.liveData.observe(viewLifecycleOwner) {
            if (it == null) {
                requireView().openVip.visibility = View.VISIBLE
                // The switcher holds two children and showNext just flips between them, so it is
                // called only when the wrong one is on screen; otherwise a repeated value would
                // flip it back.
                if (requireView().myViewSwitcher.currentView != requireView().myLogin) {
                    requireView().myViewSwitcher.showNext()
                }
            } else {
                if (requireView().myViewSwitcher.currentView != requireView().userName) {
                    requireView().myViewSwitcher.showNext()
                }
                // Any vip above 0 counts as VIP; with vip 0 the plain user label is shown and
                // openVip stays visible.
                if (it.vip > 0) {
                    requireView().openVip.visibility = View.GONE
                    requireView().userName.text = "VIP用户:${it.id}"
                } else {
                    requireView().openVip.visibility = View.VISIBLE
                    requireView().userName.text = "用户:${it.id}"
                }
            }

        }
        initListener()
    }

    private fun initListener() {
        requireView().myReport.setOnClickListener {
            reportDialog.show()
        }
        requireView().floatCourse.setOnClickListener {
            startActivityForResult(Intent(requireContext(), OpenFloatActivity::class.java), OPEN_FLOAT_CODE)
        }
        requireView().mySetting.setOnClickListener {
            startActivity(Intent(requireContext(), SettingActivity::class.java))
        }
        requireView().myLoginRegister.setOnClickListener {
            // The current liveData value decides whether the button logs in or asks to log out.
            if (LoginBean.liveData.value == null) {
                startActivity(Intent(requireContext(), LoginActivity::class.java))
            } else {
                AlertDialog.Builder(context).setMessage("确定要退出登录吗？")
                    .setTitle("退出登录")
                    .setPositiveButton("确定") { dialog, _ ->
                        LoginBean.updateUserInfo("")
                        dialog.dismiss()
                    }.setNegativeButton("取消") { dialog, _ ->
                        dialog.dismiss()
                    }.show()
            }
        }
        requireView().openVip.setOnClickListener {
            startActivity(Intent(context, OpenMemberActivity::class.java))
        }
        requireView().myCollection.setOnClickListener {
            startActivity(Intent(requireContext(), CollectActivity::class.java))
        }
        requireView().myAboutUs.setOnClickListener {
            startActivity(Intent(requireContext(), AboutActivity::class.java))
        }
        requireView().myFeedback.setOnClickListener {
            startActivity(Intent(requireContext(), SendFeedbackActivity::class.java))
        }
        // Gates run in order, and each failure leaves the switch off.
        requireView().myFloatSwitch.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                if (!LoginBean.isVip()) {
                    // Setting false runs this listener again with isChecked false, which takes the
                    // else branch and calls FloatManager.dismissFloat.
                    requireView().myFloatSwitch.isChecked = false
                    AlertDialog.Builder(requireContext()).setMessage("该功能必须开通VIP后才能使用")
                        .setPositiveButton("去开通") { dialog, _ ->
                            startActivity(Intent(requireContext(), OpenMemberActivity::class.java))
                            dialog.dismiss()
                        }.setNegativeButton("取消") { dialog, _ -> dialog.dismiss() }
                        .show()
                    // Stops here so the permission checks don't run without VIP.
                    return@setOnCheckedChangeListener
                }
                if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.RECORD_AUDIO)
                    == PackageManager.PERMISSION_GRANTED
                ) {
                    // Below API 26 there is no overlay check. The dialog can't be cancelled, so
                    // the switch is either reset or onActivityResult decides.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !Settings.canDrawOverlays(requireContext())) {
                        AlertDialog.Builder(requireContext())
                            .setMessage("打开悬浮窗功能，需要用到悬浮窗权限，先开启权限\n现在去开启权限？")
                            .setPositiveButton("是") { _, _ ->
                                openOverlaySettings()
                            }.setNegativeButton("否") { _, _ ->
                                requireView().myFloatSwitch.isChecked = false
                            }.setCancelable(false)
                            .show()
                    } else {
                        FloatManager.showFloat(requireContext())
                    }
                } else {
                    // Explains the need first; the system's answer comes to
                    // onRequestPermissionsResult under OPEN_FLOAT_CODE.
                    AlertDialog.Builder(requireContext())
                        .setTitle("申请权限")
                        .setMessage("该功能需要录制声音，录制声音需要录音机权限，是否同意应用获取录音机权限？")
                        .setPositiveButton("同意") { _, _ ->
                            requestPermissions(arrayOf(Manifest.permission.RECORD_AUDIO), OPEN_FLOAT_CODE)
                        }
                        .setNegativeButton("不同意") { _, _ ->
                            requireView().myFloatSwitch.isChecked = false
                        }
                        .show()
                }
            } else {
                // Unchecking, including each reset to false above, removes the float.
                FloatManager.dismissFloat()
            }
        }
    }

    /** Both permissions the float needs: sound recording, and the overlay from API 26. */
    private fun canShowFloat() =
        (Build.VERSION.SDK_INT < Build.VERSION_CODES.O || Settings.canDrawOverlays(requireContext())) && ContextCompat.checkSelfPermission(
            requireContext(),
            Manifest.permission.RECORD_AUDIO
        ) == PackageManager.PERMISSION_GRANTED

    /** Opens the overlay permission settings; the result comes back to onActivityResult. */
    private fun openOverlaySettings() {
        // The package URI opens this app's own overlay setting.
        startActivityForResult(
            Intent(
                Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + requireContext().packageName)
            ), OPEN_FLOAT_CODE
        )
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // This also runs on return from OpenFloatActivity, so the float is shown whenever both
        // permissions are present.
        if (requestCode == OPEN_FLOAT_CODE) {
            if (canShowFloat()) {
                FloatManager.showFloat(requireContext())
            } else {
                // Resetting the switch runs its listener, which calls dismissFloat.
                requireView().myFloatSwitch.isChecked = false
            }
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Example on API 26 or later: audio is just granted but overlay is not, so canShowFloat is
        // false and grantResults[0] is granted, which opens the overlay settings. A denial, or an
        // empty grantResults where firstOrNull gives null, resets the switch.
        if (requestCode == OPEN_FLOAT_CODE) {
            if (canShowFloat()) {
                FloatManager.showFloat(requireContext())
            } else if (grantResults.firstOrNull() == PackageManager.PERMISSION_GRANTED) {
                // Audio is granted but the overlay is not yet: ask for it next.
                openOverlaySettings()
            } else {
                requireView().myFloatSwitch.isChecked = false
            }
        }
    }

}
