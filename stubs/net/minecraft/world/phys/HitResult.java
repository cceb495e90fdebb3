// Stand-in for Minecraft: what a projectile hit; the mod only passes it on.
package net.minecraft.world.phys;

public class HitResult {}
