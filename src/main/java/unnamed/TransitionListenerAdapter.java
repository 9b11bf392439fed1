package unnamed;

public abstract class TransitionListenerAdapter implements gk0.f {
    @Override
    public void a(gk0 transition) {
    }

    @Override
    public void b(gk0 transition) {
    }

    @Override
    public void d(gk0 transition) {
    }

    @Override
    public void e(gk0 transition) {
    }
}
