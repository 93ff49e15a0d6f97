package com.valtatix.app.ui.emergency

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.Dp
import com.valtatix.app.appContainer

/** The card's photo in a circle; a plain disc when the file can't be read. */
@Composable
fun PhotoAvatar(photoFile: String, size: Dp, modifier: Modifier = Modifier) {
    val photos = LocalContext.current.appContainer.photos
    val bitmap = remember(photoFile) { photos.load(photoFile)?.asImageBitmap() }
    val avatar = modifier.size(size).clip(CircleShape)
    if (bitmap == null) {
        Box(avatar.background(MaterialTheme.colorScheme.surfaceVariant))
    } else {
        Image(bitmap, contentDescription = "Photo", modifier = avatar, contentScale = ContentScale.Crop)
    }
}
