// Stand-in for the 1.8 server's PlayerConnection, not the real one: a packet sent to the player is printed on the console.
package net.minecraft.server.v1_8_R3;

public class PlayerConnection {
	private final String name;

	public PlayerConnection(String name) {
		this.name = name;
	}

	public void sendPacket(PacketPlayOutChat packet) {
		System.out.println((packet.type == 2 ? "[action bar " : "[to ") + name + "] " + packet.component.text);
	}
}
