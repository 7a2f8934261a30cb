/*
 * Drives one editor frame through loading, saving, reloading and serving its text over HTTP, while
 * each test works on its own temporary files. The frame is built once on the event thread before
 * any test, so text and current file carry over from one test to the next. Menu actions are
 * started by clicking items found by their label. The modal dialog a click opens is found by
 * polling the showing windows and answered on the event thread.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.net.ConnectException;
import java.net.Socket;
import java.nio.file.Files;
import java.util.function.Consumer;

import javax.swing.JFileChooser;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The jobs through one EditorFrame2 as P6 builds it, shared because only one frame can hold port
 * 80. A modal dialog is answered by finding the showing one.
 */
public class EditorFrame2Test{
    static EditorFrame2 frame;
    @Rule
    public TemporaryFolder folder=new TemporaryFolder();
    @BeforeClass
    public static void create() throws Exception{
        SwingUtilities.invokeAndWait(()->frame=new EditorFrame2());
    }
    /**
     * Writes the text as UTF-8 into a new file in the temporary folder, which the rule deletes
     * after each test.
     */
    File file(String _name,String _text) throws Exception{
        File f=folder.newFile(_name);
        Files.write(f.toPath(),_text.getBytes("UTF-8"));
        return f;
    }
    /**
     * Depth-first search through the component tree that returns the first component of the type,
     * or null if none matches.
     */
    static <T> T find(Component _c,Class<T> _type){
        if(_type.isInstance(_c))
            return _type.cast(_c);
        if(_c instanceof Container)
            for(Component c:((Container)_c).getComponents()){
                T t=find(c,_type);
                if(t!=null)
                    return t;
            }
        return null;
    }
    /**
     * Clicks the menu item on the event thread, then answers the showing dialog that holds a _type.
     */
    static <T> void click(String _item,Class<T> _type,Consumer<T> _answer) throws Exception{
        // Each matching item is clicked through invokeLater, so a modal dialog it opens blocks the
        // event thread and not this test thread.
        for(int m=0;m<frame.getJMenuBar().getMenuCount();m++)
            for(Component c:frame.getJMenuBar().getMenu(m).getMenuComponents())
                if(((JMenuItem)c).getText().equals(_item))
                    SwingUtilities.invokeLater(((JMenuItem)c)::doClick);
        T t=null;
        // Polls up to 100 times at 100 ms, about ten seconds, for a showing window that holds the
        // type; a null type skips the wait entirely.
        for(int i=0;_type!=null&&t==null&&i<100;i++){
            Thread.sleep(100);
            for(Window w:Window.getWindows())
                if(w.isShowing()&&t==null)
                    t=find(w,_type);
        }
        T dialog=t;
        if(_type!=null)
            SwingUtilities.invokeAndWait(()->_answer.accept(dialog));
        // The empty task returns only after events queued before it have run, so the click and the
        // dialog's outcome are done before the caller asserts.
        SwingUtilities.invokeAndWait(()->{});
    }
    /**
     * Sends a minimal HTTP/1.0 request to local port 80 and reads until the server closes the
     * socket; a refused connection is retried every 100 ms, and the 51st failure (i reaches 50) is
     * rethrown.
     */
    static String get() throws Exception{
        for(int i=0;;i++){
            try(Socket s=new Socket("127.0.0.1",80)){
                s.getOutputStream().write("GET / HTTP/1.0\r\n\r\n".getBytes());
                return new String(s.getInputStream().readAllBytes(),"UTF-8");
            }catch(ConnectException e){
                if(i==50)
                    throw e;
                Thread.sleep(100);
            }
        }
    }
    @Test
    public void startShowsSampleSvg() throws Exception{
        frame.load("sample.svg");
        // The expected text is sample.svg read from the working directory.
        assertEquals(new String(Files.readAllBytes(new File("sample.svg").toPath()),"UTF-8"),frame.textarea.getText());
        assertEquals("sample.svg",frame.getTitle());
        assertEquals("sample.svg",frame.getName());
    }
    @Test
    public void loadEndsLinesAndCancelKeepsText() throws Exception{
        // The line endings mix CRLF, a lone CR and LF, and all three are expected to come back as
        // LF.
        File f=file("a.txt","a\r\nb\rc\nd");
        click("L:Load",JFileChooser.class,c->{
            c.setSelectedFile(f);
            c.approveSelection();
        });
        assertEquals("a\nb\nc\nd",frame.textarea.getText());
        assertEquals("a.txt",frame.getTitle());
        click("L:Load",JFileChooser.class,JFileChooser::cancelSelection);
        assertEquals("a\nb\nc\nd",frame.textarea.getText());
        assertEquals("a.txt",frame.getTitle());
    }
    @Test
    public void saveWritesWindows31JWithCrlfOnlyOnOk() throws Exception{
        File f=file("s.txt","x");
        frame.load(f.getPath());
        // The character あ makes the encoding visible: the saved bytes must be Windows-31J, with LF
        // written as CRLF.
        frame.textarea.setText("あ\nb");
        click("S:Save",JOptionPane.class,p->p.setValue(JOptionPane.CANCEL_OPTION));
        assertArrayEquals("x".getBytes(),Files.readAllBytes(f.toPath()));
        click("S:Save",JOptionPane.class,p->p.setValue(JOptionPane.OK_OPTION));
        assertArrayEquals("あ\r\nb".getBytes("Windows-31J"),Files.readAllBytes(f.toPath()));
    }
    @Test
    public void saveAsCreatesTheChosenFileAndAFullDiskKeepsTheOld() throws Exception{
        File f=new File(folder.getRoot(),"new.svg");
        frame.textarea.setText("n");
        click("A:SaveAs",JFileChooser.class,c->{
            c.setSelectedFile(f);
            c.approveSelection();
        });
        assertArrayEquals("n".getBytes(),Files.readAllBytes(f.toPath()));
        assertEquals("new.svg",frame.getTitle());
        click("A:SaveAs",JFileChooser.class,c->{
            // Writes to /dev/full fail with no space left, and the unchanged title shows that the
            // failed save left the current file unchanged.
            c.setSelectedFile(new File("/dev/full"));
            c.approveSelection();
        });
        assertEquals("new.svg",frame.getTitle());
    }
    @Test
    public void reLoadDropsEdits() throws Exception{
        frame.load(file("r.txt","r").getPath());
        frame.textarea.setText("edit");
        click("R:ReLoad",null,null);
        assertEquals("r",frame.textarea.getText());
    }
    @Test
    public void serveSendsUnsavedText() throws Exception{
        frame.load(file("s.svg","<svg/>").getPath());
        // The edit is never saved, so the response must carry the editor's text: LF becomes CRLF,
        // and é takes two UTF-8 bytes, making the body 14 characters but 15 bytes.
        frame.textarea.setText("<svg>\né</svg>");
        String response=get();
        assertTrue(response,response.startsWith("HTTP/1.0 200 OK\r\n"));
        assertTrue(response,response.contains("Content-Type: image/svg+xml;charset=\"UTF-8\"\r\n"));
        assertTrue(response,response.contains("Content-Length: "+"<svg>\r\né</svg>".getBytes("UTF-8").length+"\r\n"));
        assertTrue(response,response.endsWith("\r\n\r\n<svg>\r\né</svg>"));
    }
    @Test
    public void contentTypeFollowsExtension(){
        // Matching ignores case, so A.SVG gives image/svg+xml, and a name with no extension falls
        // back to text/plain.
        assertEquals("image/svg+xml",Channel.getContentType("A.SVG"));
        assertEquals("text/html",Channel.getContentType("a.htm"));
        assertEquals("text/plain",Channel.getContentType("README"));
    }
}
