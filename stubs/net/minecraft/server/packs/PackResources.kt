// Stand-in for Minecraft's PackResources and PackType.
package net.minecraft.server.packs

interface PackResources {
    fun m_5542_(): String
}

enum class PackType(private val directory: String) {
    CLIENT_RESOURCES("assets"),
    SERVER_DATA("data");

    fun m_10305_(): String = directory
}
