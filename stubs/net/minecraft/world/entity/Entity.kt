// Stand-in for Minecraft's Entity and EntityType.
package net.minecraft.world.entity

open class Entity

class EntityType<T : Entity>(private val id: String) {
    override fun toString(): String = id
}
