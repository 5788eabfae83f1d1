// Stand-in for Mixin's @Invoker, which Maven Central does not serve.
package org.spongepowered.asm.mixin.gen

annotation class Invoker(val value: String)
