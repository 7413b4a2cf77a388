/*
 * Registers the common drawable resources. It declares each drawable as a lazy property and adds
 * each one to the table passed in under its key.
 */
@file:OptIn(InternalResourceApi::class)

package norlanix.shared.generated.resources

import org.jetbrains.compose.resources.DrawableResource
import org.jetbrains.compose.resources.InternalResourceApi

private const val MD: String = "composeResources/norlanix.shared.generated.resources/"

@InternalResourceApi
internal fun _collectCommonMainDrawable0Resources(map: MutableMap<String, DrawableResource>) {
  // The key is the bare resource name, not the "drawable:" id given to the resource.
  map.put("compose_multiplatform", Res.drawable.compose_multiplatform)
}

internal val Res.drawable.compose_multiplatform: DrawableResource by lazy {
      DrawableResource("drawable:compose_multiplatform",
        setOf(
          org.jetbrains.compose.resources.ResourceItem(emptySet(), "${MD}drawable/compose-multiplatform.xml", -1, -1),
        )
      )
    }
