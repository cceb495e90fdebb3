// Stand-in for Minecraft: the one registry key the mod names.
package net.minecraft.core.registries;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public final class Registries {
    public static final ResourceKey<?> DIMENSION = new ResourceKey<>(Identifier.parse("root"), Identifier.parse("dimension"));

    private Registries() {}
}
