/*
 * Kotlin extension helpers for Context and Fragment. They cover logging, alert dialogs, toasts,
 * hiding the keyboard, starting activities and services, reading and appending files, filling
 * spinners and checking connectivity. Most helpers take a nullable Context, so a missing context
 * turns the call into a silent no-op. Fragment variants forward their context, which is null while
 * the fragment is detached. The private systemService helper feeds the keyboard, service and
 * network helpers. The plain top-level functions at the end take the context as an argument and
 * forward to the extensions.
 */
package es.bravero.manager.utils

import android.app.Activity
import android.app.ActivityManager
import android.app.Service
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Build
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.ArrayAdapter
import android.widget.Spinner
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment

import java.io.BufferedWriter
import java.io.File
import java.io.FileInputStream
import java.io.FileWriter
import java.io.IOException

/**
 * Logs under the receiver's runtime class simple name as the tag, for example "MainActivity". A
 * null context drops the message without calling F.log.
 */
infix fun Context?.log(msg: String) { this?.javaClass?.simpleName?.let { F.log(it, msg)} }
infix fun Context?.log(e: Exception) { this?.javaClass?.simpleName?.let { F.log(it, e)} }
/**
 * Fragment.context is null while the fragment is not attached, so these Fragment variants then log
 * nothing.
 */
infix fun Fragment.log(msg: String) = context log msg
infix fun Fragment.log(e: Exception) = context log e

/**
 * Passes an empty listener, so tapping OK only closes the dialog.
 */
infix fun Context?.dialog(message: String) = dialog(message) {}
infix fun Fragment.dialog(message: String) = context dialog message

/**
 * setCancelable(false) means Back or an outside touch won't close the dialog. Only OK closes it,
 * and okListener receives that dialog.
 */
fun Context?.dialog(message: String, okListener: (DialogInterface) -> Unit) {
    this?.let{ context ->
        AlertDialog.Builder(context)
            .setMessage(message)
            .setCancelable(false)
            .setPositiveButton(android.R.string.ok) { dialog, _ -> okListener(dialog)}
            .create()
            .show()
    }
}
fun Fragment.dialog (message: String, okListener: (DialogInterface) -> Unit)= context.dialog(message, okListener)

/**
 * Same non-cancelable dialog with an added Cancel button. Cancel still closes the dialog when
 * cancelListener is null; it just runs nothing.
 */
fun Context?.dialog(message: String, okListener: (DialogInterface) -> Unit, cancelListener: ((DialogInterface) -> Unit)?) {
    this?.let{
        AlertDialog.Builder(it)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok) {
                    dialog, _ -> okListener(dialog)
                }
                .setNegativeButton(android.R.string.cancel) {
                        dialog, _ -> cancelListener?.let{ listener -> listener(dialog) }
                }
                .create()
                .show()
    }
}
fun Fragment.dialog(message: String, okListener: (DialogInterface) -> Unit, cancelListener: ((DialogInterface) -> Unit)?) = context.dialog(message, okListener, cancelListener)

/**
 * A null context shows no toast.
 */
fun Context?.toast(message: CharSequence, duration: Int = Toast.LENGTH_SHORT) {
    this?.let{
        Toast.makeText(it, message, duration).show()}
}
fun Fragment.toast(message: CharSequence, duration: Int = Toast.LENGTH_SHORT) = context.toast(message, duration)

/**
 * The reified T lets callers name only the service type. A null receiver yields null, and every
 * caller chains with ?., so a missing context or service is skipped.
 */
private inline fun <reified T: Any> Context?.systemService() = this?.let { ContextCompat.getSystemService(this, T::class.java)}

fun Context?.hideKeyboard(view: View?) {
    // HIDE_NOT_ALWAYS leaves the keyboard up if the user opened it explicitly. A null view passes
    // a null window token.
    systemService<InputMethodManager>()?.hideSoftInputFromWindow(view?.windowToken,InputMethodManager.HIDE_NOT_ALWAYS)
}

fun Context?.startActivity(activityClass: Class<out Activity>) {
    this?.let{
        it.startActivity(Intent(it, activityClass))}
}

// Starts the service only when it is not already running
infix fun Context?.startService(serviceClass: Class<out Service>) {
    // A service counts as running when its class name equals the class name of any entry
    // ActivityManager reports. If the list comes back null, nothing is started.
    systemService<ActivityManager>()?.let{ activityManager ->
        activityManager.getRunningServices(Integer.MAX_VALUE)?.any { serviceClass.name == it.service.className }?.let{running->
            if(!running) this?.startService(Intent(this, serviceClass))
        }
    }
}

// Stops the service only when it is running
infix fun Context?.stopService(serviceClass: Class<out Service>) {
    systemService<ActivityManager>()?.let{ activityManager ->
        activityManager.getRunningServices(Integer.MAX_VALUE)?.any { serviceClass.name == it.service.className }?.let{running->
            if(running) this?.stopService(Intent(this, serviceClass))
        }
    }
}

fun Context.toUri(file: File) = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) Uri.fromFile(file) else FileProvider.getUriForFile(this, "es.bravero.manager.fileProvider", file)

/**
 * Files longer than Int.MAX_VALUE bytes return an empty array without being read. The stream is
 * closed also when reading throws.
 */
fun File.toByteArray() = FileInputStream(this).use { with(it) {
    var bytes = ByteArray(0)
    if(length() <= Integer.MAX_VALUE){
        bytes = ByteArray(length().toInt())
        var offset = 0
        var numRead = read(bytes, 0, bytes.size)
        // Trace for a 10-byte file: the first read returns 6, so offset becomes 6. The next read
        // asks for 4 bytes at offset 6 and returns 4, so offset reaches 10 and the loop ends. A -1
        // before then leaves offset short and triggers the IOException below. An empty file gives
        // size 0, skips the loop and returns an empty array.
        while (offset < bytes.size && numRead >= 0) {
            offset += numRead
            numRead = read(bytes, offset, bytes.size - offset);
        }
        // Ensure all the bytes have been read in
        if (offset < bytes.size)    {
            throw IOException("Could not completely read file " + name);
        }
        close()
    }
    bytes
} }

/**
 * Appends the text plus a line separator, making parent directories first. If those can't be made,
 * nothing is written. Write errors go to F.log under the tag "File.save" instead of being thrown.
 */
infix fun File.save(text: String){
    //Append text as a new line to the file
    if(create()){
        try{
            BufferedWriter(FileWriter(this, true)).use { with(it) {
                write(text)
                newLine()
                flush()
                close()
            } }
        }catch (e: Exception){
            F.log("File.save", e)
        }
    }
}

/**
 * Only ensures the parent directory exists; FileWriter creates the file itself on the first write.
 * Returns true when the directory already exists or mkdirs succeeds.
 */
fun File.create(): Boolean{
    val direct = File(parent)
    return if (!direct.exists()) direct.mkdirs() else true
}

/**
 * Shows each string as a row using the platform's simple spinner layouts, replacing any adapter
 * already set.
 */
fun Spinner.loadSpinners(list: ArrayList<String>, context: Context) {
    val adapter = ArrayAdapter(context, android.R.layout.simple_spinner_item, list)
    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
    this.adapter = adapter
}

/**
 * Returns false when the context is null, the service is missing, there is no active network, or
 * that network isn't connected.
 */
fun Context?.isNetworkAvailable(): Boolean{
    val connectivityManager = systemService<ConnectivityManager>()
    val activeNetworkInfo = connectivityManager?.activeNetworkInfo
    return activeNetworkInfo?.isConnected ?: false
}

fun Context?.getImei() = ""

// The same helpers with the context (or fragment) as first argument, the shape many callers use.
// JvmName: each would otherwise have the JVM signature of its extension twin above.
@JvmName("logIn") fun log(context: Context?, msg: String) = context log msg
@JvmName("logIn") fun log(context: Context?, e: Exception) = context log e
@JvmName("logIn") fun log(fragment: Fragment, msg: String) = fragment log msg
@JvmName("logIn") fun log(fragment: Fragment, e: Exception) = fragment log e
/**
 * The default okListener gives an OK-only dialog that just closes.
 */
@JvmName("dialogIn") fun dialog(context: Context?, message: String, okListener: (DialogInterface) -> Unit = {}) = context.dialog(message, okListener)
@JvmName("dialogIn") fun dialog(context: Context?, message: String, okListener: (DialogInterface) -> Unit, cancelListener: ((DialogInterface) -> Unit)?) = context.dialog(message, okListener, cancelListener)
@JvmName("dialogIn") fun dialog(fragment: Fragment, message: String, okListener: (DialogInterface) -> Unit = {}) = fragment.dialog(message, okListener)
@JvmName("dialogIn") fun dialog(fragment: Fragment, message: String, okListener: (DialogInterface) -> Unit, cancelListener: ((DialogInterface) -> Unit)?) = fragment.dialog(message, okListener, cancelListener)
@JvmName("hideKeyboardIn") fun hideKeyboard(context: Context?, rootView: View?) = context.hideKeyboard(rootView)
@JvmName("startActivityIn") fun startActivity(context: Context?, activityClass: Class<out Activity>) = context.startActivity(activityClass)
@JvmName("startServiceIn") fun startService(context: Context?, serviceClass: Class<out Service>) = context startService serviceClass
@JvmName("toUriIn") fun toUri(context: Context, file: File) = context.toUri(file)
@JvmName("isNetworkAvailableIn") fun isNetworkAvailable(context: Context?) = context.isNetworkAvailable()
