/*
 * Holds a value with a count, a ready flag and a label; the index always starts at zero and the
 * static enabled flag at true.
 */
package unnamed;

final class Envelope
{

    private static boolean enabled = true;

    private Object value = null;
    private int count = 0;
    private boolean ready = false;
    private int index = 0;
    private String label = "";

    public Envelope(Object value, int count, boolean ready, String label)
    {
        this.value = value;
        this.count = count;
        this.ready = ready;
        this.index = 0;
        this.label = label;
    }
}
