/*
 * Builds the tap actions the tile uses: a helper wraps any activity target in a Clickable whose
 * click fires a LaunchAction, and two builder extensions fill in the package and class for the
 * main screen and the QR code screen.
 */
package care.shp.manager.tile

import androidx.wear.tiles.ActionBuilders
import androidx.wear.tiles.ModifiersBuilders

import care.shp.ui.activity.QRCodeActivity

/**
 * The id is set on the Clickable, and the activity is launched exactly as given, with no extras
 * added.
 */
fun launchActivityClickable(clickableId: String, androidActivity: ActionBuilders.AndroidActivity): ModifiersBuilders.Clickable {
    return ModifiersBuilders.Clickable.Builder()
        .setId(clickableId)
        .setOnClick(
            ActionBuilders.LaunchAction.Builder()
                .setAndroidActivity(androidActivity)
                .build()
        )
        .build()
}

fun ActionBuilders.AndroidActivity.Builder.setIntroActivityActivity(): ActionBuilders.AndroidActivity.Builder {
    return setPackageName("care.shp")
        .setClassName("care.shp.ui.activity.MainActivity")
}

fun ActionBuilders.AndroidActivity.Builder.setQRCodeActivityActivity(): ActionBuilders.AndroidActivity.Builder {
    return setPackageName("care.shp")
        .setClassName(QRCodeActivity::class.java.name)
}
