// Stand-in for Minecraft's dedicated server: a world folder, the three standard dimensions plus the extra ids it is
// given (as a datapack adds them), a player list, and the start and stop events that NeoForge posts.
package net.minecraft.server;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.LevelResource;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;

public class MinecraftServer {
    private final Path worldPath;
    private final List<String> extraDimensions;
    private final Map<ResourceKey<Level>, ServerLevel> levels = new HashMap<>();
    private final PlayerList playerList = new PlayerList(this);

    public MinecraftServer(Path worldPath, List<String> extraDimensions) {
        this.worldPath = worldPath;
        this.extraDimensions = extraDimensions;
        for (ResourceKey<Level> key : List.of(Level.OVERWORLD, Level.NETHER, Level.END)) {
            levels.put(key, new ServerLevel(this, key));
        }
        for (String id : extraDimensions) {
            ResourceKey<Level> key = ResourceKey.create(Registries.DIMENSION, Identifier.parse(id));
            levels.put(key, new ServerLevel(this, key));
        }
    }

    public Path getWorldPath(LevelResource resource) {
        return worldPath.resolve(resource.id()).normalize();
    }

    public ServerLevel getLevel(ResourceKey<Level> key) {
        return levels.get(key);
    }

    public ServerLevel overworld() {
        return levels.get(Level.OVERWORLD);
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    public void start() throws IOException {
        Files.createDirectories(worldPath);
        NeoForge.EVENT_BUS.post(new ServerStartedEvent(this));
    }

    // As in the game: the stopping event first, then every player still online is disconnected.
    public void stop() {
        NeoForge.EVENT_BUS.post(new ServerStoppingEvent(this));
        playerList.removeAll();
    }

    // A new server on the same folder; the stand-in saves no chunks, so the entities left here join its levels,
    // as when their chunks load.
    public MinecraftServer restart() throws IOException {
        stop();
        MinecraftServer next = new MinecraftServer(worldPath, extraDimensions);
        next.start();
        levels.forEach((key, level) -> level.getAllEntities().forEach(next.getLevel(key)::addFreshEntity));
        return next;
    }
}
