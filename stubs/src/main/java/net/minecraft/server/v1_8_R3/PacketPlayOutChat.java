// Stand-in for the 1.8 server's PacketPlayOutChat, not the real one: type 0 is chat, 2 the action bar.
package net.minecraft.server.v1_8_R3;

public class PacketPlayOutChat {
	final ChatComponentText component;
	final byte type;

	public PacketPlayOutChat(ChatComponentText component, byte type) {
		this.component = component;
		this.type = type;
	}
}
