/*
 * Collects app-wide helpers in one singleton: debug-gated logging, appending text to log files, a
 * device info summary, session logout, a decimal input filter, number plate validation, simple
 * date and time values, AES text encryption, photo capture and downsizing, and checks of whether
 * the current moment falls inside configured time windows. Photo.compressImage chains decode,
 * scale, crop, rotate and JPEG encoding in that order. Location builds on DateTime.Time, whose
 * zero-padded "HH:mm" text it compares as strings. getMD5 runs in a native library that the
 * object's init block loads on first use of F.
 */
package es.bravero.manager.utils

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Rect
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import android.text.Spanned
import android.text.method.DigitsKeyListener
import android.util.Base64
import android.util.Log

import androidx.exifinterface.media.ExifInterface

import es.bravero.manager.inicio.CheckActivity
import es.bravero.manager.tipos.location.LocationConfiguration
import es.bravero.manager.utils.db.DB

import java.io.BufferedWriter
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileWriter
import java.io.IOException
import java.nio.charset.Charset
import java.security.InvalidAlgorithmParameterException
import java.security.InvalidKeyException
import java.security.NoSuchAlgorithmException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.regex.Pattern

import javax.crypto.BadPaddingException
import javax.crypto.Cipher
import javax.crypto.IllegalBlockSizeException
import javax.crypto.NoSuchPaddingException
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

object F {
    /**
     * Implemented in native code; the init block below runs before any member of F can be called,
     * so the library is loaded by the time this executes.
     */
    external fun getMD5(): String
    val MD5: String @JvmName("md5Key") get() = getMD5()

    /**
     * Logged in means only that the user list returned is non-empty.
     */
    fun isLogged(): Boolean {
        return DB.getUsers().isNotEmpty()
    }

    /**
     * Nothing is emitted unless the debug flag is on, and every message goes through Log.wtf
     * whatever its severity.
     */
    fun log(tag: String, msg: String) {
        if (C.APP.DEBUG) Log.wtf(tag, msg)
    }

    fun log(tag: String, e: Exception) {
        // An empty tag falls back to the tag "error"; otherwise the message gets an "error: "
        // prefix. Both paths go through the debug-gated log above.
        if (tag.isEmpty()) {
            log("error", e.toString())
        } else {
            log(tag, "error: $e")
        }
    }

    fun writeToLog(stacktrace: String, filename: String) {
        try {
            // FileWriter opens in append mode, so each call adds to the end of the named file; if
            // the directory is missing the constructor throws and the failure is only logged.
            val bw = BufferedWriter(FileWriter(C.PATH.LOGS + File.separator + filename, true))
            bw.write(stacktrace)
            bw.flush()
            bw.close()
        } catch (e: Exception) {
            log("F.writeToLog", e)
        }
    }

    /**
     * Produces one line of comma-separated "NAME : value" pairs from Build fields; TIME is the raw
     * build timestamp in milliseconds.
     */
    fun getDeviceInfo(): String {
        return ("VERSION.RELEASE" + " : " + Build.VERSION.RELEASE
                + ", VERSION.INCREMENTAL" + " : " + Build.VERSION.INCREMENTAL
                + ", VERSION.SDK.NUMBER" + " : " + Build.VERSION.SDK_INT
                + ", BOARD" + " : " + Build.BOARD
                + ", BOOTLOADER" + " : " + Build.BOOTLOADER
                + ", BRAND" + " : " + Build.BRAND
                + ", DISPLAY" + " : " + Build.DISPLAY
                + ", FINGERPRINT" + " : " + Build.FINGERPRINT
                + ", HARDWARE" + " : " + Build.HARDWARE
                + ", HOST" + " : " + Build.HOST
                + ", ID" + " : " + Build.ID
                + ", MANUFACTURER" + " : " + Build.MANUFACTURER
                + ", MODEL" + " : " + Build.MODEL
                + ", PRODUCT" + " : " + Build.PRODUCT
                + ", TAGS" + " : " + Build.TAGS
                + ", TIME" + " : " + Build.TIME
                + ", TYPE" + " : " + Build.TYPE
                + ", UNKNOWN" + " : " + Build.UNKNOWN
                + ", USER" + " : " + Build.USER)
    }

    /**
     * A null activity makes this a no-op. The lambda passed to dialog logs out first, then starts
     * CheckActivity and finishes the current screen.
     */
    fun onObsolete(activity: Activity?) {
        if (activity != null) {
            dialog(activity, "La aplicación está desactualizada.\nPulse Aceptar para actualizar.") {
                logout()
                startActivity(activity, CheckActivity::class.java)
                activity.finish()
            }
        }
    }

    /**
     * Topics are unsubscribed before the stored users are deleted, and P.clear() runs last.
     */
    fun logout() {
        FCM.unsubscribeTopics()
        DB.deleteUsuarios()
        P.clear()
    }

    /**
     * Limits a field to at most `before` digits before the point and `after` digits after it, e.g.
     * before=3, after=2. DigitsKeyListener(false, true) is the unsigned, decimal-allowed variant.
     * Length checks run on the text as it would read after the edit, and only edits that pass
     * reach the superclass filter.
     */
    class InputFilterDecimal(private val before: Int, private val after: Int) : DigitsKeyListener(false, true) {
        override fun filter(source: CharSequence, start: Int, end: Int, dest: Spanned, dStart: Int, dEnd: Int): CharSequence? {
            // Builds the candidate text by inserting the typed characters at the cursor position
            // dStart of the current content.
            var result: String = StringBuilder(dest).insert(dStart, source).toString()

            // Add a digit before decimal point if first digit entered is a decimal point
            if (result == ".") {
                // Typing a point into an empty field returns "0." in place of the point, so the
                // field never starts with a bare point.
                return "0."
            }
            if (result.indexOf('.') != -1) {
                // When text has decimal point check digits before and after decimal point
                // separately
                if (result.substring(0, result.indexOf('.')).length > before) {
                    // Returning "" rejects the edit. With before=3, typing a digit in front of the
                    // point in "123.4" gives four leading digits, so it is refused.
                    return ""
                }
                // With after=2, appending "5" to "12.34" gives "12.345", whose three decimals
                // exceed 2, so the edit is rejected.
                if (result.substring(result.indexOf('.') + 1, result.length).length > after) {
                    // Return empty string to reject changes to the input field
                    return ""
                }
            } else {
                // When text does not have decimal point check only digits before decimal point
                if (result.length > before) {
                    // With before=3, typing a fourth digit into "123" yields "1234", whose length
                    // 4 exceeds 3.
                    return ""
                }
            }
            // Edits that pass the length checks are still filtered by DigitsKeyListener, which
            // drops characters it does not accept as unsigned decimal input.
            return super.filter(source, start, end, dest, dStart, dEnd)
        }
    }

    object Validate {
        fun matricula(matricula: String): Boolean {
            // Requires exactly four digits followed by three letters from the listed set, which
            // has no vowels and no Q. For example, "1234bcd" matches after uppercasing, but
            // "1234ABC" fails on A. matches() must cover the whole string, so spaces or a hyphen
            // make it fail.
            val pattern = Pattern.compile("(\\d{4})([BCDFGHJKLMNPRSTVWXYZ]{3})")
            val matcher = pattern.matcher(matricula.uppercase(Locale.getDefault()))
            return matcher.matches()
        }
    }

    object DateTime {
        private fun to2Digits(x: Int): String {
            // Pads to at least two characters, so 7 becomes "07"; larger values keep their full
            // width.
            return String.format("%02d", x)
        }

        /**
         * The month is stored 1-based, which is why the Calendar constructor adds 1 to the 0-based
         * Calendar.MONTH.
         */
        class Date(private val d: Int, private val m: Int, private val y: Int) {
            /**
             * Splits "d/m/y" on "/". Fewer than three parts throws IndexOutOfBoundsException, and
             * non-numeric parts throw NumberFormatException. Values are not range-checked, so day
             * 31 of month 2 is kept as given.
             */
            constructor(s: String) : this(s.split("/")[0].toInt(), s.split("/")[1].toInt(), s.split("/")[2].toInt())
            constructor(cal: Calendar) : this(cal.get(Calendar.DAY_OF_MONTH), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.YEAR))
            /**
             * Reads millis in the default time zone through a fresh Calendar.
             */
            constructor(millis: Long) : this(Calendar.getInstance().apply { timeInMillis = millis })

            override fun toString() = "${to2Digits(d)}/${to2Digits(m)}/${y}"
        }

        /**
         * Hours have no upper bound, so a sum past a day shows as "25:10" rather than wrapping.
         */
        class Time(private val h: Int = 0, private val m: Int = 0) {
            /**
             * Reads only the first two colon-separated parts, so "08:30:15" becomes 08:30; a
             * missing colon throws IndexOutOfBoundsException.
             */
            constructor(s: String) : this(s.split(":")[0].toInt(), s.split(":")[1].toInt())
            constructor(cal: Calendar) : this(cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE))
            constructor(millis: Long) : this(Calendar.getInstance().apply { timeInMillis = millis })

            operator fun plus(other: Time): Time {
                // Minutes carry into hours. For example, 01:50 + 00:20 gives minutes 70, so hours
                // = 1 + 0 + 70/60 = 2 and minutes = 70 % 60 = 10, which is 02:10.
                val newHours = this.h + other.h + (this.m + other.m) / 60
                val newMinutes = (this.m + other.m) % 60
                return Time(newHours, newMinutes)
            }

            operator fun minus(other: Time): Time {
                // Borrows one hour when minutes go negative. For example, 10:15 - 08:45 starts
                // with hours 2 and minutes -30, which becomes 01:30. A smaller left operand yields
                // negative hours, with no wrap to the previous day.
                var newHours = this.h - other.h
                var newMinutes = this.m - other.m

                if (newMinutes < 0) {
                    newMinutes += 60
                    newHours--
                }

                return Time(newHours, newMinutes)
            }

            /**
             * Location compares this text lexicographically, and the zero padding keeps string
             * order equal to time order.
             */
            override fun toString() = "${to2Digits(h)}:${to2Digits(m)}"
        }
    }

    /**
     * AES in CBC mode with PKCS7 padding. getKeyBytes turns the key text into 16 bytes, and those
     * same bytes serve as both key and IV, so encrypt and decrypt must receive the same key string
     * to round-trip.
     */
    object Security {
        fun encrypt(value: String, key: String): String {
            val data = value.toByteArray(charset = Charset.forName("UTF-8"))
            val kb = getKeyBytes(key)
            // Base64.DEFAULT output contains line breaks for long values and ends with a newline.
            return Base64.encodeToString(encrypt(data, kb, kb), Base64.DEFAULT)
        }

        private fun encrypt(data: ByteArray, key: ByteArray, iv: ByteArray): ByteArray {
            // Any exception from getInstance, init or doFinal propagates unchanged to the caller
            // of encrypt.
            val cipher = Cipher.getInstance("AES/CBC/PKCS7Padding")
            val secretKeySpec = SecretKeySpec(key, "AES")
            val ivParameterSpec = IvParameterSpec(iv)
            cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec, ivParameterSpec)
            return cipher.doFinal(data)
        }

        @Throws(
            InvalidAlgorithmParameterException::class,
            InvalidKeyException::class,
            NoSuchAlgorithmException::class,
            BadPaddingException::class,
            IllegalBlockSizeException::class,
            NoSuchPaddingException::class
        )
        /**
         * Reverses encrypt with Base64 decode, AES/CBC decrypt and UTF-8 decode. Malformed Base64
         * throws IllegalArgumentException from Base64.decode, and a wrong key usually fails the
         * padding check with BadPaddingException.
         */
        fun decrypt(value: String, key: String): String {
            val data = Base64.decode(value, Base64.DEFAULT)
            val kb = getKeyBytes(key)
            val kbb = decrypt(data, kb, kb)
            return kbb.toString(Charset.forName("UTF-8"))
        }

        @Throws(
            InvalidAlgorithmParameterException::class,
            InvalidKeyException::class,
            NoSuchAlgorithmException::class,
            BadPaddingException::class,
            IllegalBlockSizeException::class,
            NoSuchPaddingException::class
        )
        private fun decrypt(data: ByteArray, key: ByteArray, iv: ByteArray): ByteArray {
            val cipher = Cipher.getInstance("AES/CBC/PKCS7Padding")
            val secretKeySpec = SecretKeySpec(key, "AES")
            val ivParameterSpec = IvParameterSpec(iv)
            cipher.init(Cipher.DECRYPT_MODE, secretKeySpec, ivParameterSpec)
            // Input whose length is not a multiple of 16 bytes fails in doFinal with
            // IllegalBlockSizeException.
            return cipher.doFinal(data)
        }

        private fun getKeyBytes(key: String): ByteArray {
            // Always returns 16 bytes, so the key is AES-128. Text longer than 16 UTF-8 bytes
            // keeps only its first 16. Shorter text fills the front of the array, so a 10-byte key
            // sets ret[0..9] and leaves ret[10..15] at zero. The cut counts bytes, so a multibyte
            // character can be split.
            val ret = ByteArray(16)
            val data = key.toByteArray(charset = Charset.forName("UTF-8"))
            val len = data.size.coerceAtMost(16)
            System.arraycopy(data, 0, ret, 0, len)
            return ret
        }
    }

    object Photo {

        /**
         * Returns JPEG bytes sized exactly 1600x1200, or 1200x1600 for portrait input, by scaling
         * the image to cover that box and centre-cropping. An OutOfMemoryError in any step allows
         * up to three passes in total, each failure followed by a GC and a two-second pause. The
         * result is null when decoding yields nothing or all three passes fail.
         */
        fun compressImage(filename: String): ByteArray? {
            val bmpFactoryOptions = BitmapFactory.Options()

            // inJustDecodeBounds makes decodeFile fill outWidth and outHeight without allocating
            // pixels; on a read error these are set to -1.
            bmpFactoryOptions.inJustDecodeBounds = true
            BitmapFactory.decodeFile(filename, bmpFactoryOptions)

            val bmpWidth = bmpFactoryOptions.outWidth
            val bmpHeight = bmpFactoryOptions.outHeight

            var resizeWidth = 1600
            var resizeHeight = 1200

            // A portrait target is used only when height exceeds width; square images take the
            // landscape target.
            if (bmpWidth < bmpHeight) {
                resizeWidth = 1200
                resizeHeight = 1600
            }

            var resizedWidth = resizeWidth
            var resizedHeight = resizeHeight

            // Scale so the image covers the target size, then crop the excess
            if (bmpWidth < bmpHeight) {
                // For example, a 3000x5000 portrait gives a width factor of 3000/1200 = 2.5, so
                // resizedHeight = 5000/2.5 = 2000. cropBitmap then trims 200 rows from the top and
                // 200 from the bottom.
                resizedHeight = (bmpHeight.toFloat() / (bmpWidth.toFloat() / resizeWidth.toFloat())).toInt()
            } else {
                // For example, a 4000x2000 landscape gives a height factor of 2000/1200, so
                // resizedWidth = 2400. Cropping then removes 400 columns from each side.
                resizedWidth = (bmpWidth.toFloat() / (bmpHeight.toFloat() / resizeHeight.toFloat())).toInt()
            }

            var pictureImageBytes: ByteArray? = null
            var attempts = 0

            // ++attempts < 3 ends the loop after the third failed pass; a successful pass leaves a
            // non-null result and exits at once.
            do {
                var b: Bitmap? = null
                try {
                    // A null decode returns null from compressImage immediately, with no retry.
                    b = convertBitmap(filename) ?: return null
                    b = scaleBitmap(b, resizedWidth, resizedHeight)
                    b = cropBitmap(b, resizeWidth, resizeHeight)
                    // Rotation runs after the crop and uses the target size, which equals the
                    // cropped bitmap's size.
                    b = rotateBitmap(filename, b, resizeWidth, resizeHeight)
                    pictureImageBytes = toByteArray(b)
                } catch (e: OutOfMemoryError) {
                    pictureImageBytes = null
                    F.log("Photo.generateBitmap", e.toString())
                    System.gc()
                    try {
                        Thread.sleep(2000L)
                    } catch (e1: InterruptedException) {
                        F.log("F.Photo.compressImage", e1)
                    }
                }
            } while (pictureImageBytes == null && ++attempts < 3)

            System.gc()

            return pictureImageBytes
        }

        /**
         * Makes sure the photo directory exists, names the file from the date and the given
         * values, and asks a camera app to write the capture to it. The result arrives through the
         * activity's onActivityResult under the request code used in startCameraActivity.
         */
        fun takePhoto(activity: Activity, tipo: Int, detalle: String, idPersona: String, idUsuario: Int) {
            val photoDir = File(C.PATH.PHOTO)
            // mkdirs is tried only when the directory is missing. A false return shows an error
            // dialog, and no camera is started.
            if (!photoDir.exists() && !photoDir.mkdirs()) {
                dialog(activity, "Error de escritura.\nInténtelo de nuevo más tarde.")
                return
            }

            val foto = P.get(P.I.FOTO)
            val timeStamp = SimpleDateFormat("dd-MM-yyyy", Locale.getDefault()).format(java.util.Date())
            // Fields are joined by '·'. For example, ids "A1" and 7, tipo 3 and detalle "x" give
            // "<date>·A1·7·3·x·<foto>.jpg".
            val fileName = "$timeStamp·$idPersona·$idUsuario·$tipo·$detalle·$foto.jpg"
            val file = File(photoDir, fileName)

            // A null uri ends the call without starting the camera or telling the user.
            val uri: Uri? = toUri(activity, file)

            if (uri != null) {
                startCameraActivity(activity, uri)
            }
        }

        private fun convertBitmap(path: String): Bitmap? {
            F.log("Photo", "convertBitmap")
            var bitmap: Bitmap? = null
            val options = BitmapFactory.Options()
            // Supplies a 32 KB scratch buffer for the decoder.
            options.inTempStorage = ByteArray(1024 * 32)

            val f = File(path)
            var fs: FileInputStream? = null
            try {
                fs = FileInputStream(f)
            } catch (e: FileNotFoundException) {
                F.log("F.Photo.convertBitmap", e)
            }

            if (fs != null) {
                try {
                    // Decoding returns null when the data is not a decodable image. The stream is
                    // closed in finally whether or not decoding succeeds.
                    bitmap = BitmapFactory.decodeFileDescriptor(fs.fd, null, options)
                } catch (e: IOException) {
                    F.log("F.Photo.convertBitmap", e)
                } finally {
                    try {
                        fs.close()
                    } catch (e: IOException) {
                        F.log("F.Photo.convertBitmap", e)
                    }
                }
            }
            return bitmap
        }

        private fun scaleBitmap(original: Bitmap?, width: Int, height: Int): Bitmap {
            F.log("Photo", "scaleBitmap")
            // The !! cannot fail here, because compressImage returns before this call on a null
            // decode. filter=false scales without bilinear filtering.
            return Bitmap.createScaledBitmap(original!!, width, height, false)
        }

        private fun cropBitmap(original: Bitmap, width: Int, height: Int): Bitmap {
            F.log("Photo", "cropBitmap")
            // RGB_565 uses 16 bits per pixel and has no alpha channel.
            val croppedImage = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565)
            val canvas = Canvas(croppedImage)

            // Center the source over the destination and trim whichever side is larger
            val srcRect = Rect(0, 0, original.width, original.height)
            val dstRect = Rect(0, 0, width, height)
            // For example, scaling 1200x2000 into a 1200x1600 target gives dx=0 and dy=200, so
            // srcRect keeps rows 200 to 1800. Negative differences shrink dstRect instead.
            val dx = (srcRect.width() - dstRect.width()) / 2
            val dy = (srcRect.height() - dstRect.height()) / 2
            srcRect.inset(Math.max(0, dx), Math.max(0, dy))
            dstRect.inset(Math.max(0, -dx), Math.max(0, -dy))

            canvas.drawBitmap(original, srcRect, dstRect, null)
            // The source is recycled immediately after drawing, so callers must not use it
            // afterwards.
            original.recycle()

            return croppedImage
        }

        private fun rotateBitmap(filename: String, original: Bitmap, width: Int, height: Int): Bitmap {
            F.log("Photo", "rotateBitmap")
            val matrix = Matrix()

            var exif: ExifInterface? = null
            try {
                exif = ExifInterface(filename)
            } catch (e: IOException) {
                F.log("F.Photo.rotateBitmap", e)
            }
            // Falls back to -1 when EXIF cannot be read or has no orientation tag.
            val orientation = exif?.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1) ?: -1

            // Any other value, including the mirrored orientations, leaves the matrix unrotated.
            when (orientation) {
                ExifInterface.ORIENTATION_NORMAL -> matrix.postRotate(0f)
                ExifInterface.ORIENTATION_ROTATE_90 -> matrix.postRotate(90f)
                ExifInterface.ORIENTATION_ROTATE_180 -> matrix.postRotate(180f)
                ExifInterface.ORIENTATION_ROTATE_270 -> matrix.postRotate(270f)
            }

            // A 90 or 270 degree rotation swaps the dimensions, so 1600x1200 becomes 1200x1600.
            return Bitmap.createBitmap(original, 0, 0, width, height, matrix, false)
        }

        private fun toByteArray(original: Bitmap): ByteArray {
            F.log("Photo", "toByteArray")
            val byteArrayOutputStream = ByteArrayOutputStream()
            // Encodes as JPEG at quality 50; the bitmap itself is left unchanged.
            original.compress(Bitmap.CompressFormat.JPEG, 50, byteArrayOutputStream)

            return byteArrayOutputStream.toByteArray()
        }

        private fun startCameraActivity(activity: Activity, file: Uri) {
            val cameraIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            // EXTRA_OUTPUT tells the camera app to save the full-size image at the uri rather than
            // return a thumbnail.
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, file)
            activity.startActivityForResult(cameraIntent, C.REQUEST.PHOTO)
        }
    }

    object Location {
        /**
         * True if either the general window or today's per-day window contains the current time. A
         * start containing '-' is read as "HH:mm-HH:mm" ranges joined by '*'; otherwise start and
         * end are single times. Both forms also require today's letter to appear in config.days.
         */
        fun isActiveTime(config: LocationConfiguration): Boolean {
            val res = when (config.start.contains("-")) {
                true -> isInTime(config.start) && isDayInInterval(config.days)
                false -> isNowInInterval(config.start, config.end) && isDayInInterval(config.days)
            }

            if (res) {
                return true
            }

            val calendar = Calendar.getInstance(Locale.getDefault())
            when (calendar.get(Calendar.DAY_OF_WEEK)) {
                // A per-day value of exactly "00:00-00:00" counts as off. Any other value is
                // parsed as ranges, so "08:00-14:00*16:00-20:00" matches at 17:30.
                Calendar.SUNDAY -> return (config.d != "00:00-00:00") && isInTime(config.d)
                Calendar.MONDAY -> return (config.l != "00:00-00:00") && isInTime(config.l)
                Calendar.TUESDAY -> return (config.m != "00:00-00:00") && isInTime(config.m)
                Calendar.WEDNESDAY -> return (config.x != "00:00-00:00") && isInTime(config.x)
                Calendar.THURSDAY -> return (config.j != "00:00-00:00") && isInTime(config.j)
                Calendar.FRIDAY -> return (config.v != "00:00-00:00") && isInTime(config.v)
                Calendar.SATURDAY -> return (config.s != "00:00-00:00") && isInTime(config.s)
            }

            // Reached only for a DAY_OF_WEEK value that none of the branches cover.
            return false
        }

        private fun isDayInInterval(days: String): Boolean {
            val calendar = Calendar.getInstance(Locale.getDefault())
            // Checks today's letter against the string, so "LMXJV" is true Monday through Friday
            // and false at weekends.
            return when (calendar.get(Calendar.DAY_OF_WEEK)) {
                Calendar.SUNDAY -> days.contains("D")
                Calendar.MONDAY -> days.contains("L")
                Calendar.TUESDAY -> days.contains("M")
                Calendar.WEDNESDAY -> days.contains("X")
                Calendar.THURSDAY -> days.contains("J")
                Calendar.FRIDAY -> days.contains("V")
                Calendar.SATURDAY -> days.contains("S")
                else -> false
            }
        }

        private fun isHourInInterval(target: String, start: String, end: String): Boolean {
            // Both ends are inclusive. When start sorts after end, the window wraps midnight:
            // 22:00-06:00 accepts 23:15 and 05:59 but not 12:00. Equal start and end match only
            // that one minute, so "00:00-00:00" alone would match at midnight.
            return if (start.compareTo(end) <= 0) {
                target.compareTo(start) >= 0 && target.compareTo(end) <= 0
            } else {
                target.compareTo(start) >= 0 || target.compareTo(end) <= 0
            }
        }

        /**
         * Gives the current local time with zero padding, so 9:05 becomes "09:05".
         */
        private fun getCurrentHour(): String {
            val cal = Calendar.getInstance()
            val time = DateTime.Time(cal)
            return time.toString()
        }

        private fun isNowInInterval(start: String, end: String): Boolean {
            return isHourInInterval(getCurrentHour(), start, end)
        }

        private fun isInTime(times: String): Boolean {
            try {
                // '*' is escaped because split takes a regex. A range with no '-' throws
                // IndexOutOfBoundsException, which is caught below, so the result is false unless
                // an earlier range already matched.
                val tokens = times.split("\\*".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                for (timeRange in tokens) {
                    if (isNowInInterval(timeRange.split("-".toRegex()).dropLastWhile { it.isEmpty() }[0], timeRange.split("-".toRegex()).dropLastWhile { it.isEmpty() }[1])) {
                        return true
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

            return false
        }
    }

    init {
        // Runs once, on first access to F.
        System.loadLibrary("md5-lib")
    }
}

/**
 * Evaluated on every read, with no caching.
 */
val android.content.Context?.imei: String get() = getImei()
