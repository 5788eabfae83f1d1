/*
 * Declares invokers that Mixin, once applied to EntityRenderer, backs with calls to the protected
 * methods named in each @Invoker string, so other code can cast a renderer to this interface and
 * call them.
 */
package braratro.lazyyyyy.mixin.lazy_entity_renderers

import com.mojang.blaze3d.vertex.PoseStack
import net.minecraft.client.renderer.MultiBufferSource
import net.minecraft.client.renderer.entity.EntityRenderer
import net.minecraft.core.BlockPos
import net.minecraft.network.chat.Component
import net.minecraft.world.entity.Entity
import org.spongepowered.asm.mixin.Mixin
import org.spongepowered.asm.mixin.gen.Invoker

/**
 * Opens EntityRenderer's protected light and name-tag methods, so LazyEntityRenderer can call them
 * on the renderer it wraps.
 */
@Mixin(EntityRenderer::class)
public interface EntityRendererAccessor {
    /**
     * Parameters take plain Entity, so callers must pass the entity type the renderer itself
     * draws.
     */
    @Invoker("m_114508_")
    public fun invokeGetSkyLightLevel(entity: Entity, blockPos: BlockPos): Int

    @Invoker("m_6086_")
    public fun invokeGetBlockLightLevel(entity: Entity, blockPos: BlockPos): Int

    @Invoker("m_6512_")
    public fun invokeShouldShowName(entity: Entity): Boolean

    @Invoker("m_7649_")
    public fun invokeRenderNameTag(
        entity: Entity,
        component: Component,
        poseStack: PoseStack,
        multiBufferSource: MultiBufferSource,
        packedLight: Int,
    )
}
