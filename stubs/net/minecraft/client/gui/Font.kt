// Stand-in for Minecraft's Font, which Maven Central does not serve.
package net.minecraft.client.gui

class Font
