/*
 * Keeps the coaching item on screen in LiveData so the screen can observe it, and opens an
 * external video viewer for that item's video URL.
 */
package care.shp.services.coaching.list.detail

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import care.shp.services.coaching.model.CoachingLocalModel

class CoachingDetailViewModel : ViewModel() {

    private val mutableData = MutableLiveData<CoachingLocalModel>()
    val data: LiveData<CoachingLocalModel>
        get() = mutableData

    fun updateData(d: CoachingLocalModel) {
        mutableData.value = d
    }

    fun launchVideo(context: Context) {
        // Does nothing until updateData has set an item, or when the item has no video data or no
        // URL.
        val videoUrl = data.value?.videoData?.url ?: return
        val uri = Uri.parse(videoUrl)
        val intent = Intent(Intent.ACTION_VIEW).apply {
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            // The wildcard video type lets any installed app that plays video handle the URI.
            setDataAndType(uri, "video/*")
        }
        intent.resolveActivity(context.packageManager)
        try {
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            // No installed app can play the video; nothing to launch.
        }
    }
}
