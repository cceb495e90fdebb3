// Stand-in for NeoForge and a dedicated server: constructs the mod, runs the stand-in server on a world folder
// (argument 1; then extra dimension ids) and drives it with commands from standard input (see README.md).
package host;

import com.mivavik.logoutpearlpersist.LogoutPearlPersist;
import com.mivavik.logoutpearlpersist.PearlTags;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.projectile.throwableitemprojectile.ThrownEnderpearl;
import net.minecraft.world.phys.HitResult;
import net.neoforged.bus.api.BusBuilder;

public final class Start {
    private static MinecraftServer server;
    private static final Map<String, ServerPlayer> players = new HashMap<>();
    private static final List<ThrownEnderpearl> pearls = new ArrayList<>();

    public static void main(String[] args) throws IOException {
        // Built on a bare new bus, whereas NeoForge passes the mod constructor the mod's own event
        // bus.
        new LogoutPearlPersist(BusBuilder.builder().build());
        server = new MinecraftServer(Path.of(args[0]), List.of(args).subList(1, args.length));
        server.start();
        System.out.println("server started on " + args[0]);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            String[] w = line.trim().split("\\s+");
            try {
                run(w);
            } catch (RuntimeException e) {
                System.out.println("cannot use '" + line + "': " + e.getMessage());
            }
        }
        server.stop();
        System.out.println("server stopped");
    }

    private static void run(String[] w) throws IOException {
        switch (w[0]) {
            case "login" -> {
                ServerPlayer player = new ServerPlayer(w[1]);
                players.put(w[1], player);
                server.getPlayerList().placeNewPlayer(player);
                where(w[1]);
            }
            case "throw" -> {
                ServerLevel level = server.getLevel(ResourceKey.create(Registries.DIMENSION, Identifier.parse(w[2])));
                if (level == null) throw new IllegalArgumentException("no dimension " + w[2]);
                float yaw = w.length > 6 ? Float.parseFloat(w[6]) : 0;
                float pitch = w.length > 7 ? Float.parseFloat(w[7]) : 0;
                pearls.add(online(w[1]).throwPearl(level, Double.parseDouble(w[3]), Double.parseDouble(w[4]), Double.parseDouble(w[5]), yaw, pitch));
                System.out.println("pearl " + pearls.size() + " in flight");
            }
            case "logout" -> {
                ServerPlayer player = online(w[1]);
                server.getPlayerList().disconnect(player);
                System.out.println(w[1] + " logged out, pearl set size " + player.getEnderPearls().size());
                for (int n = 1; n <= pearls.size(); n++) pearl(n);
            }
            case "land" -> {
                int n = Integer.parseInt(w[1]);
                ThrownEnderpearl pearl = pearls.get(n - 1);
                if (pearl.isRemoved()) throw new IllegalArgumentException("pearl " + n + " is gone");
                pearl.onHit(new HitResult());
                pearl(n);
            }
            case "restart" -> {
                server = server.restart();
                System.out.println("server restarted");
            }
            case "where" -> where(w[1]);
            default -> throw new IllegalArgumentException("unknown command");
        }
    }

    private static ServerPlayer online(String name) {
        ServerPlayer player = players.get(name);
        if (player == null || server.getPlayerList().getPlayer(player.getUUID()) != player) throw new IllegalArgumentException(name + " is not online");
        return player;
    }

    private static void where(String name) {
        ServerPlayer p = players.get(name);
        if (p == null) throw new IllegalArgumentException("unknown player " + name);
        boolean online = server.getPlayerList().getPlayer(p.getUUID()) == p;
        System.out.println(name + (online ? " (online)" : " (offline)") + " in " + p.level().dimension().location()
                + " at " + p.getX() + " " + p.getY() + " " + p.getZ() + ", yaw " + p.getYRot() + ", pitch " + p.getXRot());
    }

    private static void pearl(int n) {
        ThrownEnderpearl p = pearls.get(n - 1);
        System.out.println("pearl " + n + (p.isRemoved() ? ": gone" : ": in " + p.level().dimension().location() + " at "
                + p.getX() + " " + p.getY() + " " + p.getZ() + ", owner tag " + p.getPersistentData().getString(PearlTags.OWNER).orElse("none")));
    }
}
