// Stand-in for Mixin's @Invoker.
package org.spongepowered.asm.mixin.gen

annotation class Invoker(val value: String)
