/*
 * Wraps a block entity renderer factory so that the real renderer is built on Lazyyyyy.scope only
 * when it is first needed. Each overridden method asks handle whether the lazily started deferred
 * has finished. If it has, the call is forwarded to the built renderer; if not, loading starts and
 * a fallback result is returned, so early calls never see the real renderer.
 */
package braratro.lazyyyyy.minecraft

import com.mojang.blaze3d.vertex.PoseStack
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import net.minecraft.client.renderer.MultiBufferSource
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider
import net.minecraft.world.level.block.entity.BlockEntity
import net.minecraft.world.phys.Vec3
import braratro.lazyyyyy.Lazyyyyy

public class LazyBlockEntityRenderer<T : BlockEntity>(
    public val context: BlockEntityRendererProvider.Context,
    public val wrapped: () -> BlockEntityRenderer<T>,
) : BlockEntityRenderer<T> {
    /**
     * Created in the new state, so wrapped() runs only after handle calls start; isActive is false
     * both before start and after completion, which is why handle checks isCompleted first.
     */
    private val loading: Deferred<BlockEntityRenderer<T>> =
        Lazyyyyy.scope.async(start = CoroutineStart.LAZY) { wrapped() }

    // Uses the wrapped renderer once it is loaded; until then starts loading and falls back.
    private inline fun <R> handle(loaded: (BlockEntityRenderer<T>) -> R, fallback: () -> R): R =
        if (loading.isCompleted) {
            loaded(loading.getCompleted())
        } else {
            if (!loading.isActive) loading.start()
            fallback()
        }

    override fun m_6922_(
        blockEntity: T,
        partialTick: Float,
        poseStack: PoseStack,
        multiBufferSource: MultiBufferSource,
        packedLight: Int,
        packedOverlay: Int,
    ) {
        // The fallback is an empty lambda, so this call does nothing until the renderer has
        // loaded.
        handle(
            {
                it.m_6922_(
                    blockEntity,
                    partialTick,
                    poseStack,
                    multiBufferSource,
                    packedLight,
                    packedOverlay
                )
            },
            {}
        )
    }

    override fun m_5932_(blockEntity: T): Boolean =
        handle({ it.m_5932_(blockEntity) }) { super.m_5932_(blockEntity) }

    override fun m_142163_(): Int = handle({ it.m_142163_() }) { super.m_142163_() }

    override fun m_142756_(blockEntity: T, vec3: Vec3): Boolean =
        handle({ it.m_142756_(blockEntity, vec3) }) { super.m_142756_(blockEntity, vec3) }
}
