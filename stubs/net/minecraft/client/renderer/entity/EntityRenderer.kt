// Stand-in for Minecraft's entity renderer types: plain bodies.
package net.minecraft.client.renderer.entity

import com.mojang.blaze3d.vertex.PoseStack
import net.minecraft.client.gui.Font
import net.minecraft.client.renderer.MultiBufferSource
import net.minecraft.client.renderer.culling.Frustum
import net.minecraft.core.BlockPos
import net.minecraft.network.chat.Component
import net.minecraft.resources.ResourceLocation
import net.minecraft.world.entity.Entity
import net.minecraft.world.phys.Vec3
import braratro.lazyyyyy.mixin.lazy_entity_renderers.EntityRendererAccessor

interface EntityRendererProvider {
    class Context(private val font: Font) {
        fun m_174028_(): Font = font
    }
}

// Implements the accessor itself, as the game's class does once the mixin is applied.
@Suppress("UNCHECKED_CAST")
abstract class EntityRenderer<T : Entity>(context: EntityRendererProvider.Context) : EntityRendererAccessor {
    private val font: Font = context.m_174028_()

    // The stand-in's entities have no position, so light is read at the origin.
    open fun m_114505_(entity: T, partialTick: Float): Int =
        m_6086_(entity, BlockPos(0, 0, 0)) shl 4 or (m_114508_(entity, BlockPos(0, 0, 0)) shl 20)

    /**
     * In the game, sky light comes from the level at blockPos; this stub always gives 15.
     */
    protected open fun m_114508_(entity: T, blockPos: BlockPos): Int = 15

    /**
     * In the game, block light comes from the level at blockPos; this stub always gives 0.
     */
    protected open fun m_6086_(entity: T, blockPos: BlockPos): Int = 0

    open fun m_5523_(entity: T, frustum: Frustum, x: Double, y: Double, z: Double): Boolean = true

    open fun m_7860_(entity: T, partialTick: Float): Vec3 = Vec3(0.0, 0.0, 0.0)

    open fun m_7392_(
        entity: T,
        yaw: Float,
        partialTick: Float,
        poseStack: PoseStack,
        multiBufferSource: MultiBufferSource,
        packedLight: Int,
    ) {}

    /**
     * Always false here; the game's class checks the entity's custom name.
     */
    protected open fun m_6512_(entity: T): Boolean = false

    abstract fun m_5478_(entity: T): ResourceLocation

    open fun m_114481_(): Font? = font

    protected open fun m_7649_(
        entity: T,
        component: Component,
        poseStack: PoseStack,
        multiBufferSource: MultiBufferSource,
        packedLight: Int,
    ) {}

    override fun invokeGetSkyLightLevel(entity: Entity, blockPos: BlockPos): Int = m_114508_(entity as T, blockPos)

    override fun invokeGetBlockLightLevel(entity: Entity, blockPos: BlockPos): Int = m_6086_(entity as T, blockPos)

    override fun invokeShouldShowName(entity: Entity): Boolean = m_6512_(entity as T)

    override fun invokeRenderNameTag(
        entity: Entity,
        component: Component,
        poseStack: PoseStack,
        multiBufferSource: MultiBufferSource,
        packedLight: Int,
    ) = m_7649_(entity as T, component, poseStack, multiBufferSource, packedLight)
}

abstract class LivingEntityRenderer<T : Entity, M>(context: EntityRendererProvider.Context) : EntityRenderer<T>(context)
