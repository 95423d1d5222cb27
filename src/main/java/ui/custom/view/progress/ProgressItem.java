/*
 * Plain holder pairing a weight with a position as public fields.
 */
package ui.custom.view.progress;

public final class ProgressItem {
    public float weight;
    public int position;
}
