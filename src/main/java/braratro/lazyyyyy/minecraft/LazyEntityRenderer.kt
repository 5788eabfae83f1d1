/*
 * Stands in for an entity renderer whose real instance is built later by a factory on
 * Lazyyyyy.scope. Construction only sets up a lazily started deferred, and the first overridden
 * call starts it. Every call is delegated to the built renderer once the deferred is complete;
 * until then it returns a fallback, mostly the superclass result. When the built renderer is a
 * LivingEntityRenderer, its entity type, context and renderer are published through the shared
 * onAddLayer flow so that subscribers can act on it.
 */
package braratro.lazyyyyy.minecraft

import com.mojang.blaze3d.vertex.PoseStack
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.runBlocking
import net.minecraft.client.gui.Font
import net.minecraft.client.renderer.MultiBufferSource
import net.minecraft.client.renderer.culling.Frustum
import net.minecraft.client.renderer.entity.EntityRenderer
import net.minecraft.client.renderer.entity.EntityRendererProvider
import net.minecraft.client.renderer.entity.LivingEntityRenderer
import net.minecraft.client.renderer.texture.MissingTextureAtlasSprite
import net.minecraft.core.BlockPos
import net.minecraft.network.chat.Component
import net.minecraft.resources.ResourceLocation
import net.minecraft.world.entity.Entity
import net.minecraft.world.entity.EntityType
import net.minecraft.world.phys.Vec3
import braratro.lazyyyyy.Lazyyyyy
import braratro.lazyyyyy.mixin.lazy_entity_renderers.EntityRendererAccessor

public class LazyEntityRenderer<T : Entity>(
    public val type: EntityType<T>,
    public val context: EntityRendererProvider.Context,
    public val wrapped: () -> EntityRenderer<T>,
) : EntityRenderer<T>(context) {
    public companion object {
        /**
         * Created with no replay and no buffer, so emit suspends until every current collector has
         * taken the value, and a value emitted while nobody is collecting is dropped rather than
         * kept for later subscribers.
         */
        public val onAddLayer:
                MutableSharedFlow<
                    Triple<
                        EntityType<*>,
                        EntityRendererProvider.Context,
                        LivingEntityRenderer<*, *>>> = MutableSharedFlow()
    }

    /**
     * Stays unstarted until the first delegated call. If the factory throws, the deferred
     * completes exceptionally, isCompleted becomes true, and getCompleted rethrows that failure on
     * every later delegated call.
     */
    public val loading: Deferred<EntityRenderer<T>> =
        Lazyyyyy.scope.async(start = CoroutineStart.LAZY) { wrapped() }

    init {
        // Once a living entity renderer has loaded, announce it so layers can be added.
        loading.invokeOnCompletion {
            // A null cause means the factory returned normally; a failed or cancelled load is
            // skipped, and renderers of any other kind are never announced.
            if (it == null && loading.getCompleted() is LivingEntityRenderer<*, *>) {
                // runBlocking blocks whichever thread runs this handler until every collector of
                // onAddLayer has received the triple.
                runBlocking {
                    onAddLayer.emit(
                        Triple(
                            type,
                            context,
                            loading.getCompleted() as LivingEntityRenderer<*, *>
                        )
                    )
                }
            }
        }
    }

    // Uses the wrapped renderer once it is loaded; until then starts loading and falls back.
    private inline fun <R> handle(loaded: (EntityRenderer<T>) -> R, fallback: () -> R) =
        if (loading.isCompleted) {
            loaded(loading.getCompleted())
        } else {
            if (!loading.isActive) loading.start()

            fallback()
        }

    override fun m_114505_(entity: T, partialTick: Float): Int =
        handle({ it.m_114505_(entity, partialTick) }) { super.m_114505_(entity, partialTick) }

    override fun m_114508_(entity: T, blockPos: BlockPos): Int =
        handle({ (it as EntityRendererAccessor).invokeGetSkyLightLevel(entity, blockPos) }) {
            super.m_114508_(entity, blockPos)
        }

    override fun m_6086_(entity: T, blockPos: BlockPos): Int =
        handle({ (it as EntityRendererAccessor).invokeGetBlockLightLevel(entity, blockPos) }) {
            super.m_6086_(entity, blockPos)
        }

    override fun m_5523_(entity: T, frustum: Frustum, x: Double, y: Double, z: Double): Boolean =
        handle({ it.m_5523_(entity, frustum, x, y, z) }) {
            super.m_5523_(entity, frustum, x, y, z)
        }

    override fun m_7860_(entity: T, partialTick: Float): Vec3 =
        handle({ it.m_7860_(entity, partialTick) }) { super.m_7860_(entity, partialTick) }

    override fun m_7392_(
        entity: T,
        yaw: Float,
        partialTick: Float,
        poseStack: PoseStack,
        multiBufferSource: MultiBufferSource,
        packedLight: Int,
    ) {
        // Unlike the block entity wrapper, the fallback here calls the superclass method instead
        // of doing nothing.
        handle(
            {
                it.m_7392_(
                    entity,
                    yaw,
                    partialTick,
                    poseStack,
                    multiBufferSource,
                    packedLight
                )
            }
        ) { super.m_7392_(entity, yaw, partialTick, poseStack, multiBufferSource, packedLight) }
    }

    override fun m_6512_(entity: T): Boolean =
        handle({ (it as EntityRendererAccessor).invokeShouldShowName(entity) }) {
            super.m_6512_(entity)
        }

    override fun m_5478_(entity: T): ResourceLocation =
        handle({ it.m_5478_(entity) }) { MissingTextureAtlasSprite.m_118071_() }

    override fun m_114481_(): Font? =
        handle({ it.m_114481_() }) { super.m_114481_() }

    override fun m_7649_(
        entity: T,
        component: Component,
        poseStack: PoseStack,
        multiBufferSource: MultiBufferSource,
        packedLight: Int,
    ) {
        handle(
            {
                (it as EntityRendererAccessor).invokeRenderNameTag(
                    entity,
                    component,
                    poseStack,
                    multiBufferSource,
                    packedLight
                )
            }
        ) { super.m_7649_(entity, component, poseStack, multiBufferSource, packedLight) }
    }
}
