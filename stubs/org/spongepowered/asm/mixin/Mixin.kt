// Stand-in for Mixin's annotations: outside the game nothing weaves them.
package org.spongepowered.asm.mixin

import kotlin.reflect.KClass

annotation class Mixin(vararg val value: KClass<*>)
