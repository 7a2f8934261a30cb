/**
 * A named text that can be read and written: a file (TextFile) or the editor itself (EditorFrame2).
 */
interface Text{
    String getName();
    /**
     * Returns null when nothing was read.
     */
    String getText();
    /**
     * Returns false when nothing was written.
     */
    boolean setText(String _text);
}
