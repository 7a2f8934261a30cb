/*
 * Answers an accepted socket with an HTTP/1.0 200 response whose body is the current content of a
 * Text. startChannel marks the channel busy, prints any request lines already buffered, then calls
 * send. send passes both header and body through toByteArray, so both use CRLF line endings. The
 * content type comes from the extension of the Text's name.
 */
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.Socket;
import java.util.Hashtable;

class Channel{
    final static String contentType="image/svg+xml;charset=UTF-8";
    final static String charset="UTF-8";
    final static String CRLF="\r\n";
    static Hashtable<String,String> contentTypeTable=new Hashtable<String,String>();
    static{
        contentTypeTable.put("html","text/html");
        contentTypeTable.put("htm","text/html");
        contentTypeTable.put("svg","image/svg+xml");
    }
    /**
     * Looks up the lowercased text after the last dot. No dot or an unknown extension gives
     * text/plain, so "a.SVG" maps to image/svg+xml and "notes" to text/plain.
     */
    public static String getContentType(String fileName){
        int index=fileName.lastIndexOf(".");
        String s=null;
        if(index>-1){
            String key=fileName.substring(index+1);
            key=key.toLowerCase();
            s=contentTypeTable.get(key);
        }
        if(s==null)
            s="text/plain";
        return s;
    }
    /**
     * Set at the start of startChannel and cleared when it ends, including after a caught
     * IOException.
     */
    boolean busy=false;
    Socket socket=null;
    Text text;
    public Channel(Text _target){
        text=_target;
    }
    public boolean isBusy(){
        return busy;
    }
    public void startChannel(Socket _socket){
        busy=true;
        socket=_socket;
        System.out.println("ACCEPT:"+socket);
        BufferedReader br=null;
        try{
            br=new BufferedReader(new InputStreamReader(socket.getInputStream(),"JISAutoDetect"));
            // ready() only reports input already buffered, so this prints what has arrived without
            // waiting for the rest of the request, which is never parsed.
            while(br.ready())
                System.out.println(br.readLine());
            // Runs before br.close(), because closing a socket's input stream closes the socket.
            send(text.getText(),charset,getContentType(text.getName()));
            br.close();
            br=null;
        }catch(IOException xcptn){
            xcptn.printStackTrace();
            try{
                if(br!=null)
                    br.close();
            }catch(IOException e){
                e.printStackTrace();
            }
        }
        busy=false;
    }
    void send(String body,String charset,String contentType){
        System.out.println("ACCEPT:"+socket);
        StringBuffer sb=new StringBuffer();
        sb.append("HTTP/1.0 200 OK"+CRLF);
        sb.append("Connection: close"+CRLF);
        sb.append("Content-Type: "+contentType+";charset=\""+charset+"\""+CRLF);
        byte[] bytes=toByteArray(body,charset);
        // The length is taken from the already encoded body: "é\n" in UTF-8 is 2 bytes for é plus
        // 2 for the CRLF, so 4.
        sb.append("Content-Length: "+bytes.length+CRLF);
        sb.append(CRLF);
        byte[] header=toByteArray(sb.toString(),charset);
        OutputStream out=null;
        try{
            out=socket.getOutputStream();
            out.write(header);
            out.write(bytes);
            out.close();
            out=null;
        }catch(IOException xcptn){
            xcptn.printStackTrace();
            try{
                if(out!=null)
                    out.close();
            }catch(IOException e){
                e.printStackTrace();
            }
        }
    }
    /**
     * Drops every \r and writes each \n as CRLF, so "a\r\nb" and "a\nb" both become a, CRLF, b. An
     * unsupported charset name is printed and yields an empty array.
     */
    byte[] toByteArray(String text,String charset){
        ByteArrayOutputStream ios=new ByteArrayOutputStream();
        PrintWriter pw=null;
        try{
            pw=new PrintWriter(new OutputStreamWriter(ios,charset));
            int l=text.length();
            for(int i=0;i<l;i++){
                char c=text.charAt(i);
                switch(c){
                case '\r':
                    break;
                case '\n':
                    pw.print(CRLF);
                    break;
                default:
                    pw.print(c);
                    break;
                }
            }
            pw.close();
        }catch(Exception e){
            e.printStackTrace();
        }
        return ios.toByteArray();
    }
}
