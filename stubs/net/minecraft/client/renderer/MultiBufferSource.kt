// Stand-in for Minecraft's MultiBufferSource, which Maven Central does not serve.
package net.minecraft.client.renderer

interface MultiBufferSource
