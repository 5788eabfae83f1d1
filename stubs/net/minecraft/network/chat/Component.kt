// Stand-in for Minecraft's Component, which Maven Central does not serve.
package net.minecraft.network.chat

class Component(val text: String)
