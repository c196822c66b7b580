/*
 * Covers the tile, QRCodeActivity and the NFC card service. The tile test builds SHPTileService
 * with Robolectric, binds it with the tile provider action, requests a tile and its resources, and
 * idles the main looper before reading either future. It then checks the layout's image and name
 * and follows the tile's click into a fresh Host. The other tests check that set_profile writes
 * qrcode.png to the cache, that QRCodeActivity starts from an intent, and that the NFC service
 * answers a command APDU and posts exactly one notification.
 */
package care.shp.wear

import android.app.NotificationManager
import android.content.Intent
import androidx.wear.tiles.ActionBuilders
import androidx.wear.tiles.LayoutElementBuilders
import androidx.wear.tiles.RequestBuilders
import androidx.wear.tiles.TileService
import androidx.wear.tiles.material.Text
import care.shp.host.Host
import care.shp.manager.ExerciseManager
import care.shp.manager.service.NFCService
import care.shp.manager.tile.SHPTileService
import care.shp.ui.activity.MainActivity
import care.shp.ui.activity.QRCodeActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

/** The tile (as the tile renderer asks for it) and its click, QRCodeActivity, and the NFC card service. */
@RunWith(WearTestRunner::class)
class TileNfcTest {
    @Test
    fun tileShowsTheQrImageAndTheName() {
        val service = Robolectric.buildService(SHPTileService::class.java).create().get()
        val provider = service.onBind(Intent(TileService.ACTION_BIND_TILE_PROVIDER)) as TileService.TileProvider
        val tile = provider.tileRequest(RequestBuilders.TileRequest.Builder().build())
        val resources = provider.resourcesRequest(RequestBuilders.ResourcesRequest.Builder().build())
        shadowOf(android.os.Looper.getMainLooper()).idle()
        // The root Box must hold the image first and the name text second; the casts throw if the
        // layout differs.
        val box = tile.get().timeline!!.timelineEntries[0].layout!!.root as LayoutElementBuilders.Box
        assertEquals("image", (box.contents[0] as LayoutElementBuilders.Image).resourceId)
        assertEquals("홍길동", (box.contents[1] as Text).text)
        assertTrue(resources.get().idToImageMapping["image"]!!.inlineResource!!.data.isNotEmpty())
        // A tap: the tile renderer opens the activity the tile names, from the watch face.
        val click = box.modifiers!!.clickable!!.onClick as ActionBuilders.LaunchAction
        // Cleared by hand, as Watch.start does, since this Host is built directly rather than
        // through Watch.
        ExerciseManager.isExercise = false
        Host(File("target/host-test/tile")).run {
            step("intent:${click.androidActivity!!.className}")
            assertTrue(current is MainActivity)
        }
    }

    @Test
    fun profileFromThePhoneMakesTheTilesQrImage() = Watch.start("tile-qr").run {
        step("grant")
        step(Watch.phone(11, "set_profile", "{\"nickName\":\"홍길동\",\"age\":40}"))
        // Three seconds pass before the size of the cached QR image is checked.
        step("wait:3000")
        assertTrue(File(current!!.cacheDir, "qrcode.png").length() > 0)
    }

    @Test
    fun qrCodeActivityStarts() = Watch.start("qr").run {
        step("grant")
        step("intent:care.shp.ui.activity.QRCodeActivity")
        assertTrue(current is QRCodeActivity)
    }

    @Test
    fun nfcAnswersAnApduAndPostsItsNotification() {
        // The service is created and then started with no flags and start id 1.
        val controller = Robolectric.buildService(NFCService::class.java).create().startCommand(0, 1)
        val reply = controller.get().processCommandApdu(byteArrayOf(0, 0xA4.toByte(), 4, 0), null)
        assertEquals("032ff32322231111032ff3232223111194942532", String(reply))
        val manager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager::class.java)
        assertEquals(1, shadowOf(manager).allNotifications.size)
    }
}
