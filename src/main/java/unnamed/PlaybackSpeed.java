/*
 * Three preset playback rates, each a multiplier of normal speed: half, normal and one and a half.
 */
package unnamed;

public enum PlaybackSpeed {
    LOW(0.5F),
    NORMAL(1.0F),
    HIGH(1.5F);
    public final float speed;


    PlaybackSpeed(float speed) {
        this.speed = speed;
    }

    public float getSpeed() {
        return speed;
    }
}
