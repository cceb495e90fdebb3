package com.mivavik.logoutpearlpersist;

import java.lang.reflect.Method;
import java.util.Set;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.projectile.throwableitemprojectile.ThrownEnderpearl;
import net.minecraft.world.level.Level;

/**
 * Every helper here swallows reflection failures, so a missing or mismatched method leaves the
 * player and pearl unchanged.
 */
public final class PearlReflection {
    private PearlReflection() {}

    /**
     * Re-register an orphan pearl with the player.
     * Uses reflection so we don't hard-fail if a method name changes.
     */
    public static void registerPearl(ServerPlayer player, ThrownEnderpearl pearl) {
        // Tried in order; getMethod sees only public methods, and the first name found is invoked.
        String[] candidates = new String[] {
                "registerEnderPearl",
                "addEnderPearl"
        };

        for (String name : candidates) {
            try {
                Method m = ServerPlayer.class.getMethod(name, ThrownEnderpearl.class);
                // An exception thrown inside the called method arrives as
                // InvocationTargetException, so the next name is tried.
                m.invoke(player, pearl);
                return;
            } catch (ReflectiveOperationException ignored) {
            }
        }
        // If neither exists, we fail silently
    }

    /**
     * Apply a queued teleport using ServerPlayer#teleportTo reflectively.
     * Multiple variants; we try a few common signatures.
     */
    public static void safeTeleport(ServerPlayer player, MinecraftServer server, PearlStore.PendingTeleport t) {
        try {
            // Malformed dimension text throws here and is absorbed by the catch below, so no
            // teleport happens.
            var dimId = Identifier.parse(t.dimension());
            ResourceKey<Level> key = ResourceKey.create(Registries.DIMENSION, dimId);
            ServerLevel level = server.getLevel(key);
            // An unknown or unloaded dimension drops the teleport; the queued entry was already
            // removed by consumeTeleport.
            if (level == null) return;

            // Variant A: teleportTo(ServerLevel, double, double, double, Set, float yaw, float pitch, boolean)
            // Variant B: teleportTo(ServerLevel, double, double, double, Set, float yaw, float pitch)
            // We try reflection by scanning for a matching method name and parameter count.

            for (Method m : ServerPlayer.class.getMethods()) {
                if (!m.getName().equals("teleportTo")) continue;

                Class<?>[] p = m.getParameterTypes();
                // Only the first five parameter types are checked; if the remaining slots differ,
                // invoke throws and the catch ends the attempt.
                if (p.length == 8
                        && ServerLevel.class.isAssignableFrom(p[0])
                        && p[1] == double.class && p[2] == double.class && p[3] == double.class
                        && Set.class.isAssignableFrom(p[4])
                ) {
                    m.invoke(player,
                            level, t.x(), t.y(), t.z(),
                            Set.of(),
                            t.yaw(), t.pitch(),
                            false
                    );
                    return;
                }

                if (p.length == 7
                        && ServerLevel.class.isAssignableFrom(p[0])
                        && p[1] == double.class && p[2] == double.class && p[3] == double.class
                        && Set.class.isAssignableFrom(p[4])
                ) {
                    m.invoke(player,
                            level, t.x(), t.y(), t.z(),
                            Set.of(),
                            t.yaw(), t.pitch()
                    );
                    return;
                }
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Attempt to set the pearl's owner if a setOwner(Entity) method is available.
     */
    public static void setOwnerIfPossible(ThrownEnderpearl pearl, Entity owner) {
        try {
            // Looked up on the runtime class, so a public setOwner(Entity) inherited from a
            // superclass is also found.
            Method m = pearl.getClass().getMethod("setOwner", Entity.class);
            m.invoke(pearl, owner);
        } catch (ReflectiveOperationException ignored) {
        }
    }
}
