/*
 * Checks the lazy renderers against the test's own game renderers: while a build is held on a
 * latch, each lazy renderer must answer like the base class or the interface defaults, and after
 * the build every answer and draw must come from the built renderer. ChestRenderer and
 * ZombieRenderer return values unlike every default, so each answer shows its source, and they
 * record what they draw. A third test collects LazyEntityRenderer.onAddLayer and expects only a
 * loaded LivingEntityRenderer to be announced.
 */
package braratro.lazyyyyy.minecraft

import com.mojang.blaze3d.vertex.PoseStack
import java.util.concurrent.CountDownLatch
import java.util.concurrent.atomic.AtomicInteger
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import net.minecraft.client.gui.Font
import net.minecraft.client.renderer.MultiBufferSource
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider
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
import net.minecraft.world.level.block.entity.BlockEntity
import net.minecraft.world.phys.Vec3

class LazyRenderersTest {
    class Chest : BlockEntity()

    class Zombie : Entity()

    // The test's own game renderers: every answer differs from the base one, and drawing is recorded.
    class ChestRenderer(val drawn: MutableList<Chest>) : BlockEntityRenderer<Chest> {
        override fun m_6922_(
            blockEntity: Chest, partialTick: Float, poseStack: PoseStack,
            multiBufferSource: MultiBufferSource, packedLight: Int, packedOverlay: Int,
        ) { drawn += blockEntity }

        /**
         * Each answer is the opposite of the stub default (false, 64, true), so the test can tell
         * which renderer replied.
         */
        override fun m_5932_(blockEntity: Chest) = true
        override fun m_142163_() = 16
        override fun m_142756_(blockEntity: Chest, vec3: Vec3) = false
    }

    class ZombieRenderer(context: EntityRendererProvider.Context) : LivingEntityRenderer<Zombie, Unit>(context) {
        val drawn = mutableListOf<String>()

        /**
         * Returns 1, not the 3 shl 4 or 2 shl 20 = 2097200 the base would build from the two
         * levels below, so a 1 shows the call reached this override.
         */
        override fun m_114505_(entity: Zombie, partialTick: Float) = 1
        override fun m_114508_(entity: Zombie, blockPos: BlockPos) = 2
        override fun m_6086_(entity: Zombie, blockPos: BlockPos) = 3
        override fun m_5523_(entity: Zombie, frustum: Frustum, x: Double, y: Double, z: Double) = false
        override fun m_7860_(entity: Zombie, partialTick: Float) = Vec3(1.0, 1.0, 1.0)

        override fun m_7392_(
            entity: Zombie, yaw: Float, partialTick: Float, poseStack: PoseStack,
            multiBufferSource: MultiBufferSource, packedLight: Int,
        ) { drawn += "body" }

        override fun m_6512_(entity: Zombie) = true
        override fun m_5478_(entity: Zombie) = ResourceLocation("test", "zombie")
        /**
         * Null, unlike the base renderer's font taken from the context.
         */
        override fun m_114481_(): Font? = null

        /**
         * Records the name text, so "name" in drawn proves the name-tag invoker reached this
         * renderer.
         */
        override fun m_7649_(
            entity: Zombie, component: Component, poseStack: PoseStack,
            multiBufferSource: MultiBufferSource, packedLight: Int,
        ) { drawn += component.text }
    }

    /**
     * Overrides only the abstract texture method, so it answers as the base class; it serves as
     * the expected fallback and as the non-living renderer for onAddLayer.
     */
    class PlainRenderer(context: EntityRendererProvider.Context) : EntityRenderer<Zombie>(context) {
        override fun m_5478_(entity: Zombie) = ResourceLocation("test", "plain")
    }

    private val buffers = object : MultiBufferSource {}
    private val context = EntityRendererProvider.Context(Font())
    private val type = EntityType<Zombie>("test:zombie")
    private val zombie = Zombie()

    // Draws, then gives every other answer; the protected ones through the accessor, as the game reaches them.
    private fun answers(renderer: EntityRenderer<Zombie>): List<Any?> {
        // Both draws return nothing, so they show only in a renderer's drawn list.
        renderer.m_7392_(zombie, 0f, 0f, PoseStack(), buffers, 0)
        renderer.invokeRenderNameTag(zombie, Component("name"), PoseStack(), buffers, 0)
        val blockPos = BlockPos(1, 2, 3)
        return listOf(
            renderer.m_114505_(zombie, 0f), renderer.invokeGetSkyLightLevel(zombie, blockPos),
            renderer.invokeGetBlockLightLevel(zombie, blockPos), renderer.m_5523_(zombie, Frustum(), 0.0, 0.0, 0.0),
            renderer.m_7860_(zombie, 0f), renderer.invokeShouldShowName(zombie), renderer.m_114481_(),
        )
    }

    @Test
    fun `block entity renderer answers with the defaults until its one build ends`() = runBlocking {
        // The latch holds the factory on its loading thread; AtomicInteger because the count is
        // written there and read here.
        val (gate, builds, drawn) = Triple(CountDownLatch(1), AtomicInteger(), mutableListOf<Chest>())
        val lazy = LazyBlockEntityRenderer(BlockEntityRendererProvider.Context()) {
            builds.incrementAndGet()
            gate.await()
            ChestRenderer(drawn)
        }
        val (chest, vec3) = Chest() to Vec3(1.0, 2.0, 3.0)
        fun answers(): List<Any> {
            lazy.m_6922_(chest, 0f, PoseStack(), buffers, 0, 0)
            return listOf(lazy.m_5932_(chest), lazy.m_142163_(), lazy.m_142756_(chest, vec3))
        }
        // Gives a build started at construction time to begin; builds still 0 shows the build
        // waits for first use.
        delay(50)
        assertEquals(0, builds.get(), "built before first use")
        // Two uses while the build waits; with builds at 1 at the end, this shows repeated use
        // starts only one build.
        repeat(2) { assertEquals(listOf(false, 64, true), answers()) }
        assertEquals(emptyList(), drawn)

        gate.countDown()
        // 16 comes only from ChestRenderer, so polling it detects the switch; the timeout fails
        // the test instead of hanging.
        withTimeout(5000) { while (lazy.m_142163_() != 16) delay(10) }
        assertEquals(listOf(true, 16, false), answers())
        assertEquals(listOf(chest), drawn)
        assertEquals(1, builds.get())
    }

    @Test
    fun `entity renderer answers as the base renderer until loaded, then as the wrapped one`() = runBlocking {
        val gate = CountDownLatch(1)
        val wrapped = ZombieRenderer(context)
        val lazy = LazyEntityRenderer(type, context) { gate.await(); wrapped }

        // Font is compared by identity, so both must hand back the context's one; the light, for
        // example, is 0 shl 4 or 15 shl 20 = 15728640 on each side.
        assertEquals(answers(PlainRenderer(context)), answers(lazy))
        // The texture is not compared above: before loading, the lazy renderer answers with the
        // missing texture, not PlainRenderer's test:plain.
        assertEquals(MissingTextureAtlasSprite.m_118071_(), lazy.m_5478_(zombie))
        assertEquals(emptyList(), wrapped.drawn)

        gate.countDown()
        lazy.loading.join()
        // Every answer is now ZombieRenderer's, in the order answers() asks.
        assertEquals(listOf(1, 2, 3, false, Vec3(1.0, 1.0, 1.0), true, null), answers(lazy))
        assertEquals(ResourceLocation("test", "zombie"), lazy.m_5478_(zombie))
        // Drawn in the order answers() draws: body, then name tag.
        assertEquals(listOf("body", "name"), wrapped.drawn)
    }

    @Test
    fun `onAddLayer announces a loaded living renderer only`() = runBlocking {
        val announced = mutableListOf<Any>()
        // UNDISPATCHED starts collecting before any factory below runs.
        val collector = launch(start = CoroutineStart.UNDISPATCHED) {
            LazyEntityRenderer.onAddLayer.collect { announced += it }
        }
        val wrapped = ZombieRenderer(context)
        // The plain and the failed load end before the living one starts, so an announcement of theirs would come first.
        for (factory in listOf<() -> EntityRenderer<Zombie>>({ PlainRenderer(context) }, { error("no model") }, { wrapped })) {
            val lazy = LazyEntityRenderer(type, context, factory)
            lazy.m_114481_()
            // Job.join returns without throwing even when the load failed with error, so the loop
            // goes on to the living factory.
            lazy.loading.join()
        }
        withTimeout(5000) { while (announced.isEmpty()) delay(10) }
        // runBlocking waits for its children, so the collector is cancelled before the test ends.
        collector.cancel()
        // Exactly one announcement: the living renderer's type, context and built instance.
        assertEquals(listOf<Any>(Triple(type, context, wrapped)), announced)
    }
}
