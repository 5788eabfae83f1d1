// Example: plays the game's part. It renders frames until both lazy renderers have loaded, then caches
// the pack folders it is given.
package example

import com.mojang.blaze3d.vertex.PoseStack
import java.nio.file.Path
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import net.minecraft.client.gui.Font
import net.minecraft.client.renderer.MultiBufferSource
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider
import net.minecraft.client.renderer.entity.EntityRendererProvider
import net.minecraft.client.renderer.entity.LivingEntityRenderer
import net.minecraft.core.BlockPos
import net.minecraft.resources.ResourceLocation
import net.minecraft.server.packs.PackResources
import net.minecraft.world.entity.Entity
import net.minecraft.world.entity.EntityType
import net.minecraft.world.level.block.entity.BlockEntity
import braratro.lazyyyyy.minecraft.LazyBlockEntityRenderer
import braratro.lazyyyyy.minecraft.LazyEntityRenderer
import braratro.lazyyyyy.minecraft.SimplePackResourcesCache

class Zombie : Entity()

class Chest : BlockEntity()

// What each frame drew, set by the game's own renderers below.
var entityDrawnBy = ""
var blockEntityDrawnBy = ""

// The game's own renderers, each taking a moment to build.
class ZombieRenderer(context: EntityRendererProvider.Context) : LivingEntityRenderer<Zombie, Unit>(context) {
    /**
     * Blocks whichever thread runs the factory for 150 ms; the loop below keeps drawing meanwhile,
     * so the first frames show the fallback.
     */
    init { Thread.sleep(150) }

    override fun m_5478_(entity: Zombie) = ResourceLocation("minecraft", "textures/entity/zombie/zombie.png")

    /**
     * Block light 9 with the stub's sky light 15 gives, once loaded, 9 shl 4 or 15 shl 20 = 144 +
     * 15728640 = 15728784; the fallback's block light 0 gives 15728640.
     */
    override fun m_6086_(entity: Zombie, blockPos: BlockPos) = 9

    override fun m_7392_(
        entity: Zombie, yaw: Float, partialTick: Float, poseStack: PoseStack,
        multiBufferSource: MultiBufferSource, packedLight: Int,
    ) { entityDrawnBy = "the wrapped ZombieRenderer" }
}

class ChestRenderer : BlockEntityRenderer<Chest> {
    init { Thread.sleep(250) }

    override fun m_6922_(
        blockEntity: Chest, partialTick: Float, poseStack: PoseStack,
        multiBufferSource: MultiBufferSource, packedLight: Int, packedOverlay: Int,
    ) { blockEntityDrawnBy = "the wrapped ChestRenderer" }

    /**
     * Fallback frames print the interface default 64, so a 32 shows this renderer has taken over.
     */
    override fun m_142163_() = 32
}

fun main(args: Array<String>) = runBlocking {
    val context = EntityRendererProvider.Context(Font())
    val zombieType = EntityType<Zombie>("minecraft:zombie")
    val entityRenderer = LazyEntityRenderer(zombieType, context) { ZombieRenderer(context) }
    // The factory is not called until the renderer is first used, as LazyRenderersTest checks.
    val blockEntityRenderer = LazyBlockEntityRenderer(BlockEntityRendererProvider.Context()) { ChestRenderer() }
    // UNDISPATCHED runs the block at once up to its first suspension, so it is already waiting on
    // onAddLayer before the loop uses either renderer.
    val announcement = launch(start = CoroutineStart.UNDISPATCHED) {
        // first() takes the first announced (type, context, renderer) triple and stops collecting.
        val (type, _, renderer) = LazyEntityRenderer.onAddLayer.first()
        println("onAddLayer: $type has loaded ${renderer::class.simpleName}, layers can be added")
    }
    val (zombie, chest, poseStack) = Triple(Zombie(), Chest(), PoseStack())
    val buffers = object : MultiBufferSource {}
    var frame = 0
    while (!entityDrawnBy.startsWith("the wrapped") || !blockEntityDrawnBy.startsWith("the wrapped")) {
        // Until loaded, the entity falls back to the base EntityRenderer; the block entity draws nothing.
        entityDrawnBy = "the fallback"
        blockEntityDrawnBy = "nothing"
        // Read through the lazy renderer, so it switches from the base answer to the wrapped one
        // together with the draw.
        val light = entityRenderer.m_114505_(zombie, 0f)
        entityRenderer.m_7392_(zombie, 0f, 0f, poseStack, buffers, light)
        blockEntityRenderer.m_6922_(chest, 0f, poseStack, buffers, 0, 0)
        println(
            "frame ${++frame}: entity drawn by $entityDrawnBy (texture ${entityRenderer.m_5478_(zombie)}, " +
                "light $light); block entity drawn by $blockEntityDrawnBy " +
                "(view distance ${blockEntityRenderer.m_142163_()})"
        )
        // Suspends, so the announcement coroutine, which shares the runBlocking thread, can run
        // between frames.
        delay(50)
    }
    // ZombieRenderer is a LivingEntityRenderer, so its load is announced and this join ends.
    announcement.join()

    // return@runBlocking with println's Unit ends main here without caching anything.
    if (args.isEmpty()) return@runBlocking println("Give one or more pack folders to cache them.")
    val pack = object : PackResources {
        override fun m_5542_() = args.joinToString()
    }
    // Every argument becomes one root of the same pack.
    val cache = SimplePackResourcesCache(pack, args.map { Path.of(it) })
    // The maps are read only after this join.
    cache.loadingJob.join()
    println("files:")
    // toSortedMap gives a fixed print order, whatever order the cache filled its maps in.
    cache.files.toSortedMap().forEach { (path, file) -> println("  $path -> $file") }
    println("directoryToFiles:")
    cache.directoryToFiles.toSortedMap().forEach { (directory, files) ->
        println("  $directory -> ${files.map { it.second }.sorted()}")
    }
    println("namespaces: ${cache.namespaces}")
}
