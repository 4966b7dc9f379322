/*
 * Builds the debug screen in onViewCreated. Each detail line is formatted from the package info,
 * the build type, the device and the settings. setDetail writes the line to its label and also
 * collects it in details. sendEmail joins those lines and the device identifier into the body of a
 * mailto intent, and the reset button passes the context and activity to
 * DataManager.resetBulkfile.
 */
package com.dalnevia.fragments

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView

import androidx.core.content.pm.PackageInfoCompat
import androidx.fragment.app.Fragment

import com.dalnevia.Application
import com.dalnevia.R
import com.dalnevia.activities.MainActivity
import com.dalnevia.dataManagers.DataManager
import com.dalnevia.utils.AppSettings
import com.dalnevia.utils.VoxLog

/**
 * Version, build, device and platform details, a button that e-mails them and a button that
 * resets the downloaded data (the app loads it again).
 */
class DebugFragment : Fragment(R.layout.fragment_debug) {

    /**
     * Cleared before it is refilled in onViewCreated, because the fragment keeps this list when
     * its view is recreated and the lines would otherwise be repeated.
     */
    private val details = mutableListOf<String>()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)


        val context = requireContext()
        val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
        // For example, version code 120 with a build type whose name is BETA reads "120 (beta)".
        // The long version code is used so that codes beyond the int range still print.
        val buildVersion = String.format("%d (%s)", PackageInfoCompat.getLongVersionCode(packageInfo),
                Application.BUILD_TYPE.name.lowercase())

        details.clear()
        setDetail(view, R.id.debug_app_version_label, getString(R.string.debug_application_version, packageInfo.versionName ?: ""))
        setDetail(view, R.id.debug_build_version_label, getString(R.string.debug_build_version, buildVersion))
        setDetail(view, R.id.debug_phone_model_label, getString(R.string.debug_phone_model, Build.MANUFACTURER + " " + Build.MODEL))
        setDetail(view, R.id.debug_phone_software_label, getString(R.string.debug_system_version, Build.VERSION.RELEASE))
        setDetail(view, R.id.debug_platform_label, getString(R.string.debug_platform, "Android API " + Build.VERSION.SDK_INT))
        // A null bulk file name shows as "-", and so does a null device identifier in the e-mail.
        setDetail(view, R.id.debug_bulk_label, getString(R.string.debug_bulk_file, AppSettings.getLastBulkFilename(false) ?: "-"))

        view.findViewById<Button>(R.id.debug_email_button).setOnClickListener { sendEmail() }
        view.findViewById<Button>(R.id.debug_reset_button).setOnClickListener {
            DataManager.resetBulkfile(requireContext(), requireActivity())
        }
    }

    override fun onStart() {
        super.onStart()
        (activity as? MainActivity)?.hideBottomNav()
    }

    private fun setDetail(rootView: View, labelId: Int, text: String) {
        rootView.findViewById<TextView>(labelId).text = text
        details.add(text)
    }

    private fun sendEmail() {
        // The device identifier appears only in the e-mail, not on screen, and is added after the
        // displayed lines, one line each.
        val body = (details + getString(R.string.debug_device_identifier, AppSettings.getDeviceIdentifier() ?: "-"))
                .joinToString("\n")
        // ACTION_SENDTO with a bare mailto: uri limits the choice to e-mail apps and leaves the
        // recipient empty.
        val intent = Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:")).apply {
            putExtra(Intent.EXTRA_SUBJECT, getString(R.string.debug_email_subject))
            putExtra(Intent.EXTRA_TEXT, body)
        }
        try {
            startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            // Without a mail app the tap is only logged.
            VoxLog.exceptionLog(e)
        }
    }

}
