/*
 * Shared singleton with fixed-point helpers: scale and interpolate combine an index or value with
 * speed, the stored base and the center set by reset.
 */
package unnamed;

public final class Scaler {

    static private Scaler instance = null;

    private int base = 0;

    private int offset = 0;

    private int center = 0;

    public static Scaler getInstance() {
        if (instance == null) {
            instance = new Scaler();
        }
        return instance;
    }

    public final void reset(final int speedV) {
        this.center = 50000;
    }

    public final void setBase(final int base) {
        this.base = base;
    }

    public final int scale(int index, int speed) {
        return ((index << 6) >> 7) - ((speed * 111) >> 7);
    }

    public final int interpolate(int value, int speed, int height) {
        long a = (long) value - base;
        a *= 32000;
        // Because + binds tighter than <<, this is speed*111/128 plus (height+center)/2; with base
        // 0, speed 0 and height 0 after reset, value 100 gives 3200000/25000 = 128, and a zero
        // divisor leaves the product undivided.
        long b = (speed * 111 >> 7) + ((height + center << 6) >> 7);
        if ((int) b != 0) {
            a /= (int) b;
        }
        return (int) (a + base);
    }

}
