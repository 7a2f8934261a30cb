/*
 * Builds a Swing editor window that is itself a Text whose getText and setText work on the text
 * area, so the Channel made in the constructor serves the unsaved content. The field text holds
 * the TextFile that load, reLoad, save and saveAs read and write, and each menu item calls one of
 * these or browse. These methods call setName with the file name. getName here is
 * Component.getName, so that name picks the content type Channel sends.
 */
import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.File;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JViewport;
import javax.swing.WindowConstants;

public class EditorFrame2 extends JFrame implements Text{
    //テキスト部
    JTextArea textarea=null;
    /**
     * Starts without a file, so a save before any load asks for a target with the save dialog.
     */
    Text text=new TextFile();
    public EditorFrame2(){
        super("");
        setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
        Container content=getContentPane();
        textarea=new JTextArea("ここはJTextArea");
        JScrollPane sc=new JScrollPane(textarea);
        sc.getViewport().setScrollMode(JViewport.SIMPLE_SCROLL_MODE);
        content.add(sc,BorderLayout.CENTER);
        JMenuBar mb=new JMenuBar();
        setJMenuBar(mb);
        JMenu menu=new JMenu("B:基本");
        menu.setMnemonic('B');
        menu.add(new LoadItem());
        menu.add(new SaveItem());
        menu.add(new SaveAsItem());
        menu.add(new ReLoadItem());
        mb.add(menu);
        menu=new JMenu("0:Option");
        menu.setMnemonic('O');
        menu.add(new Browse());
        mb.add(menu);
        // Passes this frame, not the file, so requests see the text area's current content.
        new ChannelManeger(new Channel(this));
    }
    //Text
    public boolean setText(String s){
        textarea.setText(s);
        return true;
    }
    public String getText(){
        return textarea.getText();
    }
    public void browse(){
        Runtime r=Runtime.getRuntime();
        Process p=null;
        try{
            // Uses the Program Files (x86) path when that executable exists, otherwise the plain
            // Program Files path. Any failure is silently ignored.
            File f=new File("C:\\Program Files (x86)\\Mozilla Firefox\\firefox.exe");
            if(f.exists())
                p=r.exec("\"C:\\Program Files (x86)\\Mozilla Firefox\\firefox\""+" "+"\"http://127.0.0.1/\"");
            else
                p=r.exec("\"C:\\Program Files\\Mozilla Firefox\\firefox\""+" "+"\"http://127.0.0.1/\"");
            p.waitFor();
        }catch(Exception e){}
    }
    void load(String _name){
        load(new TextFile(_name));
    }
    /**
     * A TextFile without a file makes getText open the file dialog; a cancelled dialog returns
     * null and leaves everything unchanged.
     */
    void load(){
        load(new TextFile());
    }
    /**
     * Only a non-null read replaces the area, title, name and current text, so a failed or
     * cancelled read keeps the old file.
     */
    void load(Text _text){
        String text0=_text.getText();
        if(text0!=null){
            textarea.setText(text0);
            setTitle(_text.getName());
            setName(_text.getName());
            text=_text;
        }
    }
    void reLoad(){
        if(text==null)
            return;
        String text0=text.getText();
        if(text0!=null){
            textarea.setText(text0);
            setTitle(text.getName());
            setName(text.getName());
        }
    }
    /**
     * The title changes only when setText reports a write; setName runs either way.
     */
    void save(){
        if(text.setText(textarea.getText()))
            setTitle(text.getName());
        setName(text.getName());
    }
    void saveAs(){
        // A fresh TextFile has no file, so setText asks with the save dialog and skips the
        // overwrite confirmation. text switches to it only on success.
        Text _text=new TextFile();
        if(_text.setText(textarea.getText())){
            setTitle(_text.getName());
            setName(_text.getName());
            text=_text;
        }
    }
    //メニュー
    class LoadItem extends JMenuItem implements ActionListener{
        LoadItem(){
            super("L:Load",KeyEvent.VK_L);
            addActionListener(this);
        }
        public void actionPerformed(ActionEvent e){
            load();
        }
    }
    class ReLoadItem extends JMenuItem implements ActionListener{
        ReLoadItem(){
            super("R:ReLoad",KeyEvent.VK_R);
            addActionListener(this);
        }
        public void actionPerformed(ActionEvent e){
            reLoad();
        }
    }
    class SaveItem extends JMenuItem implements ActionListener{
        SaveItem(){
            super("S:Save",KeyEvent.VK_S);
            addActionListener(this);
        }
        public void actionPerformed(ActionEvent e){
            save();
        }
    }
    class SaveAsItem extends JMenuItem implements ActionListener{
        SaveAsItem(){
            super("A:SaveAs",KeyEvent.VK_A);
            addActionListener(this);
        }
        public void actionPerformed(ActionEvent e){
            saveAs();
        }
    }
    class Browse extends JMenuItem implements ActionListener,Runnable{
        Browse(){
            super("V:Browse",KeyEvent.VK_V);
            addActionListener(this);
        }
        public void actionPerformed(ActionEvent e){
            // browse waits for the browser process to exit, so it runs on its own thread to keep
            // the event thread free.
            new Thread(this).start();
        }
        public void run(){
            browse();
        }
    }
}
