/**
 * Opens the editor with sample.svg loaded in a 600 by 300 window.
 */
public class P6{
    public static void main(String[] argv){
        EditorFrame2 f=new EditorFrame2();
        f.load("sample.svg"); 
        f.setSize(600,300);
        f.setVisible(true);
    }
}
