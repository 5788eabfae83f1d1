// Stand-in for Minecraft's BlockPos, which Maven Central does not serve.
package net.minecraft.core

data class BlockPos(val x: Int, val y: Int, val z: Int)
