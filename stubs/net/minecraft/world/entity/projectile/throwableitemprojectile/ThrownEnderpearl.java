// Stand-in for Minecraft: a thrown ender pearl, with the owner handling of the game's Projectile.
package net.minecraft.world.entity.projectile.throwableitemprojectile;

import java.util.Set;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.HitResult;

public class ThrownEnderpearl extends Entity {
    private Entity owner;
    private UUID ownerId;

    // A removed owner is looked up again by UUID, in this pearl's own level only.
    public Entity getOwner() {
        if (owner == null || owner.isRemoved()) {
            owner = ownerId != null && level() instanceof ServerLevel level ? level.getEntity(ownerId) : null;
        }
        return owner;
    }

    public void setOwner(Entity owner) {
        this.owner = owner;
        ownerId = owner == null ? null : owner.getUUID();
    }

    // The pearl teleports its player owner to where it hit, then is gone.
    public void onHit(HitResult hitResult) {
        if (getOwner() instanceof ServerPlayer player) {
            player.teleportTo((ServerLevel) level(), getX(), getY(), getZ(), Set.of(), player.getYRot(), player.getXRot(), false);
        }
        remove(RemovalReason.DISCARDED);
    }
}
