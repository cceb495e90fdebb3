// Stand-in for Minecraft: the online players, with the game's login and logout steps.
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.projectile.throwableitemprojectile.ThrownEnderpearl;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

public class PlayerList {
    private final MinecraftServer server;
    private final Map<UUID, ServerPlayer> players = new LinkedHashMap<>();

    public PlayerList(MinecraftServer server) {
        this.server = server;
    }

    public ServerPlayer getPlayer(UUID id) {
        return players.get(id);
    }

    // The stand-in keeps no player data: every player joins the overworld at 0 64 0.
    public void placeNewPlayer(ServerPlayer player) {
        player.moveTo(0, 64, 0, 0, 0);
        server.overworld().addFreshEntity(player);
        players.put(player.getUUID(), player);
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
    }

    // What the network handler does when a player's connection closes.
    public void disconnect(ServerPlayer player) {
        player.disconnect();
        remove(player);
    }

    // The player leaves the world, taking along every pearl still registered with them.
    public void remove(ServerPlayer player) {
        for (ThrownEnderpearl pearl : player.getEnderPearls()) {
            pearl.remove(Entity.RemovalReason.UNLOADED_WITH_PLAYER);
        }
        player.remove(Entity.RemovalReason.UNLOADED_WITH_PLAYER);
        players.remove(player.getUUID());
    }

    public void removeAll() {
        new ArrayList<>(players.values()).forEach(this::disconnect);
    }
}
