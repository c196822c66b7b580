/*
 * Serves a Wear OS tile that shows an image with a line of text on a white background, and a tap
 * anywhere on it opens the main activity. tileRequest builds a timeline with a single entry whose
 * layout refers to the image by the id "image". resourcesRequest supplies that id with inline
 * bytes taken from the cached QR code file that QRCodeGenerator writes, or from a bundled drawable
 * when that file is absent or cannot be read. Both responses carry the same RESOURCES_VERSION, so
 * the host pairs this layout with these resources.
 */
package care.shp.manager.tile

import android.graphics.Bitmap
import android.graphics.BitmapFactory

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.wear.tiles.ActionBuilders
import androidx.wear.tiles.ColorBuilders
import androidx.wear.tiles.DimensionBuilders
import androidx.wear.tiles.LayoutElementBuilders
import androidx.wear.tiles.ModifiersBuilders
import androidx.wear.tiles.RequestBuilders
import androidx.wear.tiles.ResourceBuilders
import androidx.wear.tiles.TileBuilders
import androidx.wear.tiles.TimelineBuilders
import androidx.wear.tiles.material.Text

import care.shp.R
import care.shp.library.util.DisplayUtil

import com.google.android.horologist.tiles.CoroutinesTileService

import java.io.ByteArrayOutputStream
import java.io.File

/**
 * The tile and its resources must report this same version for the host to match them.
 */
private const val RESOURCES_VERSION = "0"

class SHPTileService : CoroutinesTileService() {

    /**
     * Fills the whole box and shows whatever bytes resourcesRequest maps to the "image" id, so
     * this id must match that mapping.
     */
    private fun getBackgroundImageView(): LayoutElementBuilders.Image {
        return LayoutElementBuilders.Image.Builder()
            .setWidth(DimensionBuilders.expand())
            .setHeight(DimensionBuilders.expand())
            .setResourceId("image")
            .build()
    }


    private fun getTextView(): Text {
        return Text.Builder(applicationContext, "홍길동")
            .setTypography(7)
            .setColor(ColorBuilders.argb(Color.Black.toArgb()))
            .build()
    }

    /**
     * Stacks the image and then the text in one full-size box, aligned to the bottom with 10dp of
     * bottom padding, so the text sits low over the image. The click modifier on the box makes the
     * whole tile open the main activity.
     */
    private fun tileLayout(): LayoutElementBuilders.LayoutElement {
        return LayoutElementBuilders.Box.Builder()
            .setVerticalAlignment(LayoutElementBuilders.VERTICAL_ALIGN_BOTTOM)
            .setModifiers(
                ModifiersBuilders.Modifiers.Builder()
                    .setPadding(ModifiersBuilders.Padding.Builder().setBottom(DimensionBuilders.dp(10f)).build())
                    .setBackground(
                        ModifiersBuilders.Background.Builder()
                            .setColor(ColorBuilders.ColorProp.Builder().setArgb(Color.White.toArgb()).build())
                            .build()
                    )
                    .setClickable(launchActivityClickable("intro", ActionBuilders.AndroidActivity.Builder().setIntroActivityActivity().build()))
                    .build()
            )
            .setWidth(DimensionBuilders.expand())
            .setHeight(DimensionBuilders.expand())
            .addContent(getBackgroundImageView())
            .addContent(getTextView())
            .build()
    }

    // Uses the cached QR code image if present, otherwise the bundled drawable
    private fun getBitmapImage(): ByteArray {
        val file = File(cacheDir, "qrcode.png")
        // If the file exists but cannot be decoded, decodeFile returns null and the same drawable
        // fallback is used.
        val bitmap = if (file.exists()) {
            BitmapFactory.decodeFile(file.absolutePath)
                ?: BitmapFactory.decodeResource(resources, R.drawable.ico_eh0298)
        } else {
            BitmapFactory.decodeResource(resources, R.drawable.ico_eh0298)
        }
        val stream = ByteArrayOutputStream()
        // Whatever the source image, the bytes sent to the tile are always JPEG at quality 100.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream)
        return stream.toByteArray()
    }


    override suspend fun resourcesRequest(requestParams: RequestBuilders.ResourcesRequest): ResourceBuilders.Resources {
        // The inline resource declares 150dp converted to pixels for both sides, whatever the real
        // bitmap's dimensions are.
        val imageSize = DisplayUtil.convertDpToPixel(150f)
        val image = ResourceBuilders.ImageResource.Builder()
            .setInlineResource(
                ResourceBuilders.InlineImageResource.Builder()
                    .setWidthPx(imageSize)
                    .setHeightPx(imageSize)
                    .setData(getBitmapImage())
                    .setFormat(ResourceBuilders.IMAGE_FORMAT_UNDEFINED)
                    .build()
            )
            .build()
        return ResourceBuilders.Resources.Builder()
            .setVersion(RESOURCES_VERSION)
            .addIdToImageMapping("image", image)
            .build()
    }

    override suspend fun tileRequest(requestParams: RequestBuilders.TileRequest): TileBuilders.Tile {
        val timeline = TimelineBuilders.Timeline.Builder()
            .addTimelineEntry(
                TimelineBuilders.TimelineEntry.Builder()
                    .setLayout(
                        LayoutElementBuilders.Layout.Builder()
                            .setRoot(tileLayout())
                            .build()
                    )
                    .build()
            )
            .build()
        return TileBuilders.Tile.Builder()
            .setResourcesVersion(RESOURCES_VERSION)
            .setTimeline(timeline)
            .build()
    }
}
