/*
 * Builds an index of a resource pack's files by walking each root directory inside a coroutine
 * that starts when the object is constructed. The walk skips any top-level folder that
 * packTypeByDirectory does not map to a PackType. For each namespace folder and each file it
 * launches a child job that records into local concurrent maps. Only after every child job has
 * been joined are those maps copied into the inherited files, directoryToFiles and namespaces
 * maps, and the elapsed time is logged.
 */
package braratro.lazyyyyy.minecraft

import java.nio.file.FileVisitResult
import java.nio.file.Path
import java.util.concurrent.ConcurrentHashMap
import kotlin.io.path.fileVisitor
import kotlin.io.path.name
import kotlin.io.path.visitFileTree
import kotlin.time.DurationUnit
import kotlin.time.TimeSource
import kotlin.time.toDuration
import kotlinx.coroutines.Job
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.launch
import net.minecraft.server.packs.PackResources
import net.minecraft.server.packs.PackType
import braratro.lazyyyyy.Lazyyyyy

class SimplePackResourcesCache(pack: PackResources, roots: List<Path>) : PackResourcesCache(pack, roots) {
    /**
     * Wraps a single root in a one-element list.
     */
    constructor(root: Path, pack: PackResources) : this(pack, listOf(root))

    /**
     * Launched during construction, so the inherited maps stay unfilled until this job completes.
     */
    override val loadingJob: Job = loadCache()

    fun loadCache() =
        scope.launch {
            val mark = TimeSource.Monotonic.markNow()
            val jobs = mutableListOf<Job>()
            val loadedFiles = ConcurrentHashMap<String, Path>()
            // Keys are directory path strings, and each value pairs a file with its path relative
            // to its namespace folder.
            val loadedDirectoryToFiles = ConcurrentHashMap<String, MutableSet<Pair<Path, String>>>()
            val loadedNamespaces = ConcurrentHashMap<PackType, MutableSet<String>>()

            roots.forEach { root ->
                root.visitFileTree(
                    fileVisitor {
                        // The root itself relativizes to an empty path whose single name is empty,
                        // and the empty-name check lets it through so the walk can descend.
                        onPreVisitDirectory { directory, _ ->
                            val relativePath = root.relativize(directory)
                            val typeDirectory =
                                relativePath.firstOrNull()
                                    ?: return@onPreVisitDirectory FileVisitResult.CONTINUE
                            if (typeDirectory.name.isEmpty()) return@onPreVisitDirectory FileVisitResult.CONTINUE
                            // A first folder with no matching PackType has its whole subtree
                            // skipped.
                            val type = packTypeByDirectory[typeDirectory.name]
                                ?: return@onPreVisitDirectory FileVisitResult.SKIP_SUBTREE
                            jobs.add(launch {
                                // Only depth-two folders, such as assets/ns, count as namespaces,
                                // so the PackType folder itself adds nothing.
                                if (relativePath.nameCount != 2) return@launch // namespace dir
                                loadedNamespaces.getOrPut(type) { ConcurrentHashMap.newKeySet() }.add(relativePath.name)
                            })
                            FileVisitResult.CONTINUE
                        }
                        onVisitFile { file, _ ->
                            jobs.add(launch {
                                val relativePath = root.relativize(file)
                                // Every file, at any depth, is keyed by its root-relative path
                                // joined with JOINER.
                                val pathString = JOINER.join(relativePath)
                                loadedFiles[pathString] = file
                                if (relativePath.nameCount < 4) return@launch // first dir after root is type, second is namespace
                                val path = root.resolve(relativePath.subpath(0, 2))
                                // namespaceRoot is made to match the file's absoluteness, because
                                // relativize fails when one path is absolute and the other is
                                // relative.
                                val namespaceRoot = if (file.isAbsolute) path.toAbsolutePath() else path
                                (2 until relativePath.nameCount - 1).forEach {
                                    // One past the relative index, offset by root.nameCount, ends the
                                    // prefix of the full file path, root included, at that folder.
                                    val directory = file.subpath(0, it + 1 + root.nameCount)
                                    // For assets/ns/textures/block/a.png, indices 2 and 3 register
                                    // the file under the textures and textures/block folders, each
                                    // time paired with textures/block/a.png.
                                    loadedDirectoryToFiles
                                        .getOrPut(directory.toString()) { ConcurrentHashMap.newKeySet() }
                                        .add(file to JOINER.join(namespaceRoot.relativize(file)))
                                }
                            })
                            FileVisitResult.CONTINUE
                        }
                    }
                )
            }
            // Waits for every child job, so the copies below see complete maps.
            jobs.joinAll()
            files.putAll(loadedFiles)
            directoryToFiles.putAll(loadedDirectoryToFiles)
            namespaces.putAll(loadedNamespaces)

            val time = mark.elapsedNow()
            // Runs taking 500 ms or more are logged as warnings, and faster ones at debug level.
            if (time >= 500.toDuration(DurationUnit.MILLISECONDS)) Lazyyyyy.logger.warn("Cache pack ${pack.m_5542_()} in $time")
            else Lazyyyyy.logger.debug("Cache pack ${pack.m_5542_()} in $time")
        }
}
