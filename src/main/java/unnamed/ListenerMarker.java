package unnamed;

public interface ListenerMarker extends wl {
}
