// Stand-in for Minecraft: an offline-mode player with the pearls registered with them.
package net.minecraft.server.level;

import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.projectile.throwableitemprojectile.ThrownEnderpearl;

public class ServerPlayer extends Entity {
    private final Set<ThrownEnderpearl> enderPearls = new HashSet<>();

    public ServerPlayer(String name) {
        uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public ServerLevel level() {
        return (ServerLevel) super.level();
    }

    // The game's own logout work (passengers, sleep) is not needed here.
    public void disconnect() {}

    public Set<ThrownEnderpearl> getEnderPearls() {
        return enderPearls;
    }

    public void registerEnderPearl(ThrownEnderpearl pearl) {
        enderPearls.add(pearl);
    }

    public void teleportTo(ServerLevel level, double x, double y, double z, Set<?> relatives, float yRot, float xRot, boolean resetCamera) {
        if (level != level()) {
            level().removeEntity(this);
            level.addFreshEntity(this);
        }
        moveTo(x, y, z, yRot, xRot);
    }

    // A pearl this player threw, in flight at that spot.
    public ThrownEnderpearl throwPearl(ServerLevel level, double x, double y, double z, float yRot, float xRot) {
        ThrownEnderpearl pearl = new ThrownEnderpearl();
        pearl.setOwner(this);
        pearl.moveTo(x, y, z, yRot, xRot);
        registerEnderPearl(pearl);
        level.addFreshEntity(pearl);
        return pearl;
    }
}
