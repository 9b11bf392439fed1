package unnamed;

public interface Invoker extends wl {

	public Object invoke(Object args);
}
