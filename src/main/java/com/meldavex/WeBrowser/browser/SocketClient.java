/*
 * Background thread that keeps a push connection alive. It connects to port 2196 on host, sends
 * one line with the device name, model, SDK and release, then forwards each line it reads to the
 * handler as a what-100 message. After any exception it sleeps five seconds and reconnects.
 * Clearing the volatile running flag through shutdown ends both loops.
 */
package com.meldavex.WeBrowser.browser;

import android.os.Build;
import android.os.Handler;
import android.os.Message;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;

/**
 * 
 * SocketClient主要用来支持异步消息中的推送功能
 *
 */
public final class SocketClient extends Thread 
{       
    static {
        // Set in a static block so they apply before any socket is created, making Java networking
        // prefer IPv4 addresses.
        System.setProperty("java.net.preferIPv4Stack", "true");
        System.setProperty("java.net.preferIPv6Addresses", "false");
    }
    private final Handler handler;
    String deviceName;
    String host;
    volatile boolean running = true;

    public SocketClient(Handler handler, String name, String host) 
    { 
        this.handler = handler;
        this.deviceName = name;
        this.host = host;
    }
    
    public final void shutdown()
    {
        running = false;
    }
    
    @Override
    public final void run() 
    {
    	while(running)
        try (Socket socket = new Socket(host, 2196))
        {
            System.out.println("Socket 2196 :" + host);
           
            OutputStream os = socket.getOutputStream();
            String model = Build.MODEL;
            String sdk = Build.VERSION.SDK;
            String release = Build.VERSION.RELEASE;            
            os.write((deviceName + ":<" + model + "><" + sdk + "><" + release+">\n").getBytes());
            os.flush();          
            InputStreamReader isr = new InputStreamReader(socket.getInputStream(), "UTF-8");
            BufferedReader reader = new BufferedReader(isr, 1024 * 10);          
            // Counts null reads on this connection without resetting. The 11th null breaks out,
            // after about 5.5 seconds of half-second sleeps, and the outer loop then reconnects.
            int wait = 0;
            while(running)
            {
                String line = reader.readLine();
                if(line!=null)
                {
                    System.out.println("Socket readLine:" +line);
                    if(handler!=null)
                    {
                        Message m = handler.obtainMessage(100);
                        m.obj = line;
                        handler.sendMessage(m);
                    }    
                }
                else
                {
                    try{ Thread.sleep(500); } catch(Exception e) {}
                    wait++;
                    if(wait>10) break;
                }
            }
            isr.close();
            os.close();
        } 
        catch (Exception e) 
        {
            try{ Thread.sleep(5000); } catch(Exception ex) {}
        }
    }     
}
