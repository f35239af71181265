/*
 * Keeps a TCP heartbeat with the device and dispatches the XML command blocks that the device
 * sends back. startHeartbeat connects on the executor thread, starts receiveTask on its own thread
 * to read the socket, and then writes a heartbeat string every 2000 ms. The receiver collects
 * lines into one <Function> block and hands it to parseReceiveData. That method sends 3020 status
 * to the Handler and StatusListener, starts a BackgroundDownloader for 8025, and passes 8050 and
 * 8054 to the CommandListener. Both loops share the socket field and the running flag that stop
 * clears.
 */
package app.download;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import callback.CommandListener;
import callback.StatusListener;

import com.garvevel.cckit.CCKit;
import com.yanzhenjie.nohttp.tools.IOUtils;

import app.device.media.ParseResult;
import app.util.Logger2;
import app.util.ResponseParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HeartbeatClient {
    /**
     * Runs the sending loop; a second startHeartbeat call queues behind the first loop until that
     * loop ends.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Held weakly so that the Handler's owner can still be collected; it is checked for a cleared
     * referent before each 3020 message.
     */
    public WeakReference<Handler> handlerRef;

    private  boolean running = true;
    private   Runnable receiveTask = new Runnable() {
        @Override
        public void run() {
            BufferedReader reader = null;
            InputStream inputStream = null;
            try {
                inputStream = socket.getInputStream();
                reader = new BufferedReader(new InputStreamReader(inputStream));
                String line;
                // Collects the lines of one <Function> block and dispatches it on its closing tag
                StringBuilder sb = new StringBuilder();
                // Persists across blocks and changes only when a line holds one of the four known
                // Cmd tags, so a block without one is dispatched with the previous block's value.
                String cmd = null;
                while (running) {
                    while ((line = reader.readLine()) != null) {
                        Logger2.e("Heartbeat receive line:" + line);
                        // The opening tag clears the buffer, and the tag line itself is appended
                        // next, because it starts with "<"; lines not starting with "<" are
                        // dropped.
                        if (line.contains("<Function>")) {
                            sb.delete(0, sb.length());
                        }
                        if (line.startsWith("<")) {
                            sb.append(line);
                        }
                        if (line.contains("<Cmd>3020</Cmd>")) {
                            cmd = "3020";
                        } else if (line.contains("<Cmd>8025</Cmd>")) {
                            cmd = "8025";
                        }  else if (line.contains("<Cmd>8050</Cmd>")) {
                            cmd = "8050";
                        }  else if (line.contains("<Cmd>8054</Cmd>")) {
                            cmd = "8054";
                        }
                        if (line.contains("</Function>")) {
                            parseReceiveData(sb.toString(), cmd);
                        }
                    }
                    // readLine returned null (end of stream), so the loop waits 2000 ms and
                    // retries while running stays true.
                    Logger2.i("Heartbeat receive SocketHB :" + sb.toString());
                    Thread.sleep(2000);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                IOUtils.closeQuietly(reader);
                IOUtils.closeQuietly(inputStream);
                IOUtils.closeQuietly(socket);
                socket = null;
            }
        }
    };
    /**
     * Static, so every instance reports to the same listeners.
     */
    public static StatusListener statusListener;
    public static CommandListener commandListener;
    private Socket socket ;


    public static void setStatusListener(StatusListener listener) {
        statusListener = listener;
    }

    public static void setCommandListener(CommandListener listener) {
        commandListener = listener;
    }

    public void parseReceiveData(String data, String cmd) {
        Logger2.d("Heartbeat parseReceiveData:\n" + data);
        if ("3020".equals(cmd)) {
            // Drops text before the Cmd tag, for example "<Function><Cmd>3020</Cmd>…" gives index
            // 10, and parsing then starts at "<Cmd>".
            int startIndex = data.indexOf("<Cmd>3020</Cmd>");
            if (startIndex > 0) {
                data = data.substring(startIndex);
                Logger2.w("Heartbeat parseReceiveData\nindex:" + startIndex + "\ndata:\n" + data);
            }
            ParseResult result = ResponseParser.parse(data);
            // Acts only when the parser reads the same command that the line scan detected.
            if ("3020".equals(result.cmd)) {
                if (handlerRef != null && handlerRef.get() != null) {
                    Handler handler = handlerRef.get();
                    Bundle bundle = new Bundle();
                    bundle.putString("status", result.status);
                    Message message = handler.obtainMessage();
                    message.what = 3020;
                    // A non-numeric status makes parseInt throw, and that exception propagates
                    // into receiveTask's catch, which ends the receive loop.
                    message.arg1 = Integer.parseInt(result.status);
                    message.setData(bundle);
                    handler.sendMessage(message);
                }
                if (statusListener != null) {
                    Logger2.e("Heartbeat notifyStatus:" + result.status);
                    statusListener.onStatus(result.status);
                }
            }
        } else if ("8025".equals(cmd)) {
            int startIndex = data.indexOf("<Cmd>8025</Cmd>");
            if (startIndex > 0) {
                data = data.substring(startIndex);
                Logger2.e("Heartbeat parseReceiveData\nindex:" + startIndex + "\ndata:\n" + data);
            }
            ParseResult result = ResponseParser.parse(data);
            if ("8025".equals(result.cmd) ) {
                if (result.strValue != null) {
                    Logger2.e("Heartbeat 开始下载!");
                    new BackgroundDownloader(result.strValue);
                    return;

                }
            }
        } else {
            // Unlike 3020 and 8025, these blocks are parsed whole, without trimming before the Cmd
            // tag.
            if ("8050".equals(cmd)) {
                Logger2.e("Heartbeat cmd!" + cmd);
                ParseResult result = ResponseParser.parse(data);
                Logger2.e("Heartbeat cmd!" + result.cmd + " ,tfListener " + (commandListener != null));
                if ("8050".equals(result.cmd) && commandListener != null) {
                    commandListener.onCommand(result);
                    return;

                }
            } else if ("8054".equals(cmd)) {
                Logger2.e("Heartbeat cmd!" + cmd);
                ParseResult result = ResponseParser.parse(data);
                Logger2.e("Heartbeat cmd!" + result.cmd + " ,tfListener " + (commandListener != null));
                if ("8054".equals(result.cmd) && commandListener != null) {
                    commandListener.onCommand(result);
                }
            }
        }
    }

    public void startHeartbeat() {
        executor.execute(() -> {
            socket = new Socket();
            OutputStream out = null;
            try {
                // Connects to the host part of CCKit.HOST on the heartbeat port, with a 5000 ms
                // timeout.
                socket.connect(new InetSocketAddress(Uri.parse(CCKit.HOST).getHost(), CCKit.HEARTBEAT_PORT), 5000);
                // The receiver starts only after connect succeeds; if connect throws, no reader
                // thread is started.
                new Thread(receiveTask).start();
                out = socket.getOutputStream();
                // Each pass writes the fixed heartbeat bytes and then sleeps 2000 ms; a write
                // failure exits through the catch and closes the socket.
                while (running && out != null) {
                    out.write("send SocketHB".getBytes());
                    out.flush();
                    Logger2.e("Heartbeat send SocketHB");
                    Thread.sleep(2000);
                }
            } catch (IOException | InterruptedException e) {
                e.printStackTrace();
            } finally {
                IOUtils.closeQuietly(out);
                IOUtils.closeQuietly(socket);
                socket = null;

            }

        });
    }

    /**
     * Only clears the flag, without closing the socket; each loop stops at its next check, and the
     * receiver checks only after readLine returns null.
     */
    public void stop() {
        running = false;
    }


}
