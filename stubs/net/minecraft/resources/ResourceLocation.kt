// Stand-in for Minecraft's ResourceLocation, which Maven Central does not serve.
package net.minecraft.resources

data class ResourceLocation(private val namespace: String, private val path: String) {
    override fun toString(): String = "$namespace:$path"
}
