/*
 * Serves as the root object for the generated resource accessors. It resolves paths relative to
 * this module's resource directory.
 */
package norlanix.shared.generated.resources

import java.net.URISyntaxException
import org.jetbrains.compose.resources.InternalResourceApi
import org.jetbrains.compose.resources.readResourceBytes
import org.jetbrains.compose.resources.getResourceUri

public object Res {
  @OptIn(InternalResourceApi::class)
  public suspend fun readBytes(path: String): ByteArray =
    readResourceBytes("composeResources/norlanix.shared.generated.resources/" + path)

  @OptIn(InternalResourceApi::class)
  @Throws(URISyntaxException::class)
  public fun getUri(path: String): String =
    getResourceUri("composeResources/norlanix.shared.generated.resources/" + path)

  /**
   * These empty objects act as namespaces for extension properties, such as
   * Res.drawable.compose_multiplatform.
   */
  public object array

  public object drawable

  public object font

  public object plurals

  public object string
}
