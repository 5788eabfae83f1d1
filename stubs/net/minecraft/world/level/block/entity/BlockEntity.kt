// Stand-in for Minecraft's BlockEntity, which Maven Central does not serve.
package net.minecraft.world.level.block.entity

open class BlockEntity
