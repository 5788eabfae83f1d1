/*
 * Builds SimplePackResourcesCache over temporary folders and checks its maps after loadingJob
 * joins. The first test passes two roots and expects files keyed by their '/'-joined path relative
 * to their own root, and each namespace recorded under the PackType whose directory holds it. The
 * second passes one root and checks which folders get directoryToFiles entries and which files are
 * left out.
 */
package braratro.lazyyyyy.minecraft

import java.nio.file.Path
import kotlin.io.path.createDirectories
import kotlin.io.path.createFile
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlinx.coroutines.runBlocking
import net.minecraft.server.packs.PackResources
import net.minecraft.server.packs.PackType
import org.junit.jupiter.api.io.TempDir

class SimplePackResourcesCacheTest {
    private val pack = object : PackResources {
        override fun m_5542_() = "test pack"
    }

    /**
     * Creates missing parent folders first; createFile throws if the file already exists.
     */
    private fun Path.file(path: String): Path = resolve(path).also { it.parent.createDirectories(); it.createFile() }

    // The cache's folder key: the folder's names joined by the file system, root included.
    private fun Path.key(path: String): String = resolve(path).let { it.subpath(0, it.nameCount).toString() }

    @Test
    fun `indexes files and namespaces of every root`(@TempDir first: Path, @TempDir second: Path) = runBlocking {
        val mcmeta = first.file("pack.mcmeta")
        val stone = first.file("assets/mymod/textures/stone.png")
        val recipe = second.file("data/other/recipes/r.json")

        val cache = SimplePackResourcesCache(pack, listOf(first, second))
        cache.loadingJob.join()

        val expectedFiles =
            mapOf("pack.mcmeta" to mcmeta, "assets/mymod/textures/stone.png" to stone, "data/other/recipes/r.json" to recipe)
        assertEquals(expectedFiles, cache.files)
        // assets gives CLIENT_RESOURCES and data gives SERVER_DATA; pack.mcmeta at the root adds
        // no namespace.
        assertEquals(mapOf(PackType.CLIENT_RESOURCES to setOf("mymod"), PackType.SERVER_DATA to setOf("other")), cache.namespaces)
    }

    @Test
    fun `keys each folder below the namespace and skips other top-level folders`(@TempDir root: Path) = runBlocking {
        val stone = root.file("assets/mymod/textures/block/stone.png")
        val texture = root.file("assets/mymod/textures/t.png")
        root.file("assets/mymod/sounds.json")
        root.file("pack.mcmeta")
        // Its top folder, other, is not a PackType directory, so this file lands in no map.
        root.file("other/assets/x/y/z.png")

        val cache = SimplePackResourcesCache(root, pack)
        cache.loadingJob.join()

        // Every folder from textures down lists each file below it, paired with its path from the
        // namespace folder; stone sits in both, while assets/mymod itself has no entry.
        val expectedFolders = mapOf(
            root.key("assets/mymod/textures") to
                setOf(stone to "textures/block/stone.png", texture to "textures/t.png"),
            root.key("assets/mymod/textures/block") to setOf(stone to "textures/block/stone.png"),
        )
        assertEquals(expectedFolders, cache.directoryToFiles)
        assertEquals(
            setOf("pack.mcmeta", "assets/mymod/sounds.json", "assets/mymod/textures/t.png", "assets/mymod/textures/block/stone.png"),
            cache.files.keys,
        )
        assertEquals(mapOf(PackType.CLIENT_RESOURCES to setOf("mymod")), cache.namespaces)
    }
}
