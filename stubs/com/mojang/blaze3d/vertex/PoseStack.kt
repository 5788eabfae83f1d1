// Stand-in for Minecraft's PoseStack, which Maven Central does not serve.
package com.mojang.blaze3d.vertex

class PoseStack
