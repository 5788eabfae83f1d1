// Stand-in for Minecraft's ResourceLocation.
package net.minecraft.resources

/**
 * Unlike the game's class, no character check: invalid names never throw.
 */
data class ResourceLocation(private val namespace: String, private val path: String) {
    override fun toString(): String = "$namespace:$path"
}
