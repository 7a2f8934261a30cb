/*
 * Gives a Text backed by one file, chosen lazily through a shared JFileChooser when none was
 * named. getText reads the file with JISAutoDetect and turns every line ending into \n. setText
 * writes in Windows-31J and turns each \n into \r\n. Once set, file is kept, so later reads and
 * writes go to the same file without another dialog.
 */
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

class TextFile implements Text{
    static private JFileChooser chooser=new JFileChooser();
    /**
     * One chooser serves every instance, so it is locked while a dialog runs. Returns null on
     * cancel, on no selection or on a directory. A missing file is created empty, so an open
     * dialog given a new name yields an empty file.
     */
    static private File chooseFile(boolean _save){
        File f=null;
        synchronized(chooser){
            int i=0;
            if(_save)
                i=chooser.showSaveDialog(null);
            else
                i=chooser.showOpenDialog(null);
            if(i!=JFileChooser.APPROVE_OPTION)
                return null;
            f=chooser.getSelectedFile();
            if(f==null||f.isDirectory())
                return null;
            if(!f.exists()){
                try{
                    f.createNewFile();
                }catch(IOException xcptn){
                    xcptn.printStackTrace();
                    return null;
                }
            }
            // Keeps the choice so the next dialog starts at this file.
            chooser.setSelectedFile(f);
            return f;
        }
    }
    private File file=null;
    public TextFile(){
        super();
    }
    public TextFile(String _name){
        this();
        file=new File(_name);
    }
    //Text
    public String getName(){
        if(file!=null)
            return file.getName();
        return "TextFile.file=null";  
    }
    public String getText(){
        if(file==null){
            // A cancelled dialog leaves file null, so the next call asks again.
            file=chooseFile(false);
            if(file==null)
                return null;
        }
        StringBuffer sb=new StringBuffer();
        BufferedReader br=null;
        try{
            br=new BufferedReader(new InputStreamReader(new FileInputStream(file),"JISAutoDetect"));
            // \r\n, a lone \r and a lone \n each become one \n; for example,
            // "a\r\nb\rc\nd" reads as "a\nb\nc\nd".
            boolean afterCR=false;
            while(br.ready()){
                int i=br.read();
                if(i==-1)
                    break;
                char c=(char)i;
                if(c=='\r'){
                    sb.append("\n");
                    afterCR=true;
                }else if(c=='\n'){
                    if(afterCR)
                        afterCR=false;
                    else
                        sb.append("\n");
                }else{
                    if(afterCR)
                        afterCR=false;
                    sb.append(c);
                }
            }
            br.close();
            br=null;
        }catch(Exception e){
            e.printStackTrace();
            System.out.println("エラー：ファイル["+file.getName()+"]からデータを読めません");
            try{
                if(br!=null)
                    br.close();  
            }catch(Exception e2){
                e2.printStackTrace();
                // Only a failure to close ends the whole program; a failed read itself returns
                // null.
                System.exit(-1);
            }
            return null;
        }
        return sb.toString();    
    }
    public boolean setText(String _text){
        if(file==null){
            file=chooseFile(true);
            if(file==null)
                return false;
        }else{
            // An existing file is written only if the confirmation is answered with OK.
            if(JOptionPane.showConfirmDialog(null,"既存ファイルを上書きしますか？\n実行確認をお願いします","上書きによるクリアの確認",JOptionPane.OK_CANCEL_OPTION,JOptionPane.WARNING_MESSAGE)!=JOptionPane.OK_OPTION)
                return false;
        }
        PrintWriter pw=null;
        ByteArrayInputStream bais=null;
        BufferedReader br=null;
        try{
            // Opening the FileOutputStream truncates the file, so it is empty before any content
            // is written.
            pw=new PrintWriter(new OutputStreamWriter(new FileOutputStream(file),"Windows-31J"));
            // getBytes and this reader both use the platform's default charset, so the text is
            // read back as chars. Each \n is written as \r\n, so "a\nb" becomes a, CR, LF, b on
            // disk.
            bais=new ByteArrayInputStream(_text.getBytes());
            br=new BufferedReader(new InputStreamReader(bais));
            while(br.ready()){
                int data=br.read();
                if(data==-1)
                    break;
                char c=(char)data;
                if(c=='\n')
                    pw.print("\r\n");
                else
                    pw.write(data);
            }
            br.close();
            br=null;
            bais.close();
            bais=null;
            pw.close();
            // PrintWriter keeps write errors, such as a full disk, to itself until checkError.
            if(pw.checkError())
                throw new IOException("write error");
            pw=null;
        }catch(Exception e){
            e.printStackTrace();
            System.out.println("エラー：ファイル["+file.getName()+"]へデータを保存できません");
            try{
                if(br!=null)
                    br.close();  
                if(bais!=null)
                    bais.close();  
                if(pw!=null)
                    pw.close();  
            }catch(Exception e2){
                e2.printStackTrace();
                System.exit(-1);
            }
            // Any write or close error returns false and leaves file set, so a later save targets
            // the same file.
            return false;
        }
        return true;  
    }
}
