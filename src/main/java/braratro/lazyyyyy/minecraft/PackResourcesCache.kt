package braratro.lazyyyyy.minecraft

import com.google.common.base.Joiner
import java.nio.file.Path
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import net.minecraft.server.packs.PackResources
import net.minecraft.server.packs.PackType
import braratro.lazyyyyy.Lazyyyyy

/**
 * Index of a pack's files, folders and namespaces under its roots. The maps stay empty until
 * loadingJob completes.
 */
abstract class PackResourcesCache(val pack: PackResources, val roots: List<Path>) {
    companion object {
        // Cache keys use '/' whatever the file system's separator.
        val JOINER: Joiner = Joiner.on('/')

        /**
         * Maps a top-level folder name to its pack type: "assets" to CLIENT_RESOURCES, "data" to
         * SERVER_DATA.
         */
        val packTypeByDirectory: Map<String, PackType> = PackType.entries.associateBy { it.m_10305_() }
    }

    abstract val loadingJob: Job

    /**
     * The shared supervisor scope, so one failed cache load leaves the other loads running.
     */
    val scope: CoroutineScope = Lazyyyyy.scope

    /**
     * Keys are '/'-joined paths relative to their root, e.g. "assets/mymod/textures/stone.png".
     */
    val files: MutableMap<String, Path> = mutableMapOf()
    /**
     * Each value pairs a file with its path below the namespace folder, e.g. (stone,
     * "textures/block/stone.png").
     */
    val directoryToFiles: MutableMap<String, MutableSet<Pair<Path, String>>> = mutableMapOf()
    val namespaces: MutableMap<PackType, MutableSet<String>> = mutableMapOf()
}
