import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Accepts connections on port 80, on a thread of its own, and hands each one to the Channel
 * while it is not busy.
 */
class ChannelManeger implements Runnable{
    Channel channel;
    public ChannelManeger(Channel _channel){
        channel=_channel;
        new Thread(this).start();
    }
    public void run(){
        try{
            ServerSocket serverSocket=new ServerSocket(80);
            while(true){
                Socket socket=serverSocket.accept();
                if(!channel.isBusy())
                    channel.startChannel(socket);
                else
                    socket.close();
            }
        }catch(IOException xcptn){
            xcptn.printStackTrace();
        }
    }
}
