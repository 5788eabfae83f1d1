package braratro.lazyyyyy

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 * One scope and one logger, shared process-wide by every component.
 */
public object Lazyyyyy {
    /**
     * Every lazy renderer and pack cache loads here, off the render thread. The supervisor keeps one
     * failed load from cancelling the others.
     */
    public val scope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    public val logger: Logger = LoggerFactory.getLogger("lazyyyyy")
}
