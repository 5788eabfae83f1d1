// Stand-in for Minecraft's Component.
package net.minecraft.network.chat

class Component(val text: String)
