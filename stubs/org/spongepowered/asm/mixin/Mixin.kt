// Stand-in for Mixin's annotations, which Maven Central does not serve; outside the game nothing weaves them.
package org.spongepowered.asm.mixin

import kotlin.reflect.KClass

annotation class Mixin(vararg val value: KClass<*>)
