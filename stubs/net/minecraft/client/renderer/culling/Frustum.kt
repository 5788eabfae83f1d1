// Stand-in for Minecraft's Frustum, which Maven Central does not serve.
package net.minecraft.client.renderer.culling

class Frustum
