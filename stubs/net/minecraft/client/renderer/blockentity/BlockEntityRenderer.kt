// Stand-in for Minecraft's block-entity renderer types: plain defaults.
package net.minecraft.client.renderer.blockentity

import com.mojang.blaze3d.vertex.PoseStack
import net.minecraft.client.renderer.MultiBufferSource
import net.minecraft.world.level.block.entity.BlockEntity
import net.minecraft.world.phys.Vec3

interface BlockEntityRenderer<T : BlockEntity> {
    fun m_6922_(
        blockEntity: T,
        partialTick: Float,
        poseStack: PoseStack,
        multiBufferSource: MultiBufferSource,
        packedLight: Int,
        packedOverlay: Int,
    )

    fun m_5932_(blockEntity: T): Boolean = false

    fun m_142163_(): Int = 64

    /**
     * Always true here, unlike the game's distance check.
     */
    fun m_142756_(blockEntity: T, vec3: Vec3): Boolean = true
}

interface BlockEntityRendererProvider {
    class Context
}
