package de.valnelio.yogsothothcommunication.request.http;

import de.valnelio.azatothbasic.toolkit.ObjectToolkit;
import de.valnelio.yogsothothcommunication.request.Player;

import java.net.InetAddress;
import java.net.InetSocketAddress;

public class HttpPlayer implements Player {

    private InetSocketAddress address;

    public HttpPlayer(InetSocketAddress address) {
        this.address = address;
    }

    public InetSocketAddress getAddress() {
        return this.address;
    }

    @Override
    public boolean equals(Object other) {
        if (other == null || !(other instanceof HttpPlayer)) {
            return false;
        }
        InetAddress thisAddress = this.address.getAddress();
        HttpPlayer otherPlayer = (HttpPlayer) other;
        InetAddress otherAddress = otherPlayer.address == null ? null : otherPlayer.address.getAddress();
        if (thisAddress == null && otherAddress == null) {
            return true;
        }
        if (thisAddress == null || otherAddress == null) {
            return false;
        }
        String thisIP = thisAddress.getHostAddress();
        String otherIP = otherAddress.getHostAddress();
        return ObjectToolkit.equals(thisIP, otherIP);
    }

    @Override
    public int hashCode() {
        InetAddress thisAddress = this.address == null ? null : this.address.getAddress();
        // Returns 0 for a null or unresolved address, which matches equals treating two unresolved
        // addresses as equal.
        return thisAddress == null ? 0 : thisAddress.getHostAddress().hashCode();
    }
}
